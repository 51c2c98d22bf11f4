package com.mibero.assetvault.model;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Represents the base functionality for an asset. This includes setting and getting the asset's
 * name, ID and whether it can be edited.
 * 
 * @see IImportContainer
 */
public abstract class AbstractImportObject implements IImportObject {
    
    // numbers the generated IDs, so that objects made in the same millisecond stay apart
    private static final AtomicInteger ourNextNumber = new AtomicInteger();
    private String myName;
    private String myID;
    private boolean myEditable;
    private List myImportObjectTreeNodes;
    
    /**
     * Instantiate the abstract import object with the given name and a generated ID
     * @param _name the asset name
     */
    public AbstractImportObject(String _name) {
        // Generated IDs look like "ImportObject-<millis>-1"; the counter keeps objects made in the
        // same millisecond distinct.
        this("ImportObject-"+System.currentTimeMillis()+"-"+ourNextNumber.incrementAndGet(),_name);
    }

    /**
     * Instantiate the abstract import object with the given name and ID
     * @param _id the unique ID for the asset
     * @param _name the asset name
     */
    public AbstractImportObject(String _id, String _name) {
        myName = _name;
        myID = _id;
        // New objects are editable until setEditable(false).
        myEditable = true;
        // One object can be shown under several tree nodes, so all of them are tracked.
        myImportObjectTreeNodes = new LinkedList();
    }

    /**
     * Returns the list of ImportObjectTreeNodes which represent this import object. The import
     * object can be represented in several places in the tree.
     * @return the list of ImportObjectTreeNodes for this import object
     */
    public List getImportObjectTreeNodes() {
        return myImportObjectTreeNodes;
    }
    
    /**
     * Adds a tree node to the list of tree nodes representing this object
     * @param _importObjectTreeNode the tree node to add
     */
    public void _addImportObjectTreeNode(ImportObjectTreeNode _importObjectTreeNode) {
        // No duplicate check is made; adding a node twice lists it twice.
        myImportObjectTreeNodes.add(_importObjectTreeNode);
    }
        
    /**
     * Removes a tree node from the list of tree nodes representing this object
     * @param _importObjectTreeNode the tree node to remove
     */
    public void _removeImportObjectTreeNode(ImportObjectTreeNode _importObjectTreeNode) {
        // Only the first matching occurrence is removed.
        myImportObjectTreeNodes.remove(_importObjectTreeNode);
    }
    
    /**
     * Returns the unique ID for this asset 
     * @return the unique asset ID
     */
    public String getID() {
        return myID;
    }
    
    /**
     * Sets the name of the asset
     * @param _name the name of the asset
     */
    public void setName(String _name) {
        // Renaming leaves the ID, and so equality and hash code, unchanged.
        myName = _name;
    }
    
    /**
     * Returns the name of the asset
     * @return the name of the asset
     */
    public String getName() {
        return myName;
    }
    
    /**
     * Determines whether the import object can be edited
     * @return true when the import object can be edited by the user
     */
    public boolean isEditable() {
    	return myEditable;
    }
    
    /**
     * Sets whether the import object can be edited
     * @param _editable true to signal to user that the object can be edited
     */
    public void setEditable(boolean _editable) {
    	myEditable = _editable;
    }
    
    /**
     * Determines if the two import objects are equal
     * @return <code>true</code> if the import object IDs are equal
     */
    public boolean equals(Object _obj) {
    	// Equality is by ID only, across any IImportObject implementation; names are ignored.
    	if(_obj instanceof IImportObject) {
    		if(((IImportObject)_obj).getID().equals(myID)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Returns the hashcode based on the import object ID
     * @return the import object ID hashcode
     */
    public int hashCode() {
    	// The ID must be non-null; hashing it keeps the hash code consistent with equals.
    	return myID.hashCode();
    }
}
