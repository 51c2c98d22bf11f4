/*
 * Moves the import objects behind every selected tree node to the trash through the model, after
 * the user confirms, and then refreshes the whole tree. Unlike the category delete, it does not
 * filter the selection by editability or check whether the tree is enabled. An empty selection
 * produces an error dialog instead of a confirmation. An IOException from the model or the refresh
 * is shown through ErrorUtils.showError.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public class MoveToTrashAction extends Action implements SelectionListener {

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
	 * Create a new instance of MoveToTrashAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theTreeViewer
	 *            Current tree viewer.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public MoveToTrashAction(Shell theShell, TreeViewer theTreeViewer, AssetVaultImportModel theModel) {
		super("Delete");
		myShell = theShell;
		setAccelerator(SWT.DEL);
		myTreeViewer = theTreeViewer;
		myModel = theModel;
	}

	public void run() {
		try {
			// Every selected element is assumed to be an ImportObjectTreeNode; the casts in the
			// loop rely on this.
			Object[] selectedTreeNodes = ((IStructuredSelection) myTreeViewer.getSelection()).toArray();
			if (selectedTreeNodes.length > 0) {
				if (MessageDialog.openConfirm(myTreeViewer.getTree().getShell(), "Move to Trash?",
						"You are about to move the selected files and folders to the trash.")) {
					// The model takes the import objects themselves rather than the tree nodes, so
					// they are collected here in selection order.
					List importObjects = new LinkedList();
					for (int i = 0; i < selectedTreeNodes.length; i++) {
						ImportObjectTreeNode importObjectTreeNode = (ImportObjectTreeNode) selectedTreeNodes[i];
						importObjects.add(importObjectTreeNode.getImportObject());
					}
					myModel.moveImportObjectsToTrash(importObjects.iterator(), false);
					// The refresh starts from the viewer's input node rather than from each
					// parent, because trashed items can sit anywhere in the tree.
					ImportObjectUtils.refreshTreeNode((ImportObjectTreeNode) myTreeViewer.getInput(), myTreeViewer,
							true);
				}
			} else {
				// This branch is reached only when nothing is selected.
				MessageDialog.openError(myShell, "Move to Trash Failed",
						"You must select at least one file or folder to move it to the trash.");
			}
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Move to Trash Failed", e);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}
}
