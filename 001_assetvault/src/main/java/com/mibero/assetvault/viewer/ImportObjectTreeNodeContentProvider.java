/*
 * Adapts ImportObjectTreeNode to a JFace tree. Children come from the node's lazily built list,
 * the parent comes from its parent link and hasChildren comes from the node's type check. The
 * input is itself a node whose children are the top-level elements, so the input node is never
 * shown.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ImportObjectTreeNodeContentProvider implements ITreeContentProvider {

	public Object[] getChildren(Object _parentElement) {
		Object[] children;
		try {
			List childrenTreeNodes = ((ImportObjectTreeNode) _parentElement).getChildrenTreeNodes();
			// Nodes whose object is not a container return null, which becomes an empty array.
			if (childrenTreeNodes == null) {
				children = new Object[0];
			} else {
				children = childrenTreeNodes.toArray();
			}
		} catch (IOException e) {
			// Building the child list can throw IOException, and the interface allows none, so it
			// is wrapped.
			throw(new RuntimeException("Failed to get the children of  " + _parentElement + ".", e));
		}
		
		return(children);
	}

	public Object getParent(Object _inputElement) {
		return(((ImportObjectTreeNode) _inputElement).getParentTreeNode());
	}

	public boolean hasChildren(Object _parentElement) {
		// This does not build the children, so an empty container may still show an expand arrow.
		return(((ImportObjectTreeNode) _parentElement).hasChildren());
	}

	public Object[] getElements(Object _inputElement) {
		return(getChildren(_inputElement));
	}

	public void dispose() {
	}

	public void inputChanged(Viewer _viewer, Object _oldInput, Object _newInput) {
	}

}
