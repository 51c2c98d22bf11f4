package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.dialog.ConnectionDialog;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * ChangeConnectionAction handles a request to change the AssetVault
 * connection. If the model has changes, the user first has to confirm that any
 * new categories will be lost; then the connection dialog is opened.
 * 
 * 
 */
public class ChangeConnectionAction extends Action {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Model we are acting upon.
	 */
	private AssetVaultImportModel myModel;

	/**
	 * Create a new ChangeConnectionAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public ChangeConnectionAction(Shell theShell, AssetVaultImportModel theModel) {
		super("Change Connection ...");
		myShell = theShell;
		myModel = theModel;
	}

	/**
	 * Confirmation is asked only when the model has changes. With none, the connection dialog
	 * opens straight away.
	 */
	public void run() {
		try {
			boolean shouldChangeConnection = true;
			if (myModel.hasChanges()) {
				shouldChangeConnection = MessageDialog.openConfirm(
						myShell,
						"Change Connection?",
						"If you change your connection you will lose the new categories you have created.");
			}
			// Cancelling the confirmation leaves the current connection and the new categories
			// untouched.
			if (shouldChangeConnection) {
				new ConnectionDialog(myShell, myModel).open();
			}
		} catch (IOException e) {
			// An IOException from the change check or the dialog is shown to the user instead of
			// escaping the action.
			ErrorUtils.showError(myShell, "Change Connection Failed", e);
		}
	}
}
