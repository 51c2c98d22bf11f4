/*
 * Drives AssetVaultImporterWindow through WindowTestSupport. One test checks that opening shows
 * the main window and then the Connection Settings dialog. The other checks that closing the
 * window disposes every font and image created by code under com.mibero.assetvault.
 */
package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

class AssetVaultImporterWindowTest extends WindowTestSupport {

  @Test
  void startOpensTheMainWindowThenTheConnectionSettings() throws Throwable {
    // One-element arrays let the answer lambda hand results back to the test.
    Shell[] connectionDialog = new Shell[1];
    String[] connectionDialogTitle = new String[1];
    // The dialog is recognised by its Host label rather than its title, so the title can be
    // asserted separately.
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
    // Pressing Cancel disposed the dialog.
    assertTrue(connectionDialog[0].isDisposed());
    assertEquals("Connection Settings", connectionDialogTitle[0]);
    assertEquals(0, localTree().getItemCount());
    assertEquals(2, findAll(main, Tree.class, tree -> true).size());
    assertFalse(findAll(main, Label.class, label -> "AssetVault Server: Not connected".equals(label.getText())).isEmpty());
  }

  @Test
  void closingTheWindowReleasesTheFontsThatItMade() throws Throwable {
    // An identity set, because graphics resources are compared by object identity, not by equals.
    Set<Object> before = Collections.newSetFromMap(new IdentityHashMap<>());
    // Snapshot of the resources already tracked before the window opens; tracking is switched on
    // when WindowTestSupport creates the display.
    before.addAll(Arrays.asList(display.getDeviceData().objects));
    openWindowWithoutConnection();
    myParentShell.dispose();

    DeviceData data = display.getDeviceData();
    List<String> kept = new ArrayList<>();
    for (int i = 0; i < data.objects.length; i++) {
      // data.errors[i] was created when object i was allocated; its first frame outside SWT is the
      // code that asked for the resource.
      StackTraceElement maker = Arrays.stream(data.errors[i].getStackTrace())
          .filter(frame -> !frame.getClassName().startsWith("org.eclipse.swt.")).findFirst().orElseThrow();
      // Only new resources made by the program's own classes count, not those made by SWT or the
      // test.
      if (!before.contains(data.objects[i]) && maker.getClassName().startsWith("com.mibero.assetvault.")) {
        kept.add(data.objects[i] + " made in " + maker);
      }
    }
    // An empty list means nothing leaked; otherwise the message names each kept resource and the
    // frame that made it.
    assertEquals(List.of(), kept);
  }
}
