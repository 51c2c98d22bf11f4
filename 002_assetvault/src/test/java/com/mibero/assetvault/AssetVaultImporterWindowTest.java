package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

class AssetVaultImporterWindowTest extends WindowTestSupport {

  @Test
  void startOpensTheMainWindowThenTheConnectionSettings() throws Exception {
    Shell[] connectionDialog = new Shell[1];
    whenShellOpens(shell -> !findAll(shell, Label.class, label -> "Host".equals(label.getText())).isEmpty(), shell -> {
      connectionDialog[0] = shell;
      press(shell, "Cancel");
    });
    openWindow();
    pumpUntil(() -> connectionDialog[0] != null);

    Shell main = myWindow.getShell();
    assertTrue(main.isVisible());
    assertTrue(connectionDialog[0].isDisposed());
    Group local = find(main, Group.class, group -> "Local Assets".equals(group.getText()));
    assertEquals(1, findAll(local, Tree.class, tree -> true).size());
    assertEquals(2, findAll(main, Tree.class, tree -> true).size());
    assertFalse(findAll(main, Label.class, label -> "AssetVault Server: Not connected".equals(label.getText())).isEmpty());
  }
}
