package com.mibero.assetvault.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * AboutAction displays an information dialog with copyright information.
 * 
 */
public class AboutAction extends Action {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Create a new instance of AboutAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 */
	public AboutAction(Shell theShell) {
		super("About");
		myShell = theShell;
	}

	/**
	 * Display an information dialog with copyright information.
	 */
	public void run() {
		String[] dialogButtonLabels = { IDialogConstants.OK_LABEL };
		// Button index 0 makes OK the default button. open() blocks until the modal dialog is
		// dismissed.
		new MessageDialog(myShell, "About AssetVault Importer", null, "AssetVault is Copyright 2013, Example Software Co.", MessageDialog.INFORMATION, dialogButtonLabels, 0).open();
	}
}
