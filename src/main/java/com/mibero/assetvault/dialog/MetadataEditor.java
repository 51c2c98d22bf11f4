/*
 * Composite that holds one MetadataEntryEditor per metadata entry name in a three-column grid. It
 * keeps the current import objects so that editors rebuilt after a name change receive the same
 * selection. Entry-name changes replace every editor, and selection and enable calls are passed on
 * to each existing editor.
 */
package com.mibero.assetvault.dialog;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.MetadataEntryName;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite that holds a set of metadata editor fields and determines what
 * metadata fields are shown and the values of those fields.
 */
public class MetadataEditor extends Composite {

	private Composite myMetadataGroup;

	/**
	 * Starts as an empty array rather than null, so editors created before any selection still
	 * receive a valid array.
	 */
	private IImportObject[] myImportObjects = new IImportObject[0];

	private List<MetadataEntryEditor> myMetadataEntryEditors;

	public MetadataEditor(Composite parent) {
		super(parent, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);

		GridLayout mainLayout = new GridLayout(1, false);
		setLayout(mainLayout);

		Composite metadataGroup = new Composite(this, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.verticalSpacing = 5;
		metadataGroup.setLayout(gridLayout);
		metadataGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		myMetadataGroup = metadataGroup;
		myMetadataEntryEditors = new LinkedList<MetadataEntryEditor>();
	}

	/**
	 * Disposes every existing editor and creates a new one per name, in array order, each given
	 * the current import objects. An empty array leaves the grid empty, and repeated names each
	 * get their own editor. layout() is needed because the children changed after the first
	 * layout.
	 */
	public void metadataEntryNamesChanged(MetadataEntryName[] metadataEntries) {

		for (MetadataEntryEditor editor : myMetadataEntryEditors) {
			editor.dispose();
		}
		myMetadataEntryEditors.clear();

		for (int i = 0; i < metadataEntries.length; i++) {
			MetadataEntryEditor editor = new MetadataEntryEditor(myMetadataGroup,
					metadataEntries[i]);
			editor.setImportObjects(myImportObjects);
			myMetadataEntryEditors.add(editor);
		}

		myMetadataGroup.layout();
	}

	/**
	 * Stored for editors created later and pushed to every current editor.
	 */
	public void setImportObjects(IImportObject[] importObjects) {
		myImportObjects = importObjects;
		for (MetadataEntryEditor editor : myMetadataEntryEditors) {
			editor.setImportObjects(importObjects);
		}
	}

	/**
	 * Disables or enables each entry editor explicitly before the composite itself.
	 */
	public void setEnabled(boolean enabled) {
		for (MetadataEntryEditor editor : myMetadataEntryEditors) {
			editor.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
}
