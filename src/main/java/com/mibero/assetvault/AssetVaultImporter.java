/*
 * Starts the desktop importer. It creates the SWT display and shell and opens the main window over
 * a new import model without blocking. It places the window at the top-left, 1024 pixels wide and
 * as tall as the screen. It then runs the event loop until the shell is disposed and exits the
 * process.
 */
package com.mibero.assetvault;

import com.mibero.assetvault.dialog.AssetVaultImporterWindow;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AssetVaultImporter {
  public static void main(String[] args) {
    Display.setAppName("AssetVault Importer");
    
    Display display = new Display();
    Shell shell = new Shell(display);
    AssetVaultImportModel importModel = new AssetVaultImportModel();
    
    AssetVaultImporterWindow importerWindow = new AssetVaultImporterWindow(shell, importModel);
    importerWindow.setBlockOnOpen(false);
    
    try {
      importerWindow.open();
      Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
      importerWindow.getShell().setLocation(new Point(0, 0));
      importerWindow.getShell().setSize(new Point(1024, dimension.height));
    } catch (Throwable t) {
      // Exceptions whose message mentions a disposed widget are dropped silently, and any other is
      // printed; in both cases the event loop still runs.
      if ((t.getMessage() == null) || (t.getMessage().indexOf("is disposed") == -1)) {
        t.printStackTrace();
      }
    }
    
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }

    display.dispose();

    System.exit(0);
  }
}
