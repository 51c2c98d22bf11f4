/*
 * Window-level tests of connecting to the AssetVaultStandIn server: Auto-Login at start, an
 * Auto-Login that fails, Change Connection to a second server, and Revert of a category that was
 * never uploaded. Each test registers answers for the dialogs it expects before the action that
 * opens them. It then pumps events until the window reaches the state being waited for.
 */
package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.standin.AssetVaultStandIn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** Connecting the window to the stand-in: Auto-Login, Change Connection and Revert. */
class ConnectionTest extends WindowTestSupport {

  @Test
  void autoLoginConnectsWithoutTheDialog() throws Throwable {
    // If the settings dialog opens anyway, this closes it, so the test fails on a timeout or an
    // assertion instead of hanging on the dialog.
    whenShellOpens(shell -> "Connection Settings".equals(shell.getText()), shell -> press(shell, "Cancel"));
    openConnectedWindow(true);

    assertEquals(List.of("Photos", "Video"), names(remoteTree().getItems()));
    pumpUntil(() -> myWindow.getShell().getText().equals("AssetVault Importer - Connected to 127.0.0.1"));
    assertFalse(findAll(myWindow.getShell(), Label.class, label -> "AssetVault Server: 127.0.0.1".equals(label.getText())).isEmpty());
  }

  @Test
  void autoLoginThatFailsShowsTheErrorThenTheDialog() throws Throwable {
    startStandIn(true);
    // Saved through a separate model; the window's own model, made in openWindow, gets these
    // settings from the preferences.
    saveConnection(new AssetVaultImportModel(), "wrong", true);
    List<String> opened = new ArrayList<>();
    // Both answers are registered up front; the assertion below also checks that the error came
    // before the settings dialog.
    whenShellOpens(shell -> "Connection Failed".equals(shell.getText()), shell -> {
      opened.add(find(shell, Label.class, label -> label.getText().contains("password")).getText().trim());
      press(shell, "OK");
    });
    whenShellOpens(shell -> "Connection Settings".equals(shell.getText()), shell -> {
      opened.add(shell.getText());
      press(shell, "Cancel");
    });
    openWindow();
    // Waits until both dialogs have been answered.
    pumpUntil(() -> opened.size() == 2);

    assertEquals(List.of("Failed to retrieve categories: Invalid login name or password.", "Connection Settings"), opened);
    // After the failed login, no categories are shown.
    assertEquals(0, remoteTree().getItemCount());
  }

  @Test
  void changeConnectionKeepsTheDialogOnAWrongPasswordThenReconnectsWithTheNewSettings() throws Throwable {
    openConnectedWindow(true);
    // A second server with the same login, no metadata entries and a single category, Archive.
    AssetVaultStandIn other = new AssetVaultStandIn("admin", "PASSWORD", true, myTemp.resolve("other").toFile(), "", "Archive");
    other.start(0);
    try {
      boolean[] refused = new boolean[1];
      whenShellOpens(shell -> "Saving Connection Info Failed".equals(shell.getText()), shell -> {
        refused[0] = true;
        press(shell, "OK");
      });
      whenShellOpens(shell -> "Connection Settings".equals(shell.getText()), shell -> {
        find(shell, Text.class, text -> text.getText().equals(myStandIn.getUrl())).setText(other.getUrl());
        Text password = find(shell, Text.class, text -> (text.getStyle() & SWT.PASSWORD) != 0);
        password.setText("wrong");
        // The refusal dialog is answered while this OK is still being handled, so when press
        // returns refused is already true and the settings dialog is still open for a second try.
        press(shell, "OK");
        assertTrue(refused[0] && !shell.isDisposed());
        password.setText("PASSWORD");
        press(shell, "OK");
      });
      runMenuAction("&File", "Change Connection ...");

      pumpUntil(() -> names(remoteTree().getItems()).equals(List.of("Archive")));
      assertTrue(refused[0]);
      // The model now holds the new server's URL.
      assertEquals(other.getUrl(), myModel.getServerUrl());
    } finally {
      // The second server is stopped here; myStandIn is stopped by stopStandIn.
      other.stop();
    }
  }

  @Test
  void revertDropsANewCategoryThatWasNotUploadedAndReloads() throws Throwable {
    openConnectedWindow(true);
    // Trip exists only in the window until an upload, so the model reports changes.
    TreeItem photos = newCategoryTripUnderPhotos();
    assertEquals(List.of("Beach", "Trip"), names(photos.getItems()));
    assertTrue(myModel.hasChanges());

    whenDialogOpens("Revert?", "OK");
    runMenuAction("&File", "Revert");
    // Revert reloads Photos from the server, which knows only Beach.
    pumpUntil(() -> names(item(remoteTree().getItems(), "Photos").getItems()).equals(List.of("Beach")));
    assertFalse(myModel.hasChanges());
  }
}
