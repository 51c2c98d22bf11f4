package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.event.TreeEditorListener;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.model.SimpleImportContainer;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle a new category request.
 * 
 * 
 */
public class NewCategoryAction extends Action implements SelectionListener {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Model we are acting upon.
	 */
	private AssetVaultImportModel myModel;

	/**
	 * Tree viewer we are filling when we process a create.
	 */
	private TreeViewer myTreeViewer;

	/**
	 * Listener for the tree so that we can put the new category into edit mode
	 * if need be.
	 */
	private TreeEditorListener myTreeEditor;

	/**
	 * Create a new instance of NewCategoryAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theModel
	 *            Model we're processing.
	 * @param theTreeViewer
	 *            Tree view we are going to fill in.
	 * @param theTreeEditor
	 *            Tree editor listener.
	 */
	public NewCategoryAction(Shell theShell, AssetVaultImportModel theModel, TreeViewer theTreeViewer, TreeEditorListener theTreeEditor) {
		super("New Category");
		myShell = theShell;
		myModel = theModel;
		myTreeViewer = theTreeViewer;
		myTreeEditor = theTreeEditor;
	}

	public void run() {
		try {
			if (myTreeViewer.getTree().isEnabled()) {
				ImportObjectTreeNode treeNodeContainingNewCategory;
				boolean canAddNewCategory;
				IStructuredSelection selectedTreeNodeStructuredSelection = (IStructuredSelection) myTreeViewer
						.getSelection();
				Object[] selectedTreeNodes = selectedTreeNodeStructuredSelection.toArray();
				// Exactly one selected node decides the parent. No selection, or several, falls
				// back to the tree's root input.
				if (selectedTreeNodeStructuredSelection.size() == 1) {
					ImportObjectTreeNode selectedTreeNode = (ImportObjectTreeNode) selectedTreeNodeStructuredSelection
							.getFirstElement();
					// A node with children takes the new category itself. A node without children,
					// even an empty category, adds it to its parent instead.
					if (selectedTreeNode.hasChildren()) {
						treeNodeContainingNewCategory = selectedTreeNode;
					} else {
						treeNodeContainingNewCategory = selectedTreeNode.getParentTreeNode();
					}
					canAddNewCategory = true;
				} else {
					treeNodeContainingNewCategory = (ImportObjectTreeNode) myTreeViewer.getInput();
					// Only top-level additions are permission-checked. Under a selected node,
					// canAddNewCategory is always true.
					canAddNewCategory = myModel.canAddTopLevelCategories();
				}
				if (canAddNewCategory) {
					SimpleImportContainer importContainerWithNewCategory = new SimpleImportContainer("New Category",
							true);
					((IImportContainer) treeNodeContainingNewCategory.getImportObject())
							.addChild(importContainerWithNewCategory);
					// The refresh must come before the selection, because
					// getChildTreeNodeContaining can only find the tree node once the new
					// container has been loaded into the tree.
					ImportObjectUtils.refreshTreeNode(treeNodeContainingNewCategory, myTreeViewer, true);
					myTreeViewer.setSelection(new StructuredSelection(treeNodeContainingNewCategory
							.getChildTreeNodeContaining(importContainerWithNewCategory)));
					// Editing starts on the current selection, so it must follow setSelection. The
					// default name can then be typed over at once.
					myTreeEditor.editTreeItem();
				} else {
					MessageDialog.openError(myShell, "New Category Failed",
							"You do not have sufficient permissions to add a top level category.");
				}
			}
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "New Category Failed", e);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}
}
