/*
 * Copies a toggle button's state into the model's delete-after-upload setting. Every selection
 * event, plain or default, reads the button and passes its selected flag to setDeleteAfterUpload.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.model.AssetVaultImportModel;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the delete after upload property of the model when the button is
 * toggled.
 */
public class DeleteAfterUploadAdapter implements SelectionListener {
    
    private AssetVaultImportModel myModel;
    
    public DeleteAfterUploadAdapter (AssetVaultImportModel _model) {
        
        myModel = _model;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected (SelectionEvent _event) {
        
        // Default selection is handled the same as a normal click, so both paths update the model.
        widgetSelected(_event);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected (SelectionEvent _event) {
        
        // The event source must be a Button. The listener reads the button's current state rather
        // than flipping a stored value, so the model follows the button.
        boolean selected = ((Button)_event.getSource()).getSelection();
        myModel.setDeleteAfterUpload(selected);
    }
}
