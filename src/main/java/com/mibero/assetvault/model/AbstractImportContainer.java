/*
 * Base for containers whose child list is loaded lazily and cached. getChildren builds the list on
 * first use through the subclass's _refresh. refresh rebuilds it from the previous list and then
 * refreshes each child. removeAllChildren drops the cache, so the next getChildren loads it again.
 * Loading and reloading hold the object's monitor.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * AbstractImportContainer provides an easier base for new container implementations
 * than IImportObject does.
 */
public abstract class AbstractImportContainer extends AbstractImportObject implements IImportContainer {
  private List<IImportObject> myChildren;
  
  public AbstractImportContainer(String name) {
    super(name);
	}
	public AbstractImportContainer(String importID, String name) {
		super(importID, name);
	}
  
	public abstract List<IImportObject> getAddedChildren() throws IOException;
	
  /**
   * Returns a new empty list on each call, so by default no child counts as removed.
   */
  public List<IImportObject> getRemovedChildren() {
    List<IImportObject> removedChildren = new LinkedList<IImportObject>();
    return removedChildren;
  }

	public boolean isLoaded() {
		return myChildren != null;
	}
	
  /**
   * Going through getChildren means adding to an unloaded container loads its children first.
   */
  public void addChild(IImportObject child) throws IOException {
    getChildren().add(child);
  }

  public void removeAllChildren() {
    myChildren = null;
  }

  public void removeChild(IImportObject child) {
    // Does nothing when children were never loaded; a loaded list that lacks the child throws.
    if (myChildren != null && !myChildren.remove(child)) {
      throw new IllegalStateException("You asked to remove " + child + " from " + this + " but it didn't exist.");
    }
  }

  public List<IImportObject> getChildren() throws IOException {
		synchronized (this) {
	    if (myChildren == null) {
				myChildren = _refresh(myChildren);
	    }
			
	    if (myChildren == null) {
	      throw new IllegalStateException("Failed to create list of children for " + getName() + ".");
	    }
		}
    return myChildren;
  }

  public void refresh() throws IOException {
		synchronized (this) {
			// An unloaded container is left alone, so refreshing never forces a first load.
			if (isLoaded()) {
				myChildren = _refresh(myChildren);
				
		    for (IImportObject child : myChildren) {
		      child.refresh();
		    }	
			}
		}
  }

  protected abstract List<IImportObject> _refresh(List<IImportObject> previousChildren) throws IOException;
}
