/*
 * Rebuilds the local checkbox tree when the model publishes a new "LocalImportTreeNodes" root. The
 * new root becomes the viewer's input and the tree is refreshed, both on the display thread
 * through asyncExec. Any Throwable there is shown in an error dialog on the shell, so it is not
 * lost on the UI thread.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LocalTreeChangedRefresher extends TreeRefresher implements PropertyChangeListener {
	private Shell myShell;

	public LocalTreeChangedRefresher(Shell shell, TreeViewer treeViewer) {
		super(shell, treeViewer);
		this.myShell = shell;
	}

	public void propertyChange(PropertyChangeEvent event) {
		if ("LocalImportTreeNodes".equals(event.getPropertyName())) {
			// Captured as final before posting, so the deferred runnable uses this event's root.
			final ImportObjectTreeNode rootTreeNode = (ImportObjectTreeNode) event.getNewValue();
			// execute in display thread
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						getTreeViewer().setInput(rootTreeNode);
						refreshTree();
					} catch (Throwable e) {
						ErrorUtils.showError(myShell, "Failed to refresh local tree.", e);
					}
				}
			});
		}
	}

	@Override
	protected void _refreshTree() throws IOException {
		CheckboxTreeViewer tree = (CheckboxTreeViewer) getTreeViewer();
		// Passing true makes the root's children be visited even when the root is not expanded, so
		// after a new input their check marks follow the model's upload flags; deeper nodes are
		// visited only if expanded and loaded.
		CheckSubtreeCheckStateAdapter.refreshCheckedState(tree, (ImportObjectTreeNode) tree.getInput(),
				true /* change node's children if they're being made visible */);
	}

}
