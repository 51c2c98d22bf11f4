/*
 * Handles cell editing for the import table. Only the "Upload" property of an editable object can
 * be changed. getValue gives a Boolean for Upload and the same text as the label provider for Name
 * and Size. modify writes the edited Boolean back into the object's upload flag.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;

import java.io.IOException;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class ImportObjectModifier implements ICellModifier {

	public boolean canModify(Object _element, String _propertyName) {
		IImportObject importObject = (IImportObject) _element;
		
		// Both conditions must hold, so Name and Size are never editable.
		boolean canModify = importObject.isEditable() && 
							"Upload".equals(_propertyName);
		
		return(canModify);
	}

	public Object getValue(Object _element, String _propertyName) {
		IImportObject importObject = (IImportObject) _element;
		
		Object value;
		if ("Upload".equals(_propertyName)) {
			if (importObject instanceof IUploadableImportObject) {
				value = Boolean.valueOf(((IUploadableImportObject) importObject).shouldUpload());
			} else {
				value = Boolean.FALSE;
			}
		} else if ("Name".equals(_propertyName)) {
			value = importObject.getName();
		} else if ("Size".equals(_propertyName)) {
			long size = importObject.getSize();
			if (size == 0) {
				value = "";
			} else {
				value = NumberFormat.getNumberInstance().format(size);
			}
		} else {
			value = "?";
		}
		
		return(value);
	}

	public void modify(Object _element, String _propertyName, Object _value) {
		try {
			// JFace passes the TableItem to modify but the element itself to canModify and
			// getValue, so the object is taken from getData here.
			TableItem item = (TableItem) _element;
			IImportObject importObject = (IImportObject) item.getData();
			
			if ("Upload".equals(_propertyName)) {
				IUploadableImportObject file = (IUploadableImportObject) importObject;
				Boolean shouldUploadBoolean = (Boolean) _value;
				
				file.setShouldUpload(shouldUploadBoolean.booleanValue());
			}
		} catch (IOException e) {
			// The upload setter declares IOException, and ICellModifier.modify allows no checked
			// exceptions, so it is wrapped.
			throw(new RuntimeException("Failed to modify " + _element + ".", e));
		}
	}

}
