/*
 * Lets the selected nodes of an import tree viewer be dragged elsewhere. dragStart stores the
 * selected nodes in myTreeNodes, dragSetData hands that same array over as the drag data, and
 * dragFinished clears it. The three callbacks share that one field and rely on being called in
 * that order.
 */
package com.mibero.assetvault.dnd;

import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * DragSourceListener for assets dragged FROM the Asset Vault Importer 
 * panels.
 */
public class ImportDragSourceListener implements DragSourceListener {

    private TreeViewer myTreeViewer;
    private ImportObjectTreeNode[] myTreeNodes;
    
    public ImportDragSourceListener (TreeViewer _treeViewer) {
        
        myTreeViewer = _treeViewer;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragStart (DragSourceEvent _event) {
        
        IStructuredSelection selection = 
            (IStructuredSelection)myTreeViewer.getSelection();
        if (selection.size() > 0) {
            // An empty selection skips this call and leaves myTreeNodes as it is, which is
            // normally null after dragFinished, so the check below then cancels the drag.
            myTreeNodes = ImportObjectUtils.getSelectedTreeNodes(selection, true);
        }
        if (myTreeNodes == null) {
            // Setting doit to false cancels the drag when no nodes were collected, so dragSetData
            // is never asked for data.
            _event.doit = false;
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragSetData (DragSourceEvent _event) {
        
        _event.data = myTreeNodes;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragFinished (DragSourceEvent _event) {
        
        // Clearing the array makes the next dragStart cancel unless it finds a fresh selection.
        myTreeNodes = null;
    }
}
