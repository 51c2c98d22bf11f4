/*
 * Represents one regular file on disk as an uploadable import asset: its location is the absolute
 * path, its size is the file length and its metadata sits in an in-memory map. The static factory
 * chooses the folder or file type from what is on disk, and both the import model and folders
 * listing their children use it.
 */
package com.mibero.assetvault.model;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ImportLocalFile extends AbstractImportObject implements IImportAsset, IUploadableImportObject, ILocalImportObject {
	private File myFile;
	private Map myMetadata;
	private boolean myShouldUpload;
	
	public ImportLocalFile(File _file, boolean _shouldUpload) {
		super(_file.getAbsolutePath(), _file.getName());
		
		myFile = _file;
		myMetadata = new HashMap();
		myShouldUpload = _shouldUpload;
	}
	
	public void refresh() {
		// not needed.
	}
	
	public void setShouldUpload(boolean _shouldUpload) {
		myShouldUpload = _shouldUpload;
	}
	
	public boolean shouldUpload() {
		return myShouldUpload;
	}
	
    /**
     * Only names given to setMetadata appear, and the returned set is the map's live key view.
     */
    public Set getMetadataEntryNames() {
    	return myMetadata.keySet();
    }

    public String getMetadata(MetadataEntryName _metadataEntryName) {
    	return (String)myMetadata.get(_metadataEntryName);
    }

    public void setMetadata(MetadataEntryName _metadataEntryName, String _value) {
    	myMetadata.put(_metadataEntryName, _value);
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
	
	/**
	 * Returns null for a path that is neither a directory nor a regular file, such as a missing
	 * one, and callers skip such entries.
	 */
	public static ILocalImportObject createImportObject(File _file, boolean _shouldUpload) {
		ILocalImportObject importObj;
		
		if(_file.isDirectory()) {
			importObj = new ImportLocalFolder(_file, _shouldUpload);
		} else if(_file.isFile()) {
			importObj = new ImportLocalFile(_file, _shouldUpload);
		} else {
			importObj = null;
		}
		return importObj;	
	}
	
	/**
	 * Reports itself as modified on every call.
	 */
	public boolean isModified() {
		return true;
	}
}
