/*
 * Tree counterpart of the table selection adapter: the selected tree nodes are unwrapped to the
 * import objects they hold, and that array is given to the metadata editor.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.MetadataEditor;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class MetadataEditorTreeNodeSelectionAdapter implements ISelectionChangedListener {
	private MetadataEditor myMetadataEditor;

	public MetadataEditorTreeNodeSelectionAdapter(MetadataEditor metadataEditor) {
		this.myMetadataEditor = metadataEditor;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// selection type is set to multiple selection
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();

		// objects in tree always ImportObjectTreeNodes
		ImportObjectTreeNode[] selectedTreeNodes = (ImportObjectTreeNode[]) selection.toList().toArray(
				new ImportObjectTreeNode[selection.size()]);

		// Each node is replaced by its wrapped import object, keeping the selection's order; with
		// nothing selected the editor gets a zero-length array.
		IImportObject[] selectedImportObjects = new IImportObject[selectedTreeNodes.length];
		for (int i = 0; i < selectedTreeNodes.length; i++) {
			selectedImportObjects[i] = selectedTreeNodes[i].getImportObject();
		}

		myMetadataEditor.setImportObjects(selectedImportObjects);
	}
}
