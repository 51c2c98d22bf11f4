package com.mibero.assetvault.model;

import java.util.Set;

/**
 * IImportAsset is implemented by all import objects that
 * represent actual assets (not their folders).
 */
public interface IImportAsset extends IImportObject {
  Set<MetadataEntryName> getMetadataEntryNames();
  void setMetadata(MetadataEntryName metadataEntryName, String value);
	String getMetadata(MetadataEntryName metadataEntryName);
}
