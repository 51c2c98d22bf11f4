/*
 * Opens the connection dialog for the shared import model. When the model reports unsaved changes,
 * it first asks the user to confirm, since switching connection discards newly created categories.
 * An IOException from the check or from the dialog ends in an error dialog instead of propagating.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.dialog.ConnectionDialog;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ChangeConnectionAction extends Action
{
    private Shell myShell;
    private AssetVaultImportModel myModel;
    
    public ChangeConnectionAction(Shell _shell, AssetVaultImportModel _model)
    {
        super("Change Connection ...");
        
        myShell = _shell;
        myModel = _model;
    }
    
    public void run()
    {
        try
        {
            // Defaults to true, so with no pending changes the dialog opens without a prompt; a
            // cancelled confirm sets it false and nothing else happens.
            boolean showConnectionDialog = true;
            
            if (myModel.hasChanges())
            {
                showConnectionDialog = MessageDialog.openConfirm(myShell,
                        									"Change Connection?",
                        									"If you change your connection you will lose the new categories you have created.");
            }
            
            if (showConnectionDialog)
            {
                new ConnectionDialog(myShell, myModel).open();
            }
        }
        catch (IOException e)
        {
            ErrorUtils.showError(myShell, "Change Connection Failed", e);
        }
    }
}
