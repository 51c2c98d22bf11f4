/*
 * Feeds the metadata editor the import objects behind the nodes selected in a tree viewer. On each
 * selection change it unwraps every selected node to its IImportObject and replaces the editor's
 * objects in one setImportObjects call.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.MetadataEditor;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Updates the MetadataEditor's selected ImportObjects when there is a 
 * selection change in the source upload preview tree.
 */
public class MetadataEditorTreeNodeSelectionAdapter 
	implements ISelectionChangedListener {
    
    // MetadataEditor for this adapter. 
    private MetadataEditor myMetadataEditor;
    
    public MetadataEditorTreeNodeSelectionAdapter (MetadataEditor _editor) {
            
        myMetadataEditor = _editor;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged (SelectionChangedEvent _event) {

        IStructuredSelection selection = 
            (IStructuredSelection)_event.getSelection();
        // Every selected element must be an ImportObjectTreeNode, or toArray throws
        // ArrayStoreException.
        ImportObjectTreeNode[] selectedTreeNodes = 
            (ImportObjectTreeNode[])selection.toList().toArray(new ImportObjectTreeNode[selection.size()]);
        IImportObject[] importObjects =
            new IImportObject[selectedTreeNodes.length];
        for (int i=0; i<selectedTreeNodes.length; i++) {
            // The objects keep the order of the selection. An empty selection sends an empty array
            // rather than null.
            importObjects[i] = selectedTreeNodes[i].getImportObject();
        }
        myMetadataEditor.setImportObjects(importObjects);
    }
}
