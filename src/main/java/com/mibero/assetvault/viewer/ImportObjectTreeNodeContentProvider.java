/*
 * Exposes an ImportObjectTreeNode hierarchy to a JFace tree viewer by delegating child, parent and
 * has-children queries to the nodes. The input node's children become the top-level elements.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ImportObjectTreeNodeContentProvider implements
		ITreeContentProvider {

	public Object[] getChildren(Object parentElement) {
		try {
			List children = ((ImportObjectTreeNode) parentElement)
					.getChildrenTreeNodes();
			// A null child list is treated as a leaf and returned as an empty array.
			if (children == null) {
				return new Object[0];
			} else {
				return children.toArray();
			}
		} catch (IOException ex) {
			// An IOException from loading children is rethrown unchecked because the provider
			// interface allows no checked exceptions.
			throw new RuntimeException("Failed to get the children of  "
					+ parentElement + ".", ex);
		}
	}

	public Object getParent(Object element) {
		return ((ImportObjectTreeNode) element).getParentTreeNode();
	}

	public boolean hasChildren(Object element) {
		return ((ImportObjectTreeNode) element).hasChildren();
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
