package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The local side of the window: a chosen folder with a.txt, b.png and sub/c.txt. */
class LocalAssetsTest extends WindowTestSupport {
  private Path myFolder;

  @BeforeEach
  void chooseFolder() throws Throwable {
    myFolder = Files.createDirectories(myTemp.resolve("local"));
    AssetVaultImportModelTest.write(myFolder.resolve("a.txt"), 3);
    AssetVaultImportModelTest.write(myFolder.resolve("b.png"), 5);
    AssetVaultImportModelTest.write(Files.createDirectories(myFolder.resolve("sub")).resolve("c.txt"), 7);
    openWindowWithoutConnection();
    myModel.setSelectedFolder(myFolder.toFile());
    pumpUntil(() -> localTree().getItemCount() == 3);
  }

  private TreeItem expandedSub() throws Throwable {
    TreeItem sub = item(localTree().getItems(), "sub");
    expand(sub);
    pumpUntil(() -> sub.getItemCount() == 1 && sub.getItem(0).getData() != null);
    return sub;
  }

  @Test
  void selectAllAndDeselectAllSetEveryCheckBoxAtOnce() throws Throwable {
    TreeItem sub = expandedSub();

    runMenuAction("&Edit", "Deselect All");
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
    AssetVaultImportModelTest.write(myFolder.resolve("sub/d.txt"), 1);
    Files.delete(myFolder.resolve("sub/c.txt"));

    press(find(myWindow.getShell(), Group.class, group -> "Local Assets".equals(group.getText())), "Refresh");
    assertEquals(List.of("d.txt"), names(sub.getItems()));
  }
}
