/*
 * A local container for upload that tracks the children added since the last reset, next to the
 * base container's full child list. Its upload flag starts true. It counts as modified if its own
 * flag is set or if any child reports itself modified. It reports size 0 and an empty location.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleImportContainer extends AbstractImportContainer implements IUploadableImportObject {

	private boolean myShouldUpload;
	private boolean myModified;
	
	/**
	 * Holds the children added through addChild since construction or resetAddedChildren;
	 * removeChild and removeAllChildren keep it in step.
	 */
	private List myAddedChildren;
	
	public SimpleImportContainer(String _name, boolean _modified) {
		super(_name);
		
		myModified = _modified;
		myShouldUpload = true;
		
		myAddedChildren = new LinkedList();
	}
	
	public List getAddedChildren() {
		return(myAddedChildren);
	}
	
	public void removeAllChildren() {
		super.removeAllChildren();
		
		myAddedChildren.clear();
	}
	
	public void removeChild(IImportObject _importObj) {
		super.removeChild(_importObj);
		
		myAddedChildren.remove(_importObj);
	}
	
	public void addChild(IImportObject _importObj) throws IOException {
		super.addChild(_importObj);
		
		// Added after the base call, so if that call throws, the list is unchanged.
		myAddedChildren.add(_importObj);
	}
	
	public void resetAddedChildren() {
		myAddedChildren.clear();
	}
	
	/**
	 * Turns a null list into a new empty list and passes any other list through as it is.
	 */
	protected List _refresh(List _children) {
		List children;
		if (_children == null) {
			children = new LinkedList();
		} else {
			children = _children;
		}
		
		return(children);
	}
	
	public void setShouldUpload(boolean _shouldUpload) {
		myShouldUpload = _shouldUpload;
	}
	
	public boolean shouldUpload() {
		return(myShouldUpload);
	}
	
	/**
	 * The copy gets the name and both flags but no children.
	 */
	public IImportObject cloneImportObject() {
		SimpleImportContainer importContainer = new SimpleImportContainer(getName(), myModified);
		importContainer.setShouldUpload(myShouldUpload);
		
		return(importContainer);
	}
	
	protected List _getChildren() {
		return(new ArrayList());
	}

	public boolean isLeaf() {
		return(false);
	}
	
	public long getSize() {
		return(0);
	}
	
	public String getLocation() {
		return("");
	}

	public boolean isModified() throws IOException {
		boolean modified = myModified;
		
		if (modified == false) {
			List children = getChildren();
			
			// Scans the children from last to first and stops at the first one that is modified;
			// child.isModified recurses into nested containers, and no children leaves the result
			// at the container's own flag.
			for (int i = children.size() - 1; modified == false && i >= 0; i--) {
				IImportObject child = (IImportObject) children.get(i);
				
				modified = child.isModified();
			} 
		}
		
		return(modified);
	}
}
