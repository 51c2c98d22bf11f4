/*
 * Static helpers link import objects to the tree viewers that show them. They provide an upload
 * test, a refresh that reaches every tree node wrapping one object, and conversion of a viewer
 * selection into a node array.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.event.CheckSubtreeCheckStateAdapter;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class ImportObjectUtils {
	/**
	 * Objects that are not uploadable always count as to be uploaded; only uploadable ones can opt
	 * out.
	 */
	public static boolean shouldUpload(IImportObject obj) {
		return !(obj instanceof IUploadableImportObject)
				|| ((IUploadableImportObject) obj).shouldUpload();
	}

	public static void refreshTreeNode(ImportObjectTreeNode node,
			TreeViewer viewer, boolean refreshChildren) throws IOException {
		refreshTreeNode(node.getImportObject(), viewer, refreshChildren);
	}

	public static void refreshTreeNode(IImportObject obj, TreeViewer viewer,
			boolean refreshChildren) throws IOException {
		// One import object can appear as several tree nodes, so every node is refreshed. For
		// checkbox trees, each node's check state is recomputed after the viewer refresh.
		Iterator nodes = obj.getImportObjectTreeNodes().iterator();
		while (nodes.hasNext()) {
			ImportObjectTreeNode node = (ImportObjectTreeNode) nodes.next();

			if (refreshChildren) {
				node.importObjectChildrenChanged();
			}

			viewer.refresh(node);
			if (viewer instanceof CheckboxTreeViewer) {
				CheckSubtreeCheckStateAdapter.refreshCheckedState(
						(CheckboxTreeViewer) viewer, node, refreshChildren);
			}
		}
	}

	// Returns null if checkForEditable is set and any selected node is not editable.
	public static ImportObjectTreeNode[] getSelectedTreeNodes(
			IStructuredSelection selection, boolean checkForEditable) {
		// Every selected element must be an ImportObjectTreeNode, or the typed array store fails.
		ImportObjectTreeNode[] selections = (ImportObjectTreeNode[]) selection
				.toList().toArray(new ImportObjectTreeNode[selection.size()]);

		boolean success = true;

		if (checkForEditable) {
			for (int i = 0; success && i < selections.length; i++) {
				success = selections[i].getImportObject().isEditable();
			}
		}

		if (!success) {
			selections = null;
		}

		return selections;
	}
}
