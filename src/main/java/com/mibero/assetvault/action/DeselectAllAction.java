package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle a request to deselect all of the uploadable objects in the local file
 * tree.
 * 
 * 
 */
public class DeselectAllAction extends Action implements SelectionListener {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Current tree viewer.
	 */
	private TreeViewer myTreeViewer;

	/**
	 * Model we are acting upon.
	 */
	private AssetVaultImportModel myModel;

	/**
	 * Create an instance of DeselectAllAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theTreeViewer
	 *            Current tree viewer.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public DeselectAllAction(Shell theShell, TreeViewer theTreeViewer, AssetVaultImportModel theModel) {
		super("Deselect All");
		myShell = theShell;
		myTreeViewer = theTreeViewer;
		myModel = theModel;
	}

	/**
	 * Set the new tree viewer.
	 * 
	 * @param theTreeViewer
	 *            Tree viewer.
	 */
	public void setTreeViewer(TreeViewer theTreeViewer) {
		myTreeViewer = theTreeViewer;
	}

	/**
	 * Clears the upload flag on every local object, then refreshes the local tree from its root so
	 * the checkboxes match. An IOException from either step is shown in an error dialog.
	 */
	public void run() {
		try {
			myModel.setShouldUploadAllImportObjects(false);
			ImportObjectUtils.refreshTreeNode(myModel.getLocalRootTreeNode(), myTreeViewer, true);
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Deselect All Failed.", e);
		}
	}

	/**
	 * The normal and default selection events both run the action, so a button and a menu item
	 * behave the same.
	 */
	public void widgetSelected(SelectionEvent e) {
		run();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}
}
