package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.PreviewPanel;
import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Handles change events when a tree node is selected. Sets the Preview panel source if the 
 * tree node is an asset.
 * 
 * @see PreviewPanel
 */
public class PreviewPanelTreeNodeSelectionAdapter implements ISelectionChangedListener {

	private PreviewPanel myPreviewPanel;
	
    /**
     * Instantiate the tree node selection listener with the associated preview panel
     * @param _previewPanel the preview panel
     */
	public PreviewPanelTreeNodeSelectionAdapter(PreviewPanel _previewPanel) {
		myPreviewPanel = _previewPanel;
	}

    /**
     * Sets the Preview panel source if the tree node is an asset. 
     * @param _event the event
     */
	public void selectionChanged(SelectionChangedEvent _event) {
		 IStructuredSelection selection = (IStructuredSelection)_event.getSelection();
		 // Every selected element must be an ImportObjectTreeNode, or toArray throws
		 // ArrayStoreException.
		 ImportObjectTreeNode[] selectedTreeNodes = (ImportObjectTreeNode[])selection.toList().toArray(new ImportObjectTreeNode[selection.size()]);
		 
		 IImportAsset importAsset = null;
		 // Only a single selection can preview; empty and multiple selections leave importAsset
		 // null.
		 if(selectedTreeNodes.length == 1) {
			 IImportObject importObj = selectedTreeNodes[0].getImportObject();
			 if(importObj instanceof IImportAsset) {
				 importAsset = (IImportAsset)importObj;
			 }
		 }
		
		 if(importAsset != null) {
			 myPreviewPanel.setImagePath(importAsset.getLocation());
		 }
		 else {
			 // Containers, empty selections and multiple selections all pass null to the panel.
			 myPreviewPanel.setImagePath(null);
		 }
	}

}
