package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.MetadataEditor;
import com.mibero.assetvault.model.IImportObject;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Updates the MetadataEditor's selected ImportObjects when there is a 
 * selection change in the upload preview table.
 */
public class MetadataEditorTableSelectionAdapter 
	implements ISelectionChangedListener {
	
	/* MetadataEditor for this adapter. */
	private MetadataEditor myMetadataEditor;
	
	public MetadataEditorTableSelectionAdapter (MetadataEditor _editor) {
			
		myMetadataEditor = _editor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged (SelectionChangedEvent _event) {

		IStructuredSelection selection = 
			(IStructuredSelection)_event.getSelection();
		// Every selected element must be an IImportObject, or toArray throws ArrayStoreException.
		// An empty selection passes an empty array.
		IImportObject[] importObjects = (IImportObject[])selection.toList()
			.toArray(new IImportObject[selection.size()]);
		myMetadataEditor.setImportObjects(importObjects);
	}
}
