/*
 * Represents a folder on disk as a lazily loaded container whose children come from its listing.
 * _refresh rescans only when the folder's last-modified time differs from the one seen at the last
 * scan. It reuses existing child objects that are equal by path, so their upload flags and
 * metadata survive, and gives new children the folder's current flag.
 */
package com.mibero.assetvault.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportLocalFolder extends AbstractImportContainer implements IUploadableImportObject, ILocalImportObject {
	private File myFile;
	private boolean myShouldUpload;
	private long myLastRefreshed;
	
	public ImportLocalFolder(File file, boolean shouldUpload) {
		super(file.getAbsolutePath(), file.getName());
		if (!file.isDirectory()) {
			throw new IllegalArgumentException(file.getAbsolutePath() + " is not a folder.");
		}
		myFile = file;
		myShouldUpload = shouldUpload;
	}

  public List<IImportObject> getAddedChildren() throws IOException {
  	return getChildren();  	
  }

  /**
   * The flag reaches only children already loaded; unlisted ones pick it up when the folder is
   * first scanned.
   */
  public void setShouldUpload(boolean newShouldUpload) throws IOException {
  	myShouldUpload = newShouldUpload;
  	if (isLoaded()) {
  		List<IImportObject> children = getChildren();
  		for (IImportObject child : children) {
  			if (child instanceof IUploadableImportObject) {
  				((IUploadableImportObject)child).setShouldUpload(newShouldUpload);
  			}
  		}
  	}
  }

	public boolean shouldUpload() {
		return myShouldUpload;
	}
	
  public long getSize() {
    return 0;
  }
  
  protected synchronized List<IImportObject> _refresh(List<IImportObject> previousChildren) {
  	List<IImportObject> children;
  	long lastModified = myFile.lastModified();
  	// myLastRefreshed starts at 0, so the first call scans unless lastModified also reports 0.
  	if (lastModified != myLastRefreshed) {
      File[] files = myFile.listFiles();
  		// listFiles returns null on an I/O error, which is treated as an empty folder.
  		if (files == null) {
        children = new ArrayList<IImportObject>();
  		}
      else {
        children = new ArrayList<IImportObject>(files.length);
        for (int i = 0; i < files.length; i++) {
          // Hidden entries and dot-named ones, such as a .AssetVaultTrash folder, are left out.
          if (!files[i].isHidden() && !files[i].getName().startsWith(".")) {
            ILocalImportObject child = ImportLocalFile.createImportObject(files[i], myShouldUpload);
            if (child != null) {
						  int index = (previousChildren == null) ? -1 : previousChildren.indexOf(child);
              if (index == -1) {
                children.add(child);
              }
              else {
                children.add(previousChildren.get(index));
              }
            }
          }
        }
      }

      myLastRefreshed = lastModified;
      
  	}
  	else {
  		children = previousChildren;
  	}
    return children;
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
