/*
 * Supplies drags from a tree viewer by taking the selected tree nodes at drag start, handing them
 * over as the drag data, and clearing them when the drag ends.
 */
package com.mibero.assetvault.dnd;

import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class ImportDragSourceListener implements DragSourceListener {

	private TreeViewer myTreeViewer;
	private ImportObjectTreeNode[] myTreeNodes;

	public ImportDragSourceListener(TreeViewer inTreeViewer) {
		myTreeViewer = inTreeViewer;
	}

	public void dragStart(DragSourceEvent inEvent) {
		IStructuredSelection selection = (IStructuredSelection) myTreeViewer
				.getSelection();
		// An empty selection leaves myTreeNodes as dragFinished left it, null, so the drag is
		// refused below; a null result from the helper also refuses it.
		if (selection.size() > 0) {
			myTreeNodes = ImportObjectUtils.getSelectedTreeNodes(selection, true);
		}
		if (myTreeNodes == null) {
			inEvent.doit = false;
		}
	}

	public void dragSetData(DragSourceEvent inEvent) {
		inEvent.data = myTreeNodes;
	}

	public void dragFinished(DragSourceEvent inEvent) {
		// Cleared so the next drag cannot reuse the nodes of this one.
		myTreeNodes = null;
	}
}
