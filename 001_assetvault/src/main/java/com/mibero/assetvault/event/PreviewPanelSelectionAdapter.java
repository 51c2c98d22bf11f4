/*
 * Shows a preview image only when the selection is exactly one asset. On each selection change it
 * picks the single IImportAsset, if there is one, and passes its location to the preview panel;
 * otherwise it passes null.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.PreviewPanel;
import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportObject;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Updates the PreviewPanel's selected ImportObject when there is a 
 * selection change in one of the TreeViewers.
 */
public class PreviewPanelSelectionAdapter implements ISelectionChangedListener {
    
    /* PreviewPanel for this adapter. */
    private PreviewPanel myPreviewPanel;
    
    public PreviewPanelSelectionAdapter (PreviewPanel _previewPanel) {
        
        myPreviewPanel = _previewPanel;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged (SelectionChangedEvent _event) {

        IStructuredSelection selection = 
            (IStructuredSelection)_event.getSelection();
        // All selected elements must be IImportObject instances, or toArray throws
        // ArrayStoreException.
        IImportObject[] selectedImportObjects =  
            (IImportObject[])selection.toList().toArray(new IImportObject[selection.size()]);
        
        IImportAsset importAsset = null;
        // A selection of two or more items, or of one item that is not an IImportAsset, leaves
        // importAsset null.
        if (selectedImportObjects.length == 1) {
        	IImportObject importObj = selectedImportObjects[0];
	        if (importObj instanceof IImportAsset) {
	            importAsset = (IImportAsset)importObj;
	        }
	    }
        
        // only update preview with exactly one asset selected
        if (importAsset != null) {
        	myPreviewPanel.setImagePath(importAsset.getLocation());
        } else {
        	// Passing null here covers empty, multiple and non-asset selections alike.
        	myPreviewPanel.setImagePath(null);
        }
    }
}
