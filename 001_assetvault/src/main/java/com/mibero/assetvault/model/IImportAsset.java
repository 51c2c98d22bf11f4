/*
 * An import object that also holds string metadata values keyed by MetadataEntryName.
 */
package com.mibero.assetvault.model;

import java.util.Set;

public interface IImportAsset extends IImportObject {
    public Set getMetadataEntryNames();
    public String getMetadata(MetadataEntryName _metadataEntryName);
    public void setMetadata(MetadataEntryName _metadataEntryName, String _value);
}
