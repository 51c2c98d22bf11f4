/*
 * A remote asset that keeps string metadata in memory, keyed by MetadataEntryName; refresh does
 * nothing and isModified always returns false.
 */
package com.mibero.assetvault.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportRemoteFile extends ImportRemoteObject implements IImportAsset {

	/**
	 * MetadataEntryName does not override equals or hashCode, so a lookup finds a value only with
	 * the same key instance used to store it.
	 */
	private Map myMetadata = new HashMap();
	
	private List myImportObjectTreeNodes;
	
	public ImportRemoteFile(String _id, String _name, long _size) {
		super(_id, _name, _size);
	}

	public void refresh() {
	}

	public Set getMetadataEntryNames() {
		// Returns the map's live key set, so it reflects later setMetadata calls.
		return(myMetadata.keySet());
	}

	public String getMetadata(MetadataEntryName _metadataEntryName) {
		return((String) myMetadata.get(_metadataEntryName));
	}

	public void setMetadata(MetadataEntryName _metadataEntryName, String _value) {
		myMetadata.put(_metadataEntryName, _value);
	}

	public boolean isModified() {
		return(false);
	}

}
