package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.model.SimpleImportContainer;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** The remote side of the window, connected to the stand-in. */
class RemoteCategoriesTest extends WindowTestSupport {

  private TreeItem expandedPhotos() throws Throwable {
    TreeItem photos = item(remoteTree().getItems(), "Photos");
    expand(photos);
    pumpUntil(() -> names(photos.getItems()).equals(List.of("Beach")));
    return photos;
  }

  @Test
  void refreshButtonShowsCategoriesThatTheServerGainedUnderAnExpandedCategory() throws Throwable {
    openConnectedWindow();
    TreeItem photos = expandedPhotos();
    AssetVaultImportModel otherClient = new AssetVaultImportModel();
    otherClient.updateProtocolConnection(true);
    ImportObjectTreeNode otherPhotos = child(otherClient.getRemoteRootTreeNode(), "Photos");
    ((IImportContainer)otherPhotos.getImportObject()).addChild(new SimpleImportContainer("Trip", true));
    otherClient.uploadChanges(new NullProgressMonitor());

    press(remoteTree().getParent(), "Refresh");
    pumpUntil(() -> photos.getItemCount() == 2);
    assertEquals(List.of("Beach", "Trip"), names(photos.getItems()));
  }
}
