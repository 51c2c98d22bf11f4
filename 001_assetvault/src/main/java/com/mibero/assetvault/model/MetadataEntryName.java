/*
 * Names a metadata entry by a directory name and a name, with a default flag and a default value
 * set after construction. Without equals or hashCode, two instances with the same names count as
 * different keys.
 */
package com.mibero.assetvault.model;

public class MetadataEntryName {

	private String myDirectoryName;
	private String myName;
	
	/**
	 * False and null until the setters are called.
	 */
	private boolean myDefault;
	private String myDefaultValue;
	
	public MetadataEntryName(String _directoryName, String _name) {
		myDirectoryName = _directoryName;
		myName = _name;
	}
	
	public void setDefault(boolean _default) {
		myDefault = _default;
	}
	
	public boolean isDefault() {
		return(myDefault);
	}
	
	public void setDefaultValue(String _defaultValue) {
		myDefaultValue = _defaultValue;
	}
	
	public String getDefaultValue() {
		return(myDefaultValue);
	}
	
	public String getDirectoryName() {
		return(myDirectoryName);
	}
	
	public String getName() {
		return(myName);
	}
}
