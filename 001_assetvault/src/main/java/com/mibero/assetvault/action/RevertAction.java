/*
 * After the user confirms, asks the model to update its protocol connection with true, which
 * discards unsaved changes. Any Throwable, not only an IOException, ends in an error dialog.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class RevertAction extends Action
{
    private Shell myShell;
    private AssetVaultImportModel myModel;
    
    public RevertAction(Shell _shell, AssetVaultImportModel _model)
    {
        super("Revert");
        
        myShell = _shell;
        myModel = _model;
    }
    
    public void run()
    {
        if (MessageDialog.openConfirm(myShell, "Revert?", "If you revert, you will lose any changes you have already made."))
        {
            try
            {
                myModel.updateProtocolConnection(true);
            }
            catch (Throwable t)
            {
                ErrorUtils.showError(myShell, "Revert Failed", t);
            }
        }
    }
}
