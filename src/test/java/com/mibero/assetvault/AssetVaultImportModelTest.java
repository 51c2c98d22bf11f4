/*
 * Exercises AssetVaultImportModel and its protocol directly, without a window, against the
 * AssetVaultStandIn server that StandInTestSupport starts with Photos, Photos/Beach and Video.
 * Before each test, connect logs in as admin, writes a local folder holding a.txt (3 bytes), b.jpg
 * (5 bytes) and sub/c.txt (7 bytes), and selects that folder in the model. The tests then change
 * the remote tree through ImportObjectTreeNode objects and call uploadIntoCategory or
 * uploadChanges. They check the result by asking the protocol for child categories and assets, and
 * the server for the metadata it stored.
 */
package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;
import com.mibero.assetvault.model.ImportLocalFile;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.model.ImportRemoteFile;
import com.mibero.assetvault.model.ImportRemoteFolder;
import com.mibero.assetvault.model.MetadataEntryName;
import com.mibero.assetvault.model.SimpleImportContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The model and the protocol against the AssetVault stand-in. */
class AssetVaultImportModelTest extends StandInTestSupport {
  private AssetVaultImportModel myModel;
  private Path myFolder;

  @BeforeEach
  void connect() throws Exception {
    // The category admin role is on here, which is why the first test can expect
    // canAddTopLevelCategories to be true.
    startStandIn(true);
    myModel = new AssetVaultImportModel();
    // Only stores the URL, login and password in the model with Auto-Login off; the login itself
    // happens in the next call.
    saveConnection(myModel, "PASSWORD", false);
    myModel.updateProtocolConnection(true);
    // The folder lies under the per-test temporary directory, so each test starts from fresh
    // files.
    myFolder = Files.createDirectories(myTemp.resolve("local"));
    // Each file gets a different size (3, 5 and 7 bytes), so the upload test can tell the uploaded
    // assets apart by size.
    write(myFolder.resolve("a.txt"), 3);
    write(myFolder.resolve("b.jpg"), 5);
    write(Files.createDirectories(myFolder.resolve("sub")).resolve("c.txt"), 7);
    // Selected only after all three entries exist, so the model's local root holds a.txt, b.jpg
    // and sub.
    myModel.setSelectedFolder(myFolder.toFile());
  }

  /**
   * Keeps list order, so assertions on the result also check the order the model returns.
   */
  private static List<String> names(List<? extends IImportObject> importObjects) {
    return importObjects.stream().map(IImportObject::getName).collect(Collectors.toList());
  }

  /**
   * Keys the category's assets by name; Collectors.toMap throws IllegalStateException on a
   * duplicate name, so two uploads of the same file would fail the test instead of hiding each
   * other.
   */
  private Map<String, ImportRemoteFile> assets(String categoryID) throws Exception {
    return ((List<ImportRemoteFile>)myModel.getProtocol().getChildAssetsForCategoryWithID(categoryID)).stream()
        .collect(Collectors.toMap(ImportRemoteFile::getName, asset -> asset));
  }

  /**
   * Returns the first child category with that name and throws NoSuchElementException when there
   * is none, so a bare call works as an existence check.
   */
  private ImportRemoteFolder category(String categoryID, String name) throws Exception {
    List<ImportRemoteFolder> categories = myModel.getProtocol().getChildCategoriesForCategoryWithID(categoryID).getCategories();
    return categories.stream().filter(category -> category.getName().equals(name)).findFirst().orElseThrow();
  }

  @Test
  void connectListsTopLevelCategoriesAndRequiredMetadata() throws Exception {
    assertEquals(List.of("Photos", "Video"), names(myModel.getRemoteRootCategory().getChildren()));
    // Caption and Keywords come from the "IPTC:Caption,IPTC:Keywords" spec the server is started
    // with, in that order.
    assertEquals(List.of("Caption", "Keywords"), Arrays.stream(myModel.getMetadataEntryNames()).map(MetadataEntryName::getName).collect(Collectors.toList()));
    assertTrue(myModel.canAddTopLevelCategories());
    // without Auto-Login the password is not kept in the preferences
    assertNull(Preferences.userNodeForPackage(AssetVaultImporter.class).get(AssetVaultImportModel.PASSWORD_PROPERTY, null));

    // Same URL and login, now with a wrong password; reconnecting must throw, and the server's
    // message must reach the exception.
    saveConnection(myModel, "wrong", false);
    IOException wrongPassword = assertThrows(IOException.class, () -> myModel.updateProtocolConnection(true));
    assertTrue(wrongPassword.getMessage().contains("Invalid login name or password."), wrongPassword.getMessage());
  }

  @Test
  void expandingACategoryLoadsItsChildCategories() throws Exception {
    // child lists the root's tree nodes, and getChildrenTreeNodes on Photos then loads Beach,
    // which is checked both on the import object and on its tree node.
    ImportObjectTreeNode photos = child(myModel.getRemoteRootTreeNode(), "Photos");
    assertEquals(List.of("Beach"), names(((IImportContainer)photos.getImportObject()).getChildren()));
    assertEquals("Beach", ((ImportObjectTreeNode)photos.getChildrenTreeNodes().get(0)).getImportObject().getName());
  }

