package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle a request to revert the current changes by updating the protocol
 * connection of the model.
 * 
 * 
 */
public class RevertAction extends Action {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Model we are acting upon.
	 */
	private AssetVaultImportModel myModel;

	/**
	 * Create a new instance of RevertAction
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public RevertAction(Shell theShell, AssetVaultImportModel theModel) {
		super("Revert");
		myShell = theShell;
		myModel = theModel;
	}

	public void run() {
		// Nothing changes if the user cancels.
		if (MessageDialog.openConfirm(myShell, "Revert?",
				"If you revert, you will lose any changes you have already made.")) {
			try {
				// Reverting rebuilds the protocol connection, which drops the changes made so far.
				myModel.updateProtocolConnection(true);
			} catch (Throwable e) {
				ErrorUtils.showError(myShell, "Revert Failed", e);
			}
		}
	}
}
