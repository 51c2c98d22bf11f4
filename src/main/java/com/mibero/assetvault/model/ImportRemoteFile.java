/*
 * A remote asset file that adds a metadata map to the ID, name and size of its base class; refresh
 * does nothing and isModified always returns false, so a file never marks its folder as modified.
 */
package com.mibero.assetvault.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportRemoteFile extends ImportRemoteObject implements IImportAsset
{
    /**
     * MetadataEntryName does not override equals, so a lookup finds a value only with the same key
     * instance that stored it.
     */
    private Map<MetadataEntryName, String> myMetadata;
    private List<ImportObjectTreeNode> myImportObjectTreeNodes;

    public ImportRemoteFile(String id, String name, long size)
    {
        super(id, name, size);
        myMetadata = new HashMap<MetadataEntryName, String>();
    }

    public void refresh()
    {
    }

    public Set<MetadataEntryName> getMetadataEntryNames()
    {
        // Returns the map's live key set, which changes as setMetadata adds entries.
        return myMetadata.keySet();
    }

    public String getMetadata(MetadataEntryName entryName)
    {
        return myMetadata.get(entryName);
    }

    public void setMetadata(MetadataEntryName entryName, String value)
    {
        myMetadata.put(entryName, value);
    }

    public boolean isModified()
    {
        return false;
    }
}
