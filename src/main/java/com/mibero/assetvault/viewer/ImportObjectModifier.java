/*
 * Lets a JFace cell editor toggle the upload flag of an import object, keyed by the column
 * property names "Upload", "Name" and "Size". Only the Upload column of an editable object can be
 * changed.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;

import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class ImportObjectModifier implements ICellModifier {

	public boolean canModify(Object element, String property) {
		return (((IImportObject) element).isEditable() && ("Upload"
				.equals(property)));
	}

	/**
	 * Name and Size values mirror the label provider's text, including an empty string for a zero
	 * size.
	 */
	public Object getValue(Object element, String property) {
		IImportObject obj = (IImportObject) element;
		if ("Upload".equals(property)) {
			if (obj instanceof IUploadableImportObject) {
				return Boolean.valueOf(((IUploadableImportObject) obj)
						.shouldUpload());
			} else {
				return Boolean.FALSE;
			}
		} else if ("Name".equals(property)) {
			return obj.getName();
		} else if ("Size".equals(property)) {
			long size = obj.getSize();
			if (size == 0)
				return "";
			else
				return NumberFormat.getNumberInstance().format(size);
		} else {
			return "?";
		}
	}

	public void modify(Object element, String property, Object value) {
		try {
			// Unlike canModify and getValue, modify receives the TableItem, so the import object
			// is taken from its data.
			IImportObject obj = (IImportObject) ((TableItem) element).getData();
			if ("Upload".equals(property)) {
				((IUploadableImportObject) obj).setShouldUpload(((Boolean) value)
						.booleanValue());
			}
		} catch (IOException ex) {
			// The IOException from setShouldUpload is rethrown unchecked, since ICellModifier
			// methods cannot declare it.
			throw new RuntimeException("Failed to modify " + element + ".", ex);
		}
	}

}
