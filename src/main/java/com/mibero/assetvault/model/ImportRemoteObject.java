/*
 * Shared base for remote import objects that holds the ID, name and size, with identity decided by
 * ID alone. It keeps a list of the tree nodes currently showing the object, which
 * ImportObjectTreeNode adds to when constructed and removes from when deleted.
 */
package com.mibero.assetvault.model;

import com.mibero.assetvault.AssetVaultProtocol;

import java.util.LinkedList;
import java.util.List;

public abstract class ImportRemoteObject implements IImportObject
{
    private AssetVaultProtocol myProtocol;
    private String myID;
    private String myName;
    private long mySize;
    /**
     * One object can appear under several tree nodes at once.
     */
    private List<ImportObjectTreeNode> myImportObjectTreeNodes;

    public ImportRemoteObject(String id, String name, long size)
    {
        myID = id;
        myName = name;
        mySize = size;
        myImportObjectTreeNodes = new LinkedList<ImportObjectTreeNode>();
    }

    public List getImportObjectTreeNodes()
    {
        return myImportObjectTreeNodes;
    }

    public void _addImportObjectTreeNode(ImportObjectTreeNode treeNode)
    {
        myImportObjectTreeNodes.add(treeNode);
    }

    public void _removeImportObjectTreeNode(ImportObjectTreeNode treeNode)
    {
        myImportObjectTreeNodes.remove(treeNode);
    }

    /**
     * Name, size and subclass are ignored, so a file and a folder with the same ID compare equal.
     */
    public boolean equals(Object other)
    {
        return (other instanceof ImportRemoteObject
                && ((ImportRemoteObject) other).myID.equals(myID));
    }

    /**
     * Matches equals by hashing the ID alone.
     */
    public int hashCode()
    {
        return myID.hashCode();
    }

    public String getID()
    {
        return myID;
    }

    /**
     * Renaming changes neither equality nor hash, so the object can still be found in lists and
     * hash collections.
     */
    public void setName(String name)
    {
        myName = name;
    }

    public String getName()
    {
        return myName;
    }

    public long getSize()
    {
        return mySize;
    }

    public boolean isEditable()
    {
        return false;
    }

    public String getLocation()
    {
        return "AssetVault";
    }

    public String toString()
    {
        return myName;
    }
}
