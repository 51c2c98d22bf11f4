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

/**
 * Handle any changes to the selected folder.
 * 
 * 
 */
public class ChangeFolderAction extends Action implements SelectionListener {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Model we are acting upon.
	 */
	private AssetVaultImportModel myModel;

	/**
	 * Create a new instance of ChangeFolderAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public ChangeFolderAction(Shell theShell, AssetVaultImportModel theModel) {
		super("Change Folder ...");
		myShell = theShell;
		myModel = theModel;
	}

	public void run() {
		try {
			DirectoryDialog dialog = new DirectoryDialog(myShell);
			String directory = dialog.open();
			// open() returns null when the user cancels, so the selected folder then stays as it
			// was.
			if (directory != null) {
				File file = new File(directory);
				myModel.setSelectedFolder(file);
			}
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Change Folder Failed", e);
		}
	}

	/**
	 * Default and ordinary selection both open the directory dialog, so the action also works as a
	 * widget listener.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}
}
