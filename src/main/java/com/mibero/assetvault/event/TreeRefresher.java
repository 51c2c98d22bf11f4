/*
 * Reloads the model behind a JFace tree viewer on the SWT UI thread. refreshTree queues the work
 * with Display.asyncExec, so it returns at once. The queued work refreshes the viewer's root node
 * and then runs the subclass hook _refreshTree. Any Throwable from either step is shown in an
 * error dialog on the shell.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class TreeRefresher {
	private Shell myShell;
	private TreeViewer myTreeViewer;
	
	public TreeRefresher(Shell shell, TreeViewer treeViewer) {
		myShell = shell;
		myTreeViewer = treeViewer;
	}
	public TreeViewer getTreeViewer() {
		return myTreeViewer;
	}
	
	public void refreshTree() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// The viewer's input must be an ImportObjectTreeNode; any other input fails
					// the cast and ends in the error dialog.
					ImportObjectTreeNode categoryRoot = (ImportObjectTreeNode)myTreeViewer.getInput();
					ImportObjectUtils.refreshTreeNode(categoryRoot, myTreeViewer, true);
					_refreshTree();
				}
				catch (Throwable t) {
					ErrorUtils.showError(myShell, "Refresh Failed", t);
				}
			}
		});
	}
	
	protected abstract void _refreshTree() throws IOException;
}
