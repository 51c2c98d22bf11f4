/*
 * Base for objects held on the remote side: they have a fixed ID and size and a settable name, are
 * never editable and always report the location "AssetVault". Equality and hash code depend only
 * on the ID. Each object keeps the list of tree nodes showing it; ImportObjectTreeNode adds to it
 * when a node is built and removes from it on delete.
 */
package com.mibero.assetvault.model;

import com.mibero.assetvault.AssetVaultProtocol;

import java.util.LinkedList;
import java.util.List;

public abstract class ImportRemoteObject implements IImportObject {

	private AssetVaultProtocol myProtocol;
	private String myID;
	private String myName;
	private long mySize;
	
	private List myImportObjectTreeNodes;
	
	public ImportRemoteObject(String _id, String _name, long _size) {
		myID = _id;
		myName = _name;
		mySize = _size;
		
		myImportObjectTreeNodes = new LinkedList();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List getImportObjectTreeNodes() {
		return(myImportObjectTreeNodes);
	}
	
	public void _addImportObjectTreeNode(ImportObjectTreeNode _importObjectTreeNode) {
		myImportObjectTreeNodes.add(_importObjectTreeNode);
	}
	
	public void _removeImportObjectTreeNode(ImportObjectTreeNode _importObjectTreeNode) {
		myImportObjectTreeNodes.remove(_importObjectTreeNode);
	}
	
	/**
	 * Comparing by ID alone lets tree reconciliation match an object reloaded under a new name to
	 * its existing node.
	 */
	public boolean equals(Object _obj) {
		if (_obj instanceof ImportRemoteObject) {
			if (((ImportRemoteObject) _obj).myID.equals(myID)) {
				return(true);
			}
		}
		
		return(false);
	}
	
	public int hashCode() {
		return(myID.hashCode());
	}
	
	public String getID() {
		return(myID);
	}
	
	public void setName(String _name) {
		myName = _name;
	}
	
	public String getName() {
		return(myName);
	}
	
	public long getSize() {
		return(mySize);
	}
	
	public boolean isEditable() {
		return(false);
	}
	
	public String getLocation() {
		return("AssetVault");
	}
}
