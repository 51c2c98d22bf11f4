/*
 * Copies the state of a toggle button into the model's delete-after-upload flag whenever the
 * button is selected.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.model.AssetVaultImportModel;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class DeleteAfterUploadAdapter implements SelectionListener {
	private AssetVaultImportModel myModel;

	public DeleteAfterUploadAdapter(AssetVaultImportModel model) {
		this.myModel = model;
	}

	public void widgetSelected(SelectionEvent event) {
		boolean selected = ((Button) event.getSource()).getSelection();
		myModel.setDeleteAfterUpload(selected);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		// Default selection is handled like a normal one, so both events read the button's current
		// state.
		widgetSelected(event);
	}
}
