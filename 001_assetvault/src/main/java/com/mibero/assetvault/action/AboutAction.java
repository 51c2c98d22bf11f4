package com.mibero.assetvault.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class AboutAction extends Action
{
    private Shell myShell;
    
    public AboutAction(Shell _shell)
    {
        super("About");
        
        myShell = _shell;
    }
    
    public void run()
    {
        String[] dialogButtonLabels = {IDialogConstants.OK_LABEL};
        
        // The dialog has a single OK button at index 0, and the final 0 makes that same button the
        // default.
        MessageDialog dialog = new MessageDialog(myShell, "About AssetVault Importer", null, "AssetVault is Copyright 2005, Example Software Inc.", MessageDialog.INFORMATION, dialogButtonLabels, 0);
        dialog.open();
    }
}
