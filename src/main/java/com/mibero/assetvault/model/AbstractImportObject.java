/*
 * Gives import objects their ID, name, editable flag and the tree nodes that show them. Equality
 * and hash code go only by ID, and equals accepts any IImportObject with the same ID. Two
 * instances made for one ID therefore count as the same entry in lists and maps.
 */
package com.mibero.assetvault.model;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AbstractImportObject provides a base for ImportObjects, either
 * with a given ID or with a generated one.
 */
public abstract class AbstractImportObject implements IImportObject {
  // numbers the generated IDs, so that objects made in the same millisecond stay apart
  private static final AtomicInteger ourNextNumber = new AtomicInteger();
  private String myName;
  private String myID;
  private boolean myEditable;
	/**
	 * Tree nodes showing this object, maintained through the underscore methods; removing an
	 * unknown node leaves the list unchanged.
	 */
	private List<ImportObjectTreeNode> myImportObjectTreeNodes;

  public AbstractImportObject(String name) {
    // A generated ID joins the current time with the counter, e.g. ImportObject-<millis>-7 for the
    // seventh object made without an ID.
    this("ImportObject-" + System.currentTimeMillis() + "-" + ourNextNumber.incrementAndGet(), name);
  }
  
  public AbstractImportObject(String id, String name) {
    myName = name;
    myID = id;
    myEditable = true;

		myImportObjectTreeNodes = new LinkedList<ImportObjectTreeNode>();
  }
	
	public List getImportObjectTreeNodes() {
		return myImportObjectTreeNodes;
	}

	public void _addImportObjectTreeNode(ImportObjectTreeNode treeNode) {
		myImportObjectTreeNodes.add(treeNode);
	}

	public void _removeImportObjectTreeNode(ImportObjectTreeNode treeNode) {
		myImportObjectTreeNodes.remove(treeNode);
	}
	
  public String getID() {
    return myID;
  }

  public void setName(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public boolean isEditable() {
    return myEditable;
  }

  public void setEditable(boolean editable) {
    myEditable = editable;
  }
	
  public boolean equals(Object obj) {
    return obj instanceof IImportObject && ((IImportObject)obj).getID().equals(myID);
  }
	
	public int hashCode() {
		return myID.hashCode();
	}
}
