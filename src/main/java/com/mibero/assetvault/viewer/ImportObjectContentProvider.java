/*
 * Feeds a flat JFace viewer: its input must be a List, returned as an IImportObject array.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ImportObjectContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		List list = (List) inputElement;
		// An element that is not an IImportObject makes toArray throw ArrayStoreException, and an
		// input that is not a List fails at the cast.
		return (IImportObject[]) list.toArray(new IImportObject[list.size()]);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
