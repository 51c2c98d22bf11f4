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

/**
 * PropertyChangeListener that refreshes the TreeViewer on events.
 */
public class LocalTreeChangedRefresher extends TreeRefresher 
									   implements PropertyChangeListener {

	/** Shell to be used for this adapter. */
	private Shell myShell;

	/**
	 * Creates a new LocalTreeChangedRefresher.
	 * 
	 * @param _shell Shell to be used for this adapter
	 * @param _treeViewer TreeViewer to be refreshed
	 */
	public LocalTreeChangedRefresher (Shell _shell, TreeViewer _treeViewer) {
		
		super(_shell, _treeViewer);
		
		myShell = _shell;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange (PropertyChangeEvent _evt) {

	    if ("LocalImportTreeNodes".equals(_evt.getPropertyName())) {

		    // The new root is captured on the firing thread; the runnable uses this value even if
		    // the root changes again.
		    final ImportObjectTreeNode rootTreeNode = 
				(ImportObjectTreeNode)_evt.getNewValue();

			// run on SWT UI thread
			Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						try {
						    // must set root tree node if the root changes
							getTreeViewer().setInput(rootTreeNode); 
							
							refreshTree();
						} catch (Throwable t) {
							ErrorUtils.showError(myShell, 
							    "Failed to refresh local tree.", t);
						}
					}
				});
		}
	}
	
	/**
	 * Refreshes the tree.
	 * 
	 * @throws IOException if there is an error communicating with remote server
	 */
	protected void _refreshTree () throws IOException {

		// The viewer must be a CheckboxTreeViewer or this cast fails.
		CheckboxTreeViewer treeViewer = 
			(CheckboxTreeViewer)getTreeViewer();
		ImportObjectTreeNode rootNode = 
			(ImportObjectTreeNode)treeViewer.getInput();
		// Forced, so the root's children get check state even when the root is not expanded.
		// Deeper levels update only when expanded and loaded.
		CheckSubtreeCheckStateAdapter.refreshCheckedState(treeViewer, 
			rootNode, true);
	}
}
