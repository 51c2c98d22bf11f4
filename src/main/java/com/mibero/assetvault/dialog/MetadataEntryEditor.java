/*
 * Shows one metadata entry as a label, a text field and a check box in a grid composite, and keeps
 * the text in step with either the entry's default value or the metadata of the current import
 * objects. setImportObjects fills the text from the objects: a value they all share is shown,
 * while a container or differing values give an empty field. Edits are written back when the field
 * loses focus. The check box switches the entry into default mode, which stores the text as the
 * entry's default value and locks the field. myValue holds the last value shown or written, so
 * text that has not changed causes no writes.
 */
package com.mibero.assetvault.dialog;

import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.MetadataEntryName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MetadataEntryEditor implements FocusListener, SelectionListener {

	private Label myNameLabel;
	private Text myValueEditor;
	private Button myDefaultButton;
	private MetadataEntryName myMetadataEntryName;
	private IImportObject[] myImportObjects;
	/**
	 * Last value shown for or written to the objects; setValue compares against it so an unchanged
	 * text writes nothing.
	 */
	private String myValue;

	public MetadataEntryEditor(Composite inComposite,
			MetadataEntryName inMetadataEntryName) {
		myMetadataEntryName = inMetadataEntryName;

		// The widgets are created as label, text field, check box, and that order sets their
		// positions in the parent's grid.
		myNameLabel = new Label(inComposite, SWT.RIGHT);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		myNameLabel.setLayoutData(data);
		myNameLabel.setText(inMetadataEntryName.getName());

		myValueEditor = new Text(inComposite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.minimumWidth = 100;
		myValueEditor.setLayoutData(data);
		myValueEditor.addFocusListener(this);

		myDefaultButton = new Button(inComposite, SWT.CHECK);
		myDefaultButton.addSelectionListener(this);
		data = new GridData();
		myDefaultButton.setLayoutData(data);
		
		// Each new editor resets the entry's default value to an empty string, whatever it held
		// before.
		myMetadataEntryName.setDefaultValue("");
	}

	/**
	 * The flag on the entry is changed first, so the setValue call below already sees default mode
	 * turned off.
	 */
	public void setDefault(boolean inDefault) {
		myMetadataEntryName.setDefault(inDefault);
		if (inDefault) {
			myMetadataEntryName.setDefaultValue(myValueEditor.getText());
			myValueEditor.setEnabled(false);
		} else {
			// With default mode off, setValue can push the text to the assets, or into the default
			// value when there are no objects. The field is then reset to myValue, which setValue
			// updates only when it wrote.
			setValue(myValueEditor.getText());
			if (myValue == null) {
				myValueEditor.setText("");
			} else {
				myValueEditor.setText(myValue);
			}

			myValueEditor.setEnabled(true);
		}
	}

	public void dispose() {
		myNameLabel.dispose();
		myValueEditor.removeFocusListener(this);
		myValueEditor.dispose();
		myDefaultButton.removeSelectionListener(this);
		myDefaultButton.dispose();
	}

	public void setEnabled(boolean inEnabled) {
	}

	public void setImportObjects(IImportObject[] inImportObjects) {
		myImportObjects = inImportObjects;
		importObjectsChanged();
	}

	public IImportObject[] getImportObjects() {
		return myImportObjects;
	}

	/**
	 * Trace: assets with "a" and "a" keep first true and show "a". Assets with "a" and "b" clear
	 * first at index 1, which shows "" and stops the scan. A missing value (null) and "" count as
	 * equal, because value is never null after the first pass.
	 */
	protected void importObjectsChanged() {
		if (myImportObjects.length > 0) {
			String value = "";
			boolean first = true;
			// The loop ends as soon as first turns false, so only the first mismatch or container
			// is examined.
			for (int i = 0; first && i < myImportObjects.length; i++) {
				IImportObject importObject = myImportObjects[i];
				// Any container among the objects gives an empty field.
				if (importObject instanceof IImportContainer) {
					value = "";
					first = false;
				} else if (importObject instanceof IImportAsset) {
					String newValue = ((IImportAsset)importObject).getMetadata(myMetadataEntryName);
					if (i > 0) {
						if (newValue == null) {
							if (value != null && !value.equals("")) {
								first = false;
							}
						} else {
							if (!newValue.equals(value)
									&& (!newValue.equals("") || value != null)) {
								first = false;
							}
						}
					}
					value = newValue;
				}

				if (first) {
					if (value == null) {
						value = "";
					}
				} else {
					value = "";
				}

				// In default mode the field keeps showing the default text, and only myValue
				// follows the objects.
				if(!myMetadataEntryName.isDefault()) {
					myValueEditor.setText(value);
				}
				myValue = value;
			}
		} else {
			// With no objects the field shows the entry's default value, or empty text when that
			// is null.
			if(myMetadataEntryName.getDefaultValue() == null) {
				myValueEditor.setText("");
			} else {
				myValueEditor.setText(myMetadataEntryName.getDefaultValue());
			}
		}
	}

	/**
	 * A null or empty object array means edits go to the entry's default value instead of to
	 * assets.
	 */
	protected boolean isEditingDefaultValue() {
		return myImportObjects == null || myImportObjects.length == 0;
	}

	protected void valueChanged() {
		setValue(myValueEditor.getText());
	}

	/**
	 * Three cases: with no objects the default value is set, in default mode nothing is written,
	 * and otherwise each asset (containers are skipped) gets the value when it differs from
	 * myValue.
	 */
	protected void setValue(String inValue) {
		if (isEditingDefaultValue()) {
			myMetadataEntryName.setDefaultValue(inValue);
		} else if (!myMetadataEntryName.isDefault()) {
			if (!inValue.equals(myValue)) {
				for (int i = 0; i < myImportObjects.length; i++) {
					IImportObject importObject = myImportObjects[i];
					if (importObject instanceof IImportAsset) {
						((IImportAsset)importObject).setMetadata(myMetadataEntryName, inValue);
					}
				}
				myValue = inValue;
			}
		}
	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Edits are committed only when focus leaves the field, not on each keystroke.
	 */
	public void focusLost(FocusEvent e) {
		valueChanged();
	}

	/**
	 * Both selection callbacks apply the check box's current state through setDefault.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		setDefault(myDefaultButton.getSelection());
	}

	public void widgetSelected(SelectionEvent e) {
		setDefault(myDefaultButton.getSelection());
	}
}
