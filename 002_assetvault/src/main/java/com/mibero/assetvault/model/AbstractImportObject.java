package com.mibero.assetvault.model;

import java.util.LinkedList;
import java.util.List;

/**
 * AbstractImportObject provides a base for ImportObjects, either
 * with a given ID or with a generated one.
 */
public abstract class AbstractImportObject implements IImportObject {
  private String myName;
  private String myID;
  private boolean myEditable;
	private List<ImportObjectTreeNode> myImportObjectTreeNodes;

  public AbstractImportObject(String name) {
    this("ImportObject-" + System.currentTimeMillis() + "-" + (int)(Math.random() * 1000.0), name);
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
