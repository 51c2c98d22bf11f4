/*
 * Previews the selected import object in the preview panel. Only when exactly one object is
 * selected and it is an IImportAsset is its location passed as the image path; in every other case
 * the path is set to null.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.PreviewPanel;
import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportObject;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class PreviewPanelSelectionAdapter implements ISelectionChangedListener {
	private PreviewPanel myPreviewPanel;

	public PreviewPanelSelectionAdapter(PreviewPanel previewPanel) {
		this.myPreviewPanel = previewPanel;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		// selection type is set to multiple selection
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();

		// objects in table always ImportObjects
		IImportObject[] selectedImportObjects = (IImportObject[]) selection.toList().toArray(
				new IImportObject[selection.size()]);

		IImportAsset selectedImportAsset = null;
		// Example: selecting two assets, or one object that is not an asset, leaves
		// selectedImportAsset null, so the panel receives a null path.
		if (selectedImportObjects.length == 1) {
			IImportObject object = selectedImportObjects[0];
			if (object instanceof IImportAsset)
				selectedImportAsset = (IImportAsset) object;
		}

		if (selectedImportAsset != null) {
			myPreviewPanel.setImagePath(selectedImportAsset.getLocation());
		} else {
			myPreviewPanel.setImagePath(null);
		}
	}
}
