package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides the base functionality for an import container--the ability to hold other import objects.
 * 
 * @see IImportContainer
 */
public abstract class AbstractImportContainer extends AbstractImportObject implements IImportContainer {

    /** Contains the container's children **/
    private List myChildren;
    
    /**
     * Instantiate the import container with the specified name
     * @param _name the name of the container
     */
    public AbstractImportContainer(String _name) {
        super(_name);
    }

    /**
     * Instantiate the import container with the specified ID and name
     * @param _id the id of the container
     * @param _name the name of the container
     */
    public AbstractImportContainer(String _id, String _name) {
        super(_id,_name);
    }

    /**
     * Returns the children which have been added
     * @return the added children
     * @throws IOException when an I/O exception prevents the retrieve of added children
     */
	public abstract List getAddedChildren() throws IOException;

    /**
     * @see com.mibero.assetvault.model.IImportContainer#getRemovedChildren()
     * @return an empty list 
     */
    public List getRemovedChildren() {
        // A new empty list is returned on each call.
        return new LinkedList();
    }

    /**
     * @see com.mibero.assetvault.model.IImportContainer#isLoaded()
     * @return <code>true</code> when the container's children have been loaded, or
     *         <code>false</code> when the children have not been loaded yet
     */
    public boolean isLoaded() {
        // A null child list means not loaded; removeAllChildren returns the container to that
        // state.
        if(myChildren!=null) {
            return true;
        }
        return false;
    }    
    
    /**
     * Adds the specified import object to the list of children
     * @param _importObj the new import object
     * @throws IOException when an I/O exception prevents the addition of the import object
     */
	public void addChild(IImportObject _importObj) throws IOException {
		// Adding to an unloaded container loads its children first.
		getChildren().add(_importObj);
	}

    /**
     * Empty the entire list of children
     */
	public void removeAllChildren() {
		// The next getChildren reloads through _refresh with null.
		myChildren = null;		
	}

    /**
     * Removes the specified child from the list of children
     * @param _importObj the child to remove
     */
	public void removeChild(IImportObject _importObj) {
		// Removing from an unloaded container is ignored; removing a missing child from a loaded
		// one throws.
		if(myChildren != null) {
			if(!myChildren.remove(_importObj)) {
				throw new IllegalStateException("You asked to remove "+_importObj+" from "+this+" but it didn't exist.");
			}
		}
	}

    /**
     * @see com.mibero.assetvault.model.IImportContainer#getChildren()
     */
	public List getChildren() throws IOException {
		synchronized(this) {
            if(myChildren==null) {
                // On first load, _refresh receives null.
                myChildren = _refresh(myChildren);
            }
			// _refresh must never return null.
			if(myChildren==null) {
				throw new IllegalStateException("Failed to create list of children for "+getName()+".");
			}
		}
		// The internal list itself is returned, and addChild changes it outside the lock.
		return myChildren;
	}

    /**
     * @see com.mibero.assetvault.model.IImportObject#refresh()
     */
	public void refresh() throws IOException {
    	synchronized(this) {
            // Unloaded containers are not loaded by a refresh, so loading stays lazy.
            if(isLoaded()) {
    			// The current list is passed so _refresh can keep existing children.
    			myChildren = _refresh(myChildren);
    			Iterator childrenIter = myChildren.iterator();
    			while(childrenIter.hasNext()) {
    				IImportObject child = (IImportObject)childrenIter.next();
    				// Children are refreshed recursively while this container's lock is held.
    				child.refresh();
    			}
            }
		}
	}
    
    /**
     * Reloads the children of the container
	 * @param _children the current children of the import container
	 * @return return the list of new children
	 * @throws IOException if an I/O exception prevents the refresh of the container
	 */
	protected abstract List _refresh(List _children) throws IOException;

}
