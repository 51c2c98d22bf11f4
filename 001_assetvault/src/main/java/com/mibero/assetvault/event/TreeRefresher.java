package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Defines the behavior for refreshing a tree. It will refresh the entire tree and potentially fire 
 * off the refreshing of a cache.
 */
public abstract class TreeRefresher {

    private Shell myShell;
	private TreeViewer myTreeViewer;

    /**
     * Instantiate a tree refresher with the specified shell and tree viewer
     * @param _shell the dialog shell or window used when reporting errors
     * @param _treeViewer the tree viewer to do the refresh on
     */
	public TreeRefresher(Shell _shell, TreeViewer _treeViewer) {
        myShell = _shell;
		myTreeViewer = _treeViewer;
	}

    /**
     * The tree viewer which the tree refresher refreshes
     * @return the tree viewer to refresh
     */
	public TreeViewer getTreeViewer() {
		return myTreeViewer;
	}
	
    /**
     * Initiate the asynchronous refreshing of the tree on the display thread
     */
	public void refreshTree() {
        // Callable from any thread; the work runs later on the display thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                try {
                    // The viewer input must be an ImportObjectTreeNode.
                    ImportObjectTreeNode rootTreeNode = (ImportObjectTreeNode)myTreeViewer.getInput();
                    ImportObjectUtils.refreshTreeNode(rootTreeNode,myTreeViewer,true);
                    // The subclass hook runs only after the tree refresh succeeds.
                    _refreshTree();
                }
                catch(Throwable t) {
                    // Any failure, including the hook's IOException, is shown to the user and not
                    // passed to the display loop.
                    ErrorUtils.showError(myShell,"Refresh Failed",t);
                }
            }
        });
	}

    /**
     * Implemented by subclasses to refresh the cache
     * @throws IOException when an I/O operation fails implementing a refresh
     */
	protected abstract void _refreshTree() throws IOException;
}
