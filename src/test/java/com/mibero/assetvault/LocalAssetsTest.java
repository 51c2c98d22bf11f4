/*
 * Tests the Local Assets side of the window with no server connection. It covers the listing of a
 * chosen folder with sizes, check marks that pass from a folder to its files, Select All and
 * Deselect All, Refresh, the image preview, and Move to Trash. Each test starts from the folder
 * that chooseFolder writes, with a.txt, the red image b.png and sub/c.txt.
 */
package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibero.assetvault.model.IUploadableImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The local side of the window, not connected, with a chosen folder. */
class LocalAssetsTest extends WindowTestSupport {
  private Path myFolder;

  @BeforeEach
  void openWithFolder() throws Throwable {
    openWindowWithoutConnection();
    myFolder = chooseFolder();
  }

  /**
   * Expands sub and waits until its single child c.txt has its tree node attached as data, not
   * just a bare item.
   */
  private TreeItem expandedSub() throws Throwable {
    TreeItem sub = item(localTree().getItems(), "sub");
    expand(sub);
    pumpUntil(() -> sub.getItemCount() == 1 && sub.getItem(0).getData() != null);
    return sub;
  }

  @Test
  void chosenFolderListsItsFilesWithSizesAndCheckingAFolderChecksItsSubtree() throws Throwable {
    // Compared as a set, because the order of the listing is not under test.
    assertEquals(Set.of("a.txt", "b.png", "sub"), Set.copyOf(names(localTree().getItems())));
    // Column 1 shows the size in bytes, here 3 for a.txt.
    assertEquals("3", item(localTree().getItems(), "a.txt").getText(1));
    TreeItem sub = expandedSub();
    assertEquals("7", sub.getItem(0).getText(1));
    assertTrue(sub.getItem(0).getChecked());

    // Unchecking sub as a click does also unchecks c.txt, both in the tree and in the model, while
    // its sibling a.txt stays checked.
    check(sub, false);
    assertFalse(sub.getItem(0).getChecked());
    assertFalse(((IUploadableImportObject)((ImportObjectTreeNode)sub.getItem(0).getData()).getImportObject()).shouldUpload());
    assertTrue(item(localTree().getItems(), "a.txt").getChecked());
  }

  @Test
  void selectAllAndDeselectAllSetEveryCheckBoxAtOnce() throws Throwable {
    TreeItem sub = expandedSub();

    runMenuAction("&Edit", "Deselect All");
    // Two top-level items plus sub and its child, so the menu actions are shown to reach into an
    // expanded folder.
    for (TreeItem item : List.of(localTree().getItems()[0], localTree().getItems()[1], sub, sub.getItem(0))) {
      assertFalse(item.getChecked(), item.getText());
    }
    runMenuAction("&Edit", "Select All");
    for (TreeItem item : List.of(localTree().getItems()[0], localTree().getItems()[1], sub, sub.getItem(0))) {
      assertTrue(item.getChecked(), item.getText());
    }
  }

  @Test
  void refreshShowsFilesAddedAndRemovedInAnExpandedSubFolder() throws Throwable {
    TreeItem sub = expandedSub();
    Thread.sleep(20);
    write(myFolder.resolve("sub/d.txt"), 1);
    Files.delete(myFolder.resolve("sub/c.txt"));

    // Refresh is a button in the Local Assets group; afterwards the expanded sub lists only d.txt.
    press(localGroup(), "Refresh");
    assertEquals(List.of("d.txt"), names(sub.getItems()));
  }

  /**
   * Renders the canvas into an offscreen image with print and counts, in the rows from top up to
   * bottom (capped at the image height) and across all columns, the pixels equal to color; with a
   * null color it counts dark pixels instead, those whose red+green+blue is below 200, as text is.
   * Pure red sums to 255, so it never counts as dark.
   */
  private static int countPixels(Canvas canvas, int top, int bottom, RGB color) {
    Image image = new Image(display, canvas.getSize().x, canvas.getSize().y);
    GC gc = new GC(image);
    canvas.print(gc);
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    int count = 0;
    for (int y = top; y < Math.min(bottom, data.height); y++) {
      for (int x = 0; x < data.width; x++) {
        RGB pixel = data.palette.getRGB(data.getPixel(x, y));
        if (color == null ? pixel.red + pixel.green + pixel.blue < 200 : pixel.equals(color)) {
          count++;
        }
      }
    }
    return count;
  }

  @Test
  void previewDrawsTheSelectedImageAndAMessageForOtherFiles() throws Throwable {
    Canvas preview = find(localGroup(), Canvas.class, canvas -> true);
    RGB red = new RGB(255, 0, 0);
    select(item(localTree().getItems(), "b.png"));
    // The PNG is 60 by 40, which is 2400 red pixels, so more than 1000 red pixels means the image
    // was drawn.
    pumpUntil(() -> countPixels(preview, 0, 1000, red) > 1000);

    select(item(localTree().getItems(), "a.txt"));
    GC measure = new GC(preview);
    // Height of one text line in the canvas's own font, used to place the band checked below.
    int lineHeight = measure.textExtent("Preview").y;
    measure.dispose();
    // the message "Preview only / supports JPG, GIF, / TIFF, and PNG." has three lines of text
    pumpUntil(() -> countPixels(preview, 0, 1000, red) == 0 && countPixels(preview, 12 + 2 * lineHeight, 8 + 3 * lineHeight, null) > 20);
  }

  @Test
  void moveToTrashMovesTheSelectedItemsAfterConfirmation() throws Throwable {
    // Selects a file and a folder together; both are moved after the confirmation.
    select(item(localTree().getItems(), "a.txt"), item(localTree().getItems(), "sub"));
    whenDialogOpens("Move to Trash?", "OK");
    press(localGroup(), "Move to Trash");
    assertEquals(List.of("b.png"), names(localTree().getItems()));

    // The folder moves with its contents, keeping the path sub/c.txt inside the trash.
    assertTrue(Files.isRegularFile(myFolder.resolve(".AssetVaultTrash/a.txt")));
    assertTrue(Files.isRegularFile(myFolder.resolve(".AssetVaultTrash/sub/c.txt")));
    assertFalse(Files.exists(myFolder.resolve("a.txt")));
    assertTrue(Files.exists(myFolder.resolve("b.png")));
  }
}
