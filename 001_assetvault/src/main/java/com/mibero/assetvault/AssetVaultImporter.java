/*
 * Starts the desktop importer: it creates the SWT display and shell, sets the window icon from a
 * bundled image, and opens the importer window over a new import model, waiting until it closes
 * before it releases the image and display.
 */
package com.mibero.assetvault;

import com.mibero.assetvault.dialog.AssetVaultImporterWindow;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AssetVaultImporter {
    
    /**
     * Cached class object, filled through findClass the first time main needs it.
     */
    static Class assetVaultImporterClass;
    
    public static void main (String [] args) {
        Display.setAppName("AssetVault Importer");
        Display display = new Display ();
        Shell shell = new Shell (display);
        // Loads the logo relative to this class's package; the class lookup runs only while the
        // cache is null.
        InputStream logoStream = 
            (assetVaultImporterClass == null ? 
                (assetVaultImporterClass =
                findClass("com.mibero.assetvault.AssetVaultImporter")) : 
                    assetVaultImporterClass)
            .getResourceAsStream("mDTLogo.png");
        Image logoImage = new Image(display, logoStream);
        try {
            logoStream.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
        shell.setImage(logoImage);
        AssetVaultImportModel assetVaultModel = new AssetVaultImportModel();
        AssetVaultImporterWindow application = new AssetVaultImporterWindow(shell, assetVaultModel);
        // With blocking on, open runs the event loop and returns only after the window closes, so
        // the disposals below follow the window's lifetime.
        application.setBlockOnOpen(true);
        try {
            application.open();
        } catch(Throwable t) {
            // Errors whose message mentions disposal are ignored; all others, including those with
            // no message, are printed.
            if(t.getMessage() == null || t.getMessage().indexOf("is disposed") == -1)
                t.printStackTrace();    
        }
        logoImage.dispose();
        display.dispose();
       
    }
    /**
     * Loads a class by name, reporting a missing class as a linkage error.
     */
    static Class findClass(String className) {
        try {
        	return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
