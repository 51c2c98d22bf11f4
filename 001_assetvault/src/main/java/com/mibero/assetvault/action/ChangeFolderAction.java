/*
 * Asks the user for a directory and hands it to the import model as the selected folder. It works
 * both as a menu action and as a widget selection listener, and both listener callbacks just call
 * run.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class ChangeFolderAction extends Action implements SelectionListener
{  
    private Shell myShell;
    private AssetVaultImportModel myModel;
    
    public ChangeFolderAction(Shell _shell, AssetVaultImportModel _model)
    {
        super("Change Folder ...");
        
        myShell = _shell;
        myModel = _model;
    }
        
    public void run()
    {
        try
        {
            DirectoryDialog directoryDialog = new DirectoryDialog(myShell);
            String directoryName = directoryDialog.open();
            
            // DirectoryDialog.open returns null when the user cancels, so the model's folder is
            // left unchanged in that case.
            if (directoryName != null)
            {
                File directoryFile = new File(directoryName);
            
                myModel.setSelectedFolder(directoryFile);
            }
        }
        catch (IOException e)
        {
            // An IOException thrown by setSelectedFolder is reported in an error dialog rather
            // than propagated to the caller.
            ErrorUtils.showError(myShell, "Change Failed Failed", e);
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent _event)
    {
        run();
    }
    
    public void widgetSelected(SelectionEvent _event)
    {
        run();
    }  
}
