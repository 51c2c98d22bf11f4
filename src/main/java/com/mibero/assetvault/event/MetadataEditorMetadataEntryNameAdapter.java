/*
 * Forwards changes of the "MetadataEntryNames" property to the metadata editor, so its list of
 * entry names follows the model. The array is taken from the event's new value and handed over on
 * the display thread with asyncExec. Other property names are ignored, and any Throwable from the
 * editor is shown in an error dialog.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.dialog.MetadataEditor;
import com.mibero.assetvault.model.MetadataEntryName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MetadataEditorMetadataEntryNameAdapter implements PropertyChangeListener {
	private Shell myShell;
	private MetadataEditor myMetadataEditor;

	public MetadataEditorMetadataEntryNameAdapter(Shell shell, MetadataEditor metadataEditor) {
		this.myShell = shell;
		this.myMetadataEditor = metadataEditor;
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if ("MetadataEntryNames".equals(property)) {
			// Read and made final here so the deferred runnable sees this event's array.
			final MetadataEntryName[] metadataEntryNames = (MetadataEntryName[]) event.getNewValue();
			// execute in display thread
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// update list of entry names
						myMetadataEditor.metadataEntryNamesChanged(metadataEntryNames);
					} catch (Throwable e) {
						ErrorUtils.showError(myShell, "Metadata Update Failed", e);
					}
				}
			});
		}
	}
}
