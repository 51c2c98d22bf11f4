/*
 * Reloads import objects from their source and then redraws their tree nodes. With no selection,
 * the whole tree is reloaded from the viewer's input node; otherwise, each selected node is
 * reloaded. The static refreshAll and refresh methods do the actual work.
 * RefreshRemoteCategoriesAction also calls refreshAll, so they are usable without an action
 * instance. An IOException is shown to the user only when the action itself is run.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle a request to refresh the current local or remote category tree
 * representation.
 * 
 * 
 */
public class RefreshAction extends Action implements SelectionListener {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Tree view we are going to refresh.
	 */
	private TreeViewer myTreeViewer;

	/**
	 * Create a new instance of the RefreshAction.
	 * 
	 * @param theShell
	 *            Current shell.
	 * @param theTreeViewer
	 *            Tree view we are going to refresh.
	 */
	public RefreshAction(Shell theShell, TreeViewer theTreeViewer) {
		super("Refresh");
		myShell = theShell;
		myTreeViewer = theTreeViewer;
	}

	public void run() {
		try {
			IStructuredSelection selectedTreeNodeStructuredSelection = (IStructuredSelection) myTreeViewer
					.getSelection();
			// An empty selection means the whole tree is refreshed.
			if (selectedTreeNodeStructuredSelection.isEmpty()) {
				refreshAll(myTreeViewer);
			} else {
				Object[] selectedTreeNodeObjects = selectedTreeNodeStructuredSelection.toArray();
				ImportObjectTreeNode[] selectedTreeNodes = new ImportObjectTreeNode[selectedTreeNodeObjects.length];
				// Copying into a typed array fails with ArrayStoreException if any selected
				// element is not an ImportObjectTreeNode.
				System.arraycopy(selectedTreeNodeObjects, 0, selectedTreeNodes, 0, selectedTreeNodeObjects.length);
				refresh(myTreeViewer, selectedTreeNodes);
			}
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Refresh Failed", e);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}

	/**
	 * A null viewer input makes this a no-op. Locking on the root node keeps two refreshAll calls
	 * on the same tree from interleaving their reload and redraw.
	 */
	public static void refreshAll(TreeViewer treeViewer) throws IOException {
		ImportObjectTreeNode topTreeNode = (ImportObjectTreeNode) treeViewer.getInput();
		if (topTreeNode != null) {
			synchronized (topTreeNode) {
				// The model is reloaded before the view is redrawn, so the tree shows the fresh
				// data.
				topTreeNode.getImportObject().refresh();
				ImportObjectUtils.refreshTreeNode(topTreeNode, treeViewer, true);
			}
		}
	}

	/**
	 * Nodes are handled in array order. An IOException on one node stops the loop, and the nodes
	 * already handled stay refreshed. This overload of refreshTreeNode is passed the import object
	 * rather than the tree node.
	 */
	public static void refresh(TreeViewer treeViewer, ImportObjectTreeNode[] selectedTreeNodes) throws IOException {
		for (int i = 0; i < selectedTreeNodes.length; i++) {
			IImportObject importObject = selectedTreeNodes[i].getImportObject();
			importObject.refresh();
			ImportObjectUtils.refreshTreeNode(importObject, treeViewer, true);
		}
	}
}
