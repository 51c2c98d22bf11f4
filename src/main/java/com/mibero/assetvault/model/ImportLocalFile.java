/*
 * Represents one file on disk as an uploadable asset whose ID is its absolute path, so two objects
 * for the same path are equal. Metadata is kept in a map keyed by entry name. createImportObject
 * chooses a folder or a file object by what the path is on disk.
 */
package com.mibero.assetvault.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImportLocalFile extends AbstractImportObject implements IImportAsset, IUploadableImportObject, ILocalImportObject {
	private File myFile;
	private Map<MetadataEntryName, String> myMetadata;
	private boolean myShouldUpload;
	
	public ImportLocalFile(File file, boolean shouldUpload) {
		super(file.getAbsolutePath(), file.getName());
		myFile = file;
		myMetadata = new HashMap<MetadataEntryName, String>();
		myShouldUpload = shouldUpload;
	}

	public void refresh() {
		// DO NOTHING FOR NOW
	}
	
  public void setShouldUpload(boolean newShouldUpload) {
	  myShouldUpload = newShouldUpload;
  }

  public boolean shouldUpload() {
	  return myShouldUpload;
  }

  public Set<MetadataEntryName> getMetadataEntryNames() {
  	// Returns the map's live key set, which changes as metadata is set.
  	return myMetadata.keySet();
  }

  public String getMetadata(MetadataEntryName metadataEntry) {
  	return myMetadata.get(metadataEntry);
  }

  public void setMetadata(MetadataEntryName metadataEntry, String value) {
  	myMetadata.put(metadataEntry, value);
  }
  
  public long getSize() {
  	return myFile.length();
  }
  
  public String getLocation() {
  	return myFile.getAbsolutePath();
  }
  
  public File getFile() {
  	return myFile;
  }
  
	public static ILocalImportObject createImportObject(File file, boolean shouldUpload) {
		ILocalImportObject importObject = null;
		
		if (file.isDirectory()) {
			importObject = new ImportLocalFolder(file, shouldUpload);
		}
		else if (file.isFile()) {
			importObject = new ImportLocalFile(file, shouldUpload);
		}
		
		// Null when the path is neither a directory nor a regular file, e.g. when it no longer
		// exists.
		return importObject;
	}
	
	public boolean isModified() {
		return true;
	}
}
