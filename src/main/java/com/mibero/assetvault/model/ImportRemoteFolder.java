/*
 * A remote folder that fetches its children through the protocol on the first getChildren call and
 * caches them. Local additions and removals are tracked in two side lists, so a refresh can fetch
 * the remote children again and apply the local edits on top. Cached children keep their instances
 * across refreshes whenever an equal object, one with the same ID, comes back. isModified and
 * refresh act only after the children have been loaded, and every mutating method synchronizes on
 * the folder.
 */
package com.mibero.assetvault.model;

import com.mibero.assetvault.AssetVaultProtocol;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImportRemoteFolder extends ImportRemoteObject implements IImportContainer
{
    private AssetVaultProtocol myProtocol;
    /**
     * Null means not loaded yet; removeAllChildren sets it back to null to force another fetch.
     */
    private List<IImportObject> myChildren;
    /**
     * addChild and removeChild move an object between this list and the removed list instead of
     * recording both an add and a remove.
     */
    private List<IImportObject> myAddedChildren;
    private List<IImportObject> myRemovedChildren;

    public ImportRemoteFolder(AssetVaultProtocol assetVaultProtocol, String id, String name)
    {
        super(id, name, 0);
        myProtocol = assetVaultProtocol;

        myAddedChildren = new LinkedList<IImportObject>();
        myRemovedChildren = new LinkedList<IImportObject>();
    }

    public boolean isLoaded()
    {
        return myChildren != null;
    }

    public synchronized boolean isModified() throws IOException
    {
        boolean modified = false;
        // An unloaded folder reports unmodified without fetching; otherwise children are checked
        // from last to first, stopping at the first one that is modified.
        if (isLoaded())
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

    public synchronized void refresh() throws IOException
    {
        if (isLoaded())
        {
            // Fetches again first, then refreshes each kept or new child, so already loaded
            // subfolders update recursively.
            myChildren = _refresh(myChildren);
            Iterator childIter = myChildren.iterator();
            while (childIter.hasNext())
            {
                IImportObject child = (IImportObject) childIter.next();
                child.refresh();
            }
        }
    }

    protected synchronized List<IImportObject> _refresh(List<IImportObject> oldChildren)
    {
        try
        {
            List<IImportObject> children = new LinkedList<IImportObject>();

            Iterator remoteChildIter = myProtocol.getChildCategoriesForCategoryWithID(getID()).getCategories().iterator();
            while (remoteChildIter.hasNext())
            {
                IImportObject remoteObject = (IImportObject) remoteChildIter.next();

                // indexOf uses ID equality, so when an object with ID 7 comes back and an old
                // child with ID 7 exists, the old instance, with its own cached children and tree
                // nodes, is reused.
                int oldChildIndex = (oldChildren == null ? -1 : oldChildren.indexOf(remoteObject));
                if (oldChildIndex == -1)
                {
                    children.add(remoteObject);
                }
                else
                {
                    children.add(oldChildren.get(oldChildIndex));
                }
            }

            // Local additions go after the remote children, and local removals are filtered out by
            // equals, every occurrence included.
            children.addAll(myAddedChildren);
            children.removeAll(myRemovedChildren);

            return children;
        }
        catch (Throwable e)
        {
            // Any failure while fetching is rethrown unchecked with the folder ID.
            throw new RuntimeException("Failed to retrieve child categories for " + getID() + ".", e);
        }
    }

    public synchronized List<IImportObject> getChildren()
    {
        try
        {
            if (myChildren == null)
            {
                myChildren = _refresh(myChildren);
            }

            if (myChildren == null)
            {
                throw new IllegalStateException("Failed to create list of children for " + getName() + ".");
            }
            return myChildren;
        }
        catch (Throwable e)
        {
            throw new RuntimeException("Failed to retrieve child categories for " + getID() + ".", e);
        }
    }

    /**
     * Both accessors return the live lists, not copies.
     */
    public synchronized List<IImportObject> getAddedChildren()
    {
        return myAddedChildren;
    }

    public synchronized List<IImportObject> getRemovedChildren()
    {
        return myRemovedChildren;
    }

    public synchronized void addChild(IImportObject importObjectToAdd)
    {
        // getChildren may fetch first, so an added child lands after the remote ones.
        getChildren().add(importObjectToAdd);
        myAddedChildren.add(importObjectToAdd);
        myRemovedChildren.remove(importObjectToAdd);
    }

    public synchronized void removeAllChildren()
    {
        // Local edits are forgotten too, so the next getChildren returns only what the remote side
        // has.
        myChildren = null;
        myAddedChildren.clear();
        myRemovedChildren.clear();
    }

    public synchronized void removeChild(IImportObject importObjectToRemove)
    {
        // Removing a locally added child only drops it from the added list; removing a remote
        // child records it so that later refreshes filter it out; removing an absent child throws.
        if (getChildren().remove(importObjectToRemove))
        {
            if (!myAddedChildren.remove(importObjectToRemove))
            {
                myRemovedChildren.add(importObjectToRemove);
            }
        }
        else
        {
            throw new IllegalStateException("You asked to remove " + importObjectToRemove
                    + " from " + this + " but it didn't exist.");
        }
    }
}
