/*
 * A container built locally rather than fetched, which adds to AbstractImportContainer a record of
 * the children added since the last reset, an upload flag that starts as true, and a modified flag
 * fixed at construction. Its _refresh keeps whatever list it is given and makes an empty one only
 * when there is none, so a refresh never drops local children. isModified is true when its own
 * flag is set or any child reports modified.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleImportContainer extends AbstractImportContainer
        implements IUploadableImportObject
{
    private boolean myShouldUpload;
    private boolean myModified;
    /**
     * Holds children added since construction or since resetAddedChildren; removeChild also takes
     * them out here.
     */
    private List<IImportObject> myAddedChildren;

    public SimpleImportContainer(String name, boolean modified)
    {
        super(name);

        myModified = modified;
        myShouldUpload = true;

        myAddedChildren = new LinkedList<IImportObject>();
    }

    public List<IImportObject> getAddedChildren()
    {
        return myAddedChildren;
    }

    public void removeAllChildren()
    {
        super.removeAllChildren();
        myAddedChildren.clear();
    }

    public void removeChild(IImportObject importObjectToRemove)
    {
        super.removeChild(importObjectToRemove);
        myAddedChildren.remove(importObjectToRemove);
    }

    public void addChild(IImportObject importObjectToAdd) throws IOException
    {
        super.addChild(importObjectToAdd);
        myAddedChildren.add(importObjectToAdd);
    }

    /**
     * Clears only the record; the children themselves stay.
     */
    public void resetAddedChildren()
    {
        myAddedChildren.clear();
    }

    protected List<IImportObject> _refresh(List<IImportObject> oldChildren)
    {
        List result;
        // A null list becomes a new empty list; an existing list is returned as the same instance,
        // unchanged.
        if (oldChildren == null)
        {
            result = new LinkedList<IImportObject>();
        }
        else
        {
            result = oldChildren;
        }
        return result;
    }

    public void setShouldUpload(boolean should)
    {
        myShouldUpload = should;
    }

    public boolean shouldUpload()
    {
        return myShouldUpload;
    }

    /**
     * The clone copies the name, modified flag and upload flag but not the children or the added
     * list.
     */
    public IImportObject cloneImportObject()
    {
        SimpleImportContainer clonedContainer = new SimpleImportContainer(
                getName(), myModified);
        clonedContainer.setShouldUpload(myShouldUpload);
        return clonedContainer;
    }

    protected List _getChildren()
    {
        return new ArrayList();
    }

    public boolean isLeaf()
    {
        return false;
    }

    public long getSize()
    {
        return 0L;
    }

    public String getLocation()
    {
        return "";
    }

    public boolean isModified() throws IOException
    {
        // Example: with the flag false and children [a, b] where only a is modified, b is checked
        // first, then a, and the result is true.
        boolean modified = myModified;
        if (!modified)
        {
            List children = getChildren();
            int i = children.size() - 1;
            while (!modified && i >= 0)
            {
                modified = ((IImportObject) children.get(i)).isModified();
                i--;
            }
        }
        return modified;
    }
}
