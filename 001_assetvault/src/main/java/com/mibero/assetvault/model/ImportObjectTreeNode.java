/*
 * Wraps import objects in a tree whose child nodes are built lazily, on first request, from the
 * children of a container object. Each node keeps its parent and its object, and registers itself
 * with that object when it is built. Nodes are found by paths of IDs that run from the root,
 * without the root: getIDPath makes such a path and getDescendentImportTreeNode follows one.
 * importObjectChildrenChanged keeps the node of each child whose object is still present and makes
 * nodes for new children. It deletes the nodes that are left over, which unregisters them and
 * their built subtrees from their objects.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImportObjectTreeNode {

	private ImportObjectTreeNode myParentTreeNode;
	private IImportObject myImportObject;
	
	/**
	 * Null until getChildrenTreeNodes first builds it, and it stays null for objects that are not
	 * containers; clearChildrenTreeNodes sets it back to null so the next request rebuilds it.
	 */
	private List myChildrenTreeNodes;
	
	public ImportObjectTreeNode(ImportObjectTreeNode _parentTreeNode, IImportObject _importObject) {
		if (_importObject == null) {
			throw new IllegalArgumentException("You can not create a tree node with a null import object.");
		}
		
		myParentTreeNode = _parentTreeNode;
		myImportObject = _importObject;
		
		// Registers this node with its object so the object keeps a list of the nodes showing it;
		// delete removes the entry again.
		myImportObject._addImportObjectTreeNode(this);
	}
	
	public String[] getIDPath() {
		ImportObjectTreeNode treeNode = this;
		List idPaths = new LinkedList(); 
		
		// Walks up to the root, inserting each ID at the front, so the list runs root first; for
		// root R, child A and grandchild B, called on B it holds [R, A, B].
		do {
			idPaths.add(0, treeNode.getImportObject().getID());
		} while((treeNode = treeNode.getParentTreeNode()) != null);
		
		int idPathCount = idPaths.size();
		// The list holds at least this node, so the size is at least 1; the root yields an empty
		// array, and B in the example above yields [A, B].
		String[] idPathStrs = new String[idPathCount - 1];
		
		/* 
		 * Skip over the first entry since the first item is the root node.
		 */
		for (int i = 1; i < idPaths.size(); i++) {
			idPathStrs[i-1] = (String) idPaths.get(i);
		}
		
		return(idPathStrs);
	}
	
	public ImportObjectTreeNode getDescendentImportTreeNode(String[] _idPath) throws IOException {
		return(getDescendentImportTreeNode(_idPath, 0));
	}
	
	/**
	 * Matches IDs with equals against the children of this node, taking the first match at each
	 * level; a path that does not match throws IllegalStateException instead of returning null.
	 */
	protected ImportObjectTreeNode getDescendentImportTreeNode(String[] _idPath, int _index) throws IOException {
		if (_idPath.length == 0) {
			throw new IllegalArgumentException("You requested a path with no path entries.");
		}
		
		if (_index >= _idPath.length) {
			throw new IllegalArgumentException("You requested the node for index " + _index + " in a path that is only " + _idPath.length + " long.");
		}
		
		ImportObjectTreeNode matchingTreeNode = null;
		for (Iterator childrenIter = getChildrenTreeNodes().iterator(); matchingTreeNode == null && childrenIter.hasNext(); ) {
			ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childrenIter.next();
			if (childTreeNode.getImportObject().getID().equals(_idPath[_index])) {
				matchingTreeNode = childTreeNode;
			}
		}
		
		if (matchingTreeNode == null) {
			throw new IllegalStateException("Failed to find a child with ID " + _idPath[_index] + " in node " + getImportObject().getName());
		}
		
		ImportObjectTreeNode treeNode;
		// Recurses until the last index; for the path [A, B] it finds A among this node's
		// children, then finds B among A's children and returns B.
		if (_index < _idPath.length - 1) {
			treeNode = matchingTreeNode.getDescendentImportTreeNode(_idPath, _index + 1);
		} else {
			treeNode = matchingTreeNode;
		}
		
		return(treeNode);
	}
	
	public ImportObjectTreeNode getParentTreeNode() {
		return(myParentTreeNode);
	}
	
	public IImportObject getImportObject() {
		return(myImportObject);
	}
	
	/**
	 * Matches with the object's equals, which for ImportRemoteObject compares IDs only; returns
	 * null when no child matches.
	 */
	public synchronized ImportObjectTreeNode getChildTreeNodeContaining(IImportObject _importObject) throws IOException {
		ImportObjectTreeNode matchingTreeNode = null;
		Iterator childrenTreeNodesIter = getChildrenTreeNodes().iterator();
		while(matchingTreeNode == null && childrenTreeNodesIter.hasNext()) {
			ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childrenTreeNodesIter.next();
			
			if (childTreeNode.getImportObject().equals(_importObject)) {
				matchingTreeNode = childTreeNode;
			}
		}
		
		return(matchingTreeNode);
	}
	
	public synchronized ImportObjectTreeNode[] getChildTreeNodesContaining(IImportObject[] _importObjects) throws IOException {
		// The result lines up with the argument, index for index, with a null entry wherever no
		// child matches.
		ImportObjectTreeNode[] childTreeNodes = new ImportObjectTreeNode[_importObjects.length];
		for (int i = 0; i < childTreeNodes.length; i++) {
			childTreeNodes[i] = getChildTreeNodeContaining(_importObjects[i]);
		}
		
		return(childTreeNodes);
	}
	
	public boolean hasChildren() {
		// Judged only by the object's type, so a container with no children still reports true,
		// and nothing is built here.
		return(myImportObject instanceof IImportContainer);
	}
	
	/**
	 * Builds the list once; later changes to the container's children are not seen until
	 * importObjectChildrenChanged or clearChildrenTreeNodes runs.
	 */
	public synchronized List getChildrenTreeNodes() throws IOException {
		if (myChildrenTreeNodes == null && myImportObject instanceof IImportContainer) {
			myChildrenTreeNodes = new LinkedList();
			
			IImportContainer container = (IImportContainer) myImportObject;
			Iterator childrenIter = container.getChildren().iterator();
			while(childrenIter.hasNext()) {
				IImportObject child = (IImportObject) childrenIter.next();
				
				myChildrenTreeNodes.add(new ImportObjectTreeNode(this, child));
			}
		}
		
		return(myChildrenTreeNodes);
	}
	
	/**
	 * Recurses only into children that were built, and then unregisters this node from its object.
	 */
	public synchronized void delete() {
		if (myChildrenTreeNodes != null) {
			for (Iterator childrenTreeNodesIter = myChildrenTreeNodes.iterator(); childrenTreeNodesIter.hasNext(); ) {
				ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childrenTreeNodesIter.next();
				
				childTreeNode.delete();
			}
		}
		
		myImportObject._removeImportObjectTreeNode(this);
	}
	
	/**
	 * Unlike delete, this drops the child nodes without unregistering them from their objects.
	 */
	public synchronized void clearChildrenTreeNodes() {
		myChildrenTreeNodes = null;
	}
	
	public synchronized void importObjectChildrenChanged() throws IOException {
		// Does nothing if the children were never built, since the next getChildrenTreeNodes
		// builds them from the current state.
		if (myChildrenTreeNodes != null) {
			List newChildrenTreeNodes = new LinkedList();
			
			IImportContainer container = (IImportContainer) myImportObject;
			Iterator childrenIter = container.getChildren().iterator();
			while(childrenIter.hasNext()) {
				IImportObject child = (IImportObject) childrenIter.next();
				
				// Each matched node is taken out of the old list, so a second equal child gets a
				// new node and not the same one twice.
				ImportObjectTreeNode existingChildTreeNode = getChildTreeNodeContaining(child);
				if (existingChildTreeNode == null) {
					newChildrenTreeNodes.add(new ImportObjectTreeNode(this, child));
				} else {
					myChildrenTreeNodes.remove(existingChildTreeNode);
					
					newChildrenTreeNodes.add(existingChildTreeNode);
				}
			}
			
			// Nodes still in the old list have no counterpart among the current children, so they
			// are deleted along with their built subtrees.
			for(Iterator childrenTreeNodesIter = myChildrenTreeNodes.iterator(); childrenTreeNodesIter.hasNext(); ) {
				ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childrenTreeNodesIter.next();
				
				childTreeNode.delete();
			}
			
			myChildrenTreeNodes = newChildrenTreeNodes;
		}
	}
}
