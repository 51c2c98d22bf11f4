/*
 * Removes the selected new categories from their parent containers and refreshes the affected
 * parts of the tree. Each step needs the user's confirmation, and the action can be started from a
 * menu, the Delete key or either SelectionListener callback. It does nothing while the tree is
 * disabled or the selection is empty. It warns instead of deleting when no selected node is
 * editable. An IOException from removing or refreshing ends the action and is shown through
 * ErrorUtils.showError.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle the delete of removing a new category from the local tree.
 * 
 * 
 */
public class DeleteCategoryAction extends Action implements SelectionListener {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Current tree viewer.
	 */
	private TreeViewer myTreeViewer;

	/**
	 * Create a new instance of DeleteCategoryAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theTreeViewer
	 *            Tree viewer.
	 */
	public DeleteCategoryAction(Shell theShell, TreeViewer theTreeViewer) {
		super("Delete");
		// The Delete key triggers this action as well as the menu label.
		setAccelerator(SWT.DEL);
		myShell = theShell;
		myTreeViewer = theTreeViewer;
	}

	public void run() {
		try {
			// A disabled tree makes the whole request a silent no-op, with no dialog.
			if (myTreeViewer.getTree().isEnabled()) {
				boolean isSelectionValid = false;
				Object[] selectedTreeNodes = ((IStructuredSelection) myTreeViewer.getSelection()).toArray();
				// The loop stops at the first editable node, so a mixed selection counts as valid.
				// For example, one remote and one new category pass this check, and only the new
				// one is removed at the editability check below.
				for (int i = 0; !isSelectionValid && i < selectedTreeNodes.length; i++) {
					isSelectionValid = ((ImportObjectTreeNode) selectedTreeNodes[i]).getImportObject().isEditable();
				}
				// An empty selection falls through with no warning or dialog.
				if (selectedTreeNodes.length != 0) {
					if (!isSelectionValid) {
						MessageDialog.openWarning(myShell, "Delete Failed", "You are not allowed to delete remote categories.");
					} else {
						if (MessageDialog.openConfirm(myTreeViewer.getTree().getShell(), "Delete?", "You are about to remove the selected categories.")) {
							// A set keeps each parent once, so three selected siblings under one
							// parent cause a single refresh of that parent.
							Set parentTreeNodesToBeReloaded = new HashSet();
							for (int i = 0; i < selectedTreeNodes.length; i++) {
								ImportObjectTreeNode treeNode = (ImportObjectTreeNode) selectedTreeNodes[i];
								if (treeNode.getImportObject().isEditable()) {
									((IImportContainer) treeNode.getParentTreeNode().getImportObject()).removeChild(treeNode.getImportObject());
									parentTreeNodesToBeReloaded.add(treeNode.getParentTreeNode());
								}
							}
							Iterator parentTreeNodesToBeReloadedItr = parentTreeNodesToBeReloaded.iterator();
							while (parentTreeNodesToBeReloadedItr.hasNext()) {
								// Parents are refreshed only after every removal is done, so each
								// refresh sees the final child list.
								ImportObjectUtils.refreshTreeNode((ImportObjectTreeNode) parentTreeNodesToBeReloadedItr.next(), myTreeViewer, true);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Delete Category Failed", e);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}
}
