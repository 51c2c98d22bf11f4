package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Refreshes the tree whenever the remote tree is changed.
 */
public class RemoteTreeChangedRefresher extends TreeRefresher implements PropertyChangeListener {
    
	private Shell myShell;
	
    /**
     * Instantiate the remote tree changed refresher with the specified shell and tree viewer
     * @param _shell the dialog shell or window used when reporting errors
     * @param _treeViewer the tree viewer to do the refresh on
     */
	public RemoteTreeChangedRefresher(Shell _shell, TreeViewer _treeViewer) {
		super(_shell,_treeViewer);
		// The base class keeps its shell private, so a copy is held here for error reporting.
		myShell = _shell;
	}

    /**
     * Refresh the tree with the new tree nodes (specified in the event)
     * @param _evt the event which contains the new tree nodes
     */
	public void propertyChange(final PropertyChangeEvent _evt) {
		// Other property names are ignored.
		if("RemoteImportTreeNodes".equals(_evt.getPropertyName())) {
			// The event may fire off the UI thread, so the viewer is only touched on the display
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
			    	try {
						ImportObjectTreeNode rootTreeNode = (ImportObjectTreeNode)_evt.getNewValue();
						// The new root is set as input first, because refreshTree reads the input
						// back when it runs.
						getTreeViewer().setInput(rootTreeNode);
						refreshTree();
			    	}
					catch(Throwable t) {
						ErrorUtils.showError(myShell,"Failed to refresh remote tree.",t);
					}
				}
			});
		}
	}

	/**
	 * The remote tree has no further cache to refresh after the tree itself.
	 */
	protected void _refreshTree() {
		// Do nothing
	}

}
