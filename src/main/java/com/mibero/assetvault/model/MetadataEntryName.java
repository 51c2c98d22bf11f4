/*
 * Names a metadata entry by a directory name and an entry name, with a mutable default flag and
 * default value. It does not override equals or hashCode, so as a map key it matches only the same
 * instance.
 */
package com.mibero.assetvault.model;

public class MetadataEntryName
{
    private String myDirectoryName;
    private String myName;
    /**
     * False until setDefault is called.
     */
    private boolean myDefault;
    /**
     * Null until setDefaultValue is called.
     */
    private String myDefaultValue;

    public MetadataEntryName(String metadataDirectoryName, String metadataName)
    {
        myDirectoryName = metadataDirectoryName;
        myName = metadataName;
    }

    public void setDefault(boolean isDefault)
    {
        myDefault = isDefault;
    }

    public boolean isDefault()
    {
        return myDefault;
    }

    public void setDefaultValue(String defaultValue)
    {
        myDefaultValue = defaultValue;
    }

    public String getDefaultValue()
    {
        return myDefaultValue;
    }

    public String getDirectoryName()
    {
        return myDirectoryName;
    }

    public String getName()
    {
        return myName;
    }
}
