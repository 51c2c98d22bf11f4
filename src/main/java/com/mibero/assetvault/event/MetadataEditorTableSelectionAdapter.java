/*
 * Passes the rows selected in a table of import objects to the metadata editor, so the editor
 * works on whatever set the user currently has selected.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.MetadataEditor;
import com.mibero.assetvault.model.IImportObject;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class MetadataEditorTableSelectionAdapter implements ISelectionChangedListener {
	private MetadataEditor myMetadataEditor;

	public MetadataEditorTableSelectionAdapter(MetadataEditor metadataEditor) {
		this.myMetadataEditor = metadataEditor;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// selection type is set to multiple selection
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();

		// objects in table always ImportObjects
		IImportObject[] selectedImportObjects = (IImportObject[]) selection.toList().toArray(
				new IImportObject[selection.size()]);

		// An empty selection yields a zero-length array, not null; an element that is not an
		// IImportObject would make toArray throw ArrayStoreException.
		myMetadataEditor.setImportObjects(selectedImportObjects);
	}
}
