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
 * Handle a request to select all of the uploadable objects in the local file
 * tree.
 * 
 * 
 */
public class SelectAllAction extends Action implements SelectionListener {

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
	 * Create an instance of SelectAllAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theTreeViewer
	 *            Current tree viewer.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public SelectAllAction(Shell theShell, TreeViewer theTreeViewer, AssetVaultImportModel theModel) {
		super("Select All");
		myShell = theShell;
		myTreeViewer = theTreeViewer;
		myModel = theModel;
	}

	public void run() {
		try {
			// Sets the upload flag on the model, not the viewer selection. The tree is then
			// reloaded from the local root so it shows the new state.
			myModel.setShouldUploadAllImportObjects(true);
			ImportObjectUtils.refreshTreeNode(myModel.getLocalRootTreeNode(), myTreeViewer, true);
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Select All Failed.", e);
		}
	}

	/**
	 * Rebinds the action to another viewer. The refresh still starts from the model's local root,
	 * whichever viewer is set.
	 */
	public void setTreeViewer(TreeViewer theTreeViewer) {
		myTreeViewer = theTreeViewer;
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

}
