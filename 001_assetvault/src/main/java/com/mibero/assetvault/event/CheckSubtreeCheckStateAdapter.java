package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Checks and unchecks children of ImportObjectTreeNodes when a
 * TreeNode is checked.
 */
public class CheckSubtreeCheckStateAdapter implements ICheckStateListener,
													  ITreeViewerListener {
    
	/** Shell to be used for this adapter. */
	private Shell myShell;
	
	/**
	 * Creates a new CheckSubtreeCheckStateAdapter.
	 * 
	 * @param _shell Shell to be used for this adapter
	 */
	public CheckSubtreeCheckStateAdapter (Shell _shell) {
		
		myShell = _shell;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged (CheckStateChangedEvent _event) {

		// get event source
		CheckboxTreeViewer treeViewer = (CheckboxTreeViewer)_event.getSource();
		
		try {
			ImportObjectTreeNode treeNode = 
				(ImportObjectTreeNode)_event.getElement();
			// Only uploadable objects store check state. For others, the click is not written to
			// the model and nothing is refreshed.
			boolean shouldUpload = _event.getChecked();
			IImportObject importObject = treeNode.getImportObject();
			if (importObject instanceof IUploadableImportObject) {
				((IUploadableImportObject)importObject).setShouldUpload(shouldUpload);
				// Re-reads the model for this node and its visible loaded subtree, so the
				// checkboxes show the model's state.
				refreshCheckedState(treeViewer, treeNode, false);
			}
			
		} catch (IOException e) {
			// IOException is shown in a dialog instead of reaching the viewer.
			ErrorUtils.showError(myShell, "Failed to Update Checked State", e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(org.eclipse.jface.viewers.TreeExpansionEvent)
	 */
	public void treeCollapsed (TreeExpansionEvent _event) {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(org.eclipse.jface.viewers.TreeExpansionEvent)
	 */
	public void treeExpanded (TreeExpansionEvent _event) {
		
		// get event source
		CheckboxTreeViewer treeViewer = (CheckboxTreeViewer)_event.getSource();
		
		try {
			ImportObjectTreeNode treeNode = 
				(ImportObjectTreeNode)_event.getElement();
			// Forced because the children just became visible and have no check state yet. The
			// recursion passes false, so only this first level is forced.
			refreshCheckedState(treeViewer, treeNode, true);
			
		} catch (IOException e) {
			ErrorUtils.showError(myShell, "Failed to Update Checked State", e);
		}
	}
	
	/**
	 * Refreshes the checked state for the specified ImportTreeNode.  
	 * 
	 * @param _treeViewer TreeViewer being updated
	 * @param _treeNode TreeNode to be refreshed
	 * @param _forceRefresh Whether to continue refreshing if the TreeNode 
	 * 	is not expanded/loaded
	 * @throws IOException if there is a communication error while checking for 
	 * 	uploadability
	 */
	public static void refreshCheckedState (CheckboxTreeViewer _treeViewer,
											ImportObjectTreeNode _treeNode,
											boolean _forceRefresh) 
		throws IOException {
		
		// get associated import object
		IImportObject importObject = _treeNode.getImportObject();
		
		// if uploadable, set whether we should be checked
		if (importObject instanceof IUploadableImportObject) {
			boolean shouldUpload = 
				((IUploadableImportObject)importObject).shouldUpload();
			// The checkbox always follows the model value, whatever the tree showed before.
			_treeViewer.setChecked(_treeNode, shouldUpload);
		}
		
		// if container, check state of all children of treenode, only go
		// as far as loaded children
		if (importObject instanceof IImportContainer) {
			IImportContainer importContainer = 
				(IImportContainer)importObject; 
			// Without force, descends only into containers that are expanded and loaded, so no
			// children are loaded here.
			if (_forceRefresh ||
				(_treeViewer.getExpandedState(_treeNode) && 
				importContainer.isLoaded())) {
				Iterator childrenTreeNodesIter = 
					_treeNode.getChildrenTreeNodes().iterator();
				while (childrenTreeNodesIter.hasNext()) {
					ImportObjectTreeNode childTreeNode = 
						(ImportObjectTreeNode)childrenTreeNodesIter.next();
					refreshCheckedState(_treeViewer, childTreeNode, false);
				}
			}
		}
	}
}
