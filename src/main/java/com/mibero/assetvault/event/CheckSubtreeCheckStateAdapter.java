package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps the viewer's checkboxes in line with each node's upload flag, both when the user toggles a
 * box and when a node is expanded.
 */
public class CheckSubtreeCheckStateAdapter implements ICheckStateListener, ITreeViewerListener {
	private Shell myShell;

	public CheckSubtreeCheckStateAdapter(Shell shell) {
		myShell = shell;
	}

	public void checkStateChanged(CheckStateChangedEvent event) {
		CheckboxTreeViewer tree = (CheckboxTreeViewer) event.getSource();
		try {
			// Nodes whose import object is not uploadable are ignored: checking them changes
			// neither the model nor the subtree.
			ImportObjectTreeNode treeNode = (ImportObjectTreeNode) event.getElement();
			boolean checked = event.getChecked();
			IImportObject importObject = treeNode.getImportObject();
			// update the model
			if (importObject instanceof IUploadableImportObject) {
				((IUploadableImportObject) importObject).setShouldUpload(checked);
				// refresh the checked/gray state of this tree's subtree
				// but don't disturb the user's expand/shrink selection
				refreshCheckedState(tree, treeNode, false /* only change node's children if it was expanded */);
			}
		} catch (IOException e) {
			// The flag may already be set when the refresh fails; nothing is rolled back, the
			// error is only shown.
			ErrorUtils.showError(myShell, "Failed to Update Checked State", e);
		}
	}

	public void treeCollapsed(TreeExpansionEvent event) {
	}

	public void treeExpanded(TreeExpansionEvent event) {
		CheckboxTreeViewer tree = (CheckboxTreeViewer) event.getSource();
		// whenever a node is expanded in the local file view, its subtree
		// should refresh to ensure it accurately represents the model
		try {
			refreshCheckedState(tree, (ImportObjectTreeNode) event.getElement(), true /*
																						 * change node's children if they're
																						 * being made visible
																						 */);
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Failed to Update Checked State", e);
		}
	}

	/**
	 * Copies the model's upload flag to the checkbox of treeNode, then recurses into children.
	 * Children are visited only if displayingNode is true or the node is expanded and its
	 * container already loaded, so collapsed or unloaded containers are skipped.
	 */
	public static void refreshCheckedState(CheckboxTreeViewer tree, ImportObjectTreeNode treeNode, boolean displayingNode)
			throws IOException {

		IImportObject importObject = treeNode.getImportObject();

		if (importObject instanceof IUploadableImportObject) {
			// change checked/unchecked based on model
			tree.setChecked(treeNode, ((IUploadableImportObject) importObject).shouldUpload());
		}
		if (importObject instanceof IImportContainer) {
			IImportContainer importContainer = (IImportContainer) importObject;
			// if the tree is visible, and the importContainer is visible...
			if (displayingNode || (tree.getExpandedState(treeNode) && importContainer.isLoaded()))
				// update subtree
				for (ImportObjectTreeNode childTreeNode : (List<ImportObjectTreeNode>) treeNode.getChildrenTreeNodes()) {
					// Passing false means grandchildren are refreshed only below expanded, loaded
					// containers.
					refreshCheckedState(tree, childTreeNode, false);
				}
		}
	}
}
