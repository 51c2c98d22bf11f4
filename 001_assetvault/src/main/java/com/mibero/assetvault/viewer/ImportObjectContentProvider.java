/*
 * Supplies a JFace structured viewer with its rows by taking the viewer input as a List of import
 * objects and returning it as an array; it holds no state.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ImportObjectContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object _inputElement) {
		// The input must be a List; any other type throws ClassCastException, and an element that
		// is not an IImportObject fails in toArray with ArrayStoreException.
		List importObjectsList = (List) _inputElement;
		IImportObject[] importObjects = (IImportObject[]) importObjectsList.toArray(new IImportObject[importObjectsList.size()]);
		
		return(importObjects);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer _viewer, Object _oldInput, Object _newInput) {
	}

}