  @Test
  void uploadSendsCategoriesAssetsAndMetadataThenUnchecksTheLocalItems() throws Exception {
    ImportLocalFile a = (ImportLocalFile)((List<IImportObject>)myModel.getLocalRootCategory().getChildren()).stream()
        .filter(child -> child.getName().equals("a.txt")).findFirst().orElseThrow();
    // Entry 0 is Caption, so the server should store the triple IPTC, Caption, Sunset for a.txt.
    a.setMetadata(myModel.getMetadataEntryNames()[0], "Sunset");
    ImportObjectTreeNode video = child(myModel.getRemoteRootTreeNode(), "Video");
    ((IImportContainer)video.getImportObject()).addChild(new SimpleImportContainer("Clips", true));
    video.importObjectChildrenChanged();
    ImportObjectTreeNode photos = child(myModel.getRemoteRootTreeNode(), "Photos");
    // The ID is read before the upload and is used afterwards to query the server.
    String photosID = photos.getImportObject().getID();

    myModel.uploadIntoCategory(photos, new NullProgressMonitor());

    // Throws if Clips was not created under Video, so this call is itself the assertion.
    category(video.getImportObject().getID(), "Clips");
    assertEquals(List.of("Beach", "sub"), names(myModel.getProtocol().getChildCategoriesForCategoryWithID(photosID).getCategories()));
    Map<String, ImportRemoteFile> photosAssets = assets(photosID);
    // The sizes are the 3 and 5 bytes written in connect; sub is uploaded as a category, not as an
    // asset.
    assertEquals(Map.of("a.txt", 3L, "b.jpg", 5L), photosAssets.values().stream()
        .collect(Collectors.toMap(ImportRemoteFile::getName, ImportRemoteFile::getSize)));
    assertEquals(7L, assets(category(photosID, "sub").getID()).get("c.txt").getSize());
    assertArrayEquals(new String[] {"IPTC", "Caption", "Sunset"}, myStandIn.getMetadata(photosAssets.get("a.txt").getID()).get(0));
    // After a successful upload, none of the top-level local items is checked for upload any more.
    for (IImportObject local : (List<IImportObject>)myModel.getLocalRootCategory().getChildren()) {
      assertFalse(((IUploadableImportObject)local).shouldUpload(), local.getName());
    }
  }

  @Test
  void newCategoriesMadeInTheSameMillisecondAreAllUploaded() throws Exception {
    ImportObjectTreeNode video = child(myModel.getRemoteRootTreeNode(), "Video");
    // Creating 300 categories in a tight loop makes many of them share one creation millisecond;
    // the count of 300 on the server shows none were lost.
    for (int i = 0; i < 300; i++) {
      ((IImportContainer)video.getImportObject()).addChild(new SimpleImportContainer("New Category " + i, true));
    }
    video.importObjectChildrenChanged();

    myModel.uploadChanges(new NullProgressMonitor());
    assertEquals(300, myModel.getProtocol().getChildCategoriesForCategoryWithID(video.getImportObject().getID()).getCategories().size());
  }

  @Test
  void trashAfterUploadMovesTheUploadedItemsToTheTrash() throws Exception {
    // With delete-after-upload on, uploaded files go to the .AssetVaultTrash folder inside the
    // selected folder, keeping their relative paths such as sub/c.txt.
    myModel.setDeleteAfterUpload(true);
    myModel.uploadIntoCategory(child(myModel.getRemoteRootTreeNode(), "Video"), new NullProgressMonitor());

    File trash = myFolder.resolve(".AssetVaultTrash").toFile();
    assertTrue(new File(trash, "a.txt").isFile());
    assertTrue(new File(trash, "sub/c.txt").isFile());
    assertFalse(myFolder.resolve("b.jpg").toFile().exists());
    // Everything was uploaded and moved away, so the local root has no children left.
    assertEquals(List.of(), myModel.getLocalRootCategory().getChildren());
  }

  @Test
  void uploadRefusedByTheServerThrowsAndKeepsTheItemsChecked() throws Exception {
    ImportObjectTreeNode video = child(myModel.getRemoteRootTreeNode(), "Video");
    // Loads Video's children while the login is still valid, so the refusal the test sees comes
    // from the upload call.
    video.getChildrenTreeNodes();
    // Changes the password on the protocol only; the server still expects PASSWORD and rejects the
    // upload.
    myModel.getProtocol().setConnectionInfo(myStandIn.getUrl(), "admin", "changed", false);

    IOException refused = assertThrows(IOException.class, () -> myModel.uploadIntoCategory(video, new NullProgressMonitor()));
    assertTrue(refused.getMessage().contains("Invalid login name or password."), refused.getMessage());
    // A refused upload leaves the first local item still checked, so the user can retry.
    assertTrue(((IUploadableImportObject)myModel.getLocalRootCategory().getChildren().get(0)).shouldUpload());
  }
}
