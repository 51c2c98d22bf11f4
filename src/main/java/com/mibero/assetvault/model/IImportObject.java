/*
 * Common contract for local and remote import items: identity, name, size, location, editability
 * and modification state, plus the tree nodes that currently show the object, which the underscore
 * methods add and remove.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.List;

public interface IImportObject {
	public static final String NAME_PROPERTY = "Name";
	public static final String SIZE_PROPERTY = "Size";
	public static final String LOCATION_PROPERTY = "Location";
	public static final String UPLOAD_PROPERTY = "Upload";

	public List getImportObjectTreeNodes();
	
	public void _addImportObjectTreeNode(ImportObjectTreeNode _importObjectTreeNode);
	public void _removeImportObjectTreeNode(ImportObjectTreeNode _importObjectTreeNode);
	
	public String getID();
	public void setName(String _name);
	public String getName();
	public long getSize();
	public String getLocation();
	public boolean isEditable();
	public boolean isModified() throws IOException;
	public void refresh() throws IOException;
}
