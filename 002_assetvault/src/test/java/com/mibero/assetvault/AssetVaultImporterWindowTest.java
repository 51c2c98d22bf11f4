package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

class AssetVaultImporterWindowTest extends WindowTestSupport {

  @Test
  void startOpensTheMainWindowThenTheConnectionSettings() throws Throwable {
    Shell[] connectionDialog = new Shell[1];
    String[] connectionDialogTitle = new String[1];
    whenShellOpens(shell -> !findAll(shell, Label.class, label -> "Host".equals(label.getText())).isEmpty(), shell -> {
      connectionDialog[0] = shell;
      connectionDialogTitle[0] = shell.getText();
      press(shell, "Cancel");
    });
    openWindow();
    pumpUntil(() -> connectionDialog[0] != null);

    Shell main = myWindow.getShell();
    assertTrue(main.isVisible());
    assertEquals("AssetVault Importer", main.getText());
    assertTrue(connectionDialog[0].isDisposed());
    assertEquals("Connection Settings", connectionDialogTitle[0]);
    assertEquals(0, localTree().getItemCount());
    assertEquals(2, findAll(main, Tree.class, tree -> true).size());
    assertFalse(findAll(main, Label.class, label -> "AssetVault Server: Not connected".equals(label.getText())).isEmpty());
  }
}
