/*
 * Represents a folder on disk as an uploadable container whose children are listed from the
 * directory. _refresh lists the folder again only when its last-modified time differs from the one
 * seen at the last listing, skips hidden and dot-named entries, and keeps an existing child object
 * wherever the previous list holds an equal one, so that child's state survives. New children take
 * the folder's current upload flag, and setShouldUpload pushes a new flag down to children already
 * loaded.
 */
package com.mibero.assetvault.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportLocalFolder extends AbstractImportContainer implements IUploadableImportObject, ILocalImportObject {
	private File myFile;
	private boolean myShouldUpload;
	private long myLastRefreshed;
	
	public ImportLocalFolder(File _file, boolean _shouldUpload) {
		super(_file.getAbsolutePath(), _file.getName());
		// Checked after the super call, which a constructor requires, so a non-folder still fails
		// before the object is used.
		if(!_file.isDirectory()) {
			throw new IllegalArgumentException(new StringBuffer(_file.getAbsolutePath()).append(" is not a folder.").toString());
		}
		myFile = _file;
		myShouldUpload = _shouldUpload;
	}

	/**
	 * Every listed child counts as added.
	 */
	public List getAddedChildren() throws IOException {
		return getChildren();
	}
	
	public void setShouldUpload(boolean _shouldUpload) throws IOException {
		myShouldUpload = _shouldUpload;
		// Unloaded children are not listed here; they pick up the flag when first listed, since
		// _refresh passes myShouldUpload to the factory.
		if(isLoaded()) {
			Iterator childrenIter = this.getChildren().iterator();
			while(childrenIter.hasNext()) {
				IImportObject child = (IImportObject)childrenIter.next();
				if(child instanceof IUploadableImportObject) {
					((IUploadableImportObject)child).setShouldUpload(_shouldUpload);
				}
			}
		}
	}
	public boolean shouldUpload() {
		return myShouldUpload;
	}
	
	/**
	 * Always 0, so a folder contributes no size of its own.
	 */
	public long getSize() {
		return 0;
	}
	
	protected synchronized List _refresh(List _children) {
		long lastModified = myFile.lastModified();
		List childrenList;
		// myLastRefreshed starts at 0, so the first call lists the folder unless lastModified is
		// also 0, as it is for a missing path; in that case the given list is kept.
		if(lastModified != myLastRefreshed) {
			File[] children = myFile.listFiles();
			// listFiles returns null when the folder can't be read, and the result is then an
			// empty list.
			if(children != null) {
				childrenList = new ArrayList(children.length);
				for(int i = 0; i < children.length; i++) {
					if(!children[i].isHidden() && !children[i].getName().startsWith(".")) {
						IImportObject child = ImportLocalFile.createImportObject(children[i], myShouldUpload);
						if(child != null) {
							// Reuse depends on indexOf, so it rests on how import objects define
							// equality.
							int existingIndex = (_children == null)?-1:_children.indexOf(child);
							if(existingIndex == -1) {
								childrenList.add(child);
							} else {
								IImportObject existingChild = (IImportObject)_children.get(existingIndex);
								childrenList.add(existingChild);
							}
						}
					}
				}
			} else {
				childrenList = new ArrayList();
			}
			myLastRefreshed = lastModified;
		} else {
			childrenList = _children;
		}		
		return childrenList;
	}
	
    public String getLocation() {
    	return myFile.getAbsolutePath();
    }
    
    public File getFile() {
    	return myFile;
    }
    
	public boolean isModified() {
		return true;
	}

}
