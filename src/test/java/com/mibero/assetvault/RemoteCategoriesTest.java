/*
 * Tests the remote side of the window against the server. It covers a Refresh that shows
 * categories another client added, making and deleting a category before upload, and the refusal
 * of a top-level category without the category admin role. It also covers the metadata editor for
 * selected files and a local file renamed before upload. Most tests open the window with
 * Auto-Login through openConnectedWindow and then act on the trees as a user would.
 */
package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.ImportLocalFile;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.model.ImportRemoteFile;
import com.mibero.assetvault.model.SimpleImportContainer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The remote side of the window, connected to the stand-in. */
class RemoteCategoriesTest extends WindowTestSupport {

  /**
   * Expands Photos and waits until its only child, Beach, is shown.
   */
  private TreeItem expandedPhotos() throws Throwable {
    TreeItem photos = item(remoteTree().getItems(), "Photos");
    expand(photos);
    pumpUntil(() -> names(photos.getItems()).equals(List.of("Beach")));
    return photos;
  }

  @Test
  void refreshButtonShowsCategoriesThatTheServerGainedUnderAnExpandedCategory() throws Throwable {
    openConnectedWindow(true);
    TreeItem photos = expandedPhotos();
    // A second client with no settings of its own; it connects with those openConnectedWindow
    // saved in the preferences.
    AssetVaultImportModel otherClient = new AssetVaultImportModel();
    otherClient.updateProtocolConnection(true);
    ImportObjectTreeNode otherPhotos = child(otherClient.getRemoteRootTreeNode(), "Photos");
    ((IImportContainer)otherPhotos.getImportObject()).addChild(new SimpleImportContainer("Trip", true));
    // Trip reaches the server only through this other client, so the window can learn of it only
    // by refreshing.
    otherClient.uploadChanges(new NullProgressMonitor());

    // The Refresh button sits in the remote tree's parent composite.
    press(remoteTree().getParent(), "Refresh");
    pumpUntil(() -> photos.getItemCount() == 2);
    assertEquals(List.of("Beach", "Trip"), names(photos.getItems()));
  }

  @Test
  void newCategoryUnderTheSelectedCategoryIsNamedInPlaceAndCanBeDeletedBeforeUpload() throws Throwable {
    openConnectedWindow(true);
    TreeItem photos = newCategoryTripUnderPhotos();
    assertEquals(List.of("Beach", "Trip"), names(photos.getItems()));

    select(item(photos.getItems(), "Trip"));
    whenDialogOpens("Delete?", "OK");
    // Trip was never uploaded, so deleting it leaves no pending change in the model.
    press(remoteTree().getParent(), "Delete Category");
    assertEquals(List.of("Beach"), names(photos.getItems()));
    assertFalse(myModel.hasChanges());
  }

  @Test
  void newTopLevelCategoryIsRefusedWithoutTheRole() throws Throwable {
    openConnectedWindow(false);
    String[] error = new String[1];
    whenShellOpens(shell -> "New Category Failed".equals(shell.getText()), shell -> {
      // The label is found by its opening word, and its whole text is compared below.
      error[0] = find(shell, Label.class, label -> label.getText().startsWith("You")).getText();
      press(shell, "OK");
    });
    press(remoteTree().getParent(), "New Category");

    assertEquals("You do not have sufficient permissions to add a top level category.", error[0]);
    // The top level stays unchanged after the refusal.
    assertEquals(List.of("Photos", "Video"), names(remoteTree().getItems()));
  }

  @Test
  void metadataEditorListsTheRequiredEntriesAndKeepsAValuePerSelectedFile() throws Throwable {
    openConnectedWindow(true);
    chooseFolder();
    Label caption = find(myWindow.getShell(), Label.class, label -> "Caption".equals(label.getText()));
    // find fails the test if there is no Keywords label, so this call checks that the second entry
    // is listed.
    find(myWindow.getShell(), Label.class, label -> "Keywords".equals(label.getText()));
    List<Control> row = Arrays.asList(caption.getParent().getChildren());
    // The value field is the control that follows its label among the row's children.
    Text captionValue = (Text)row.get(row.indexOf(caption) + 1);

    TreeItem a = item(localTree().getItems(), "a.txt");
    select(a);
    captionValue.setText("Sunset");
    // The value is stored when the field loses focus; setText gives no focus change, so the test
    // sends FocusOut itself.
    captionValue.notifyListeners(SWT.FocusOut, new Event());
    ImportLocalFile file = (ImportLocalFile)((ImportObjectTreeNode)a.getData()).getImportObject();
    assertEquals("Sunset", file.getMetadata(myModel.getMetadataEntryNames()[0]));

    select(item(localTree().getItems(), "b.png"));
    // b.png has no Caption, so the field is empty; selecting a.txt again brings back its own
    // value.
    assertEquals("", captionValue.getText());
    select(a);
    assertEquals("Sunset", captionValue.getText());
  }

  @Test
  void renamingALocalFileInPlaceChangesTheNameThatIsUploaded() throws Throwable {
    openConnectedWindow(true);
    chooseFolder();
    select(item(localTree().getItems(), "a.txt"));
    // A default selection on the item opens an in-place Text editor inside the tree.
    localTree().notifyListeners(SWT.DefaultSelection, new Event());
    Text name = find(localTree(), Text.class, text -> true);
    name.setText("renamed.txt");
    // Return confirms the new name.
    pressReturn(name);
    assertTrue(names(localTree().getItems()).contains("renamed.txt"));

    select(item(remoteTree().getItems(), "Photos"));
    // The ID is read before uploading and is used afterwards to list the category's assets.
    String photosID = ((ImportObjectTreeNode)item(remoteTree().getItems(), "Photos").getData()).getImportObject().getID();
    boolean[] complete = new boolean[1];
    whenDialogOpens("Upload?", "OK");
    whenShellOpens(shell -> "Upload Complete".equals(shell.getText()), shell -> {
      complete[0] = true;
      press(shell, "OK");
    });
    press(remoteTree().getParent(), "Upload");
    pumpUntil(() -> complete[0]);

    List<String> uploaded = ((List<ImportRemoteFile>)myModel.getProtocol().getChildAssetsForCategoryWithID(photosID)).stream()
        .map(ImportRemoteFile::getName).collect(Collectors.toList());
    // The server has the asset under the new name only.
    assertTrue(uploaded.contains("renamed.txt") && !uploaded.contains("a.txt"), uploaded.toString());
  }
}
