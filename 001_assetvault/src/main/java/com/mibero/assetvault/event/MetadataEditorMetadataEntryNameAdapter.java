package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.dialog.MetadataEditor;
import com.mibero.assetvault.model.MetadataEntryName;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Updates the MetadataEditor when there is a change in the MetadataEntryNames
 * of the model.
 */
public class MetadataEditorMetadataEntryNameAdapter 
	implements PropertyChangeListener {

	/* Shell to be used for this adapter. */
	private Shell myShell;
	
	/* MetadataEditor for this adapter. */
	private MetadataEditor myMetadataEditor;
	
	public MetadataEditorMetadataEntryNameAdapter (Shell _shell,
												   MetadataEditor _metadataEditor) {
		
		myShell = _shell;
		myMetadataEditor = _metadataEditor;
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange (PropertyChangeEvent _event) {

		// Other property names are ignored.
		if ("MetadataEntryNames".equals(_event.getPropertyName())) {

            // Captured before asyncExec; the editor receives this array, not a later one.
            final MetadataEntryName[] metadataEntryNames = 
				(MetadataEntryName[])_event.getNewValue();
			
			// run on SWT Display thread
			Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						try {
							// Runs on the display thread because the editor updates widgets; any
							// throwable becomes a dialog.
							myMetadataEditor.metadataEntryNamesChanged(metadataEntryNames);
						} catch (Throwable t) {
							ErrorUtils.showError(myShell, "Metadata Update Failed", t);
						}
					}
				});
			
		}
	}
}
