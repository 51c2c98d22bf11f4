/*
 * A parent container paired with one child import object, both set in the constructor and only
 * read afterwards.
 */
package com.mibero.assetvault.model;

public class ImportObjectRelationship {
	private IImportContainer myParent;
	private IImportObject myChild;
	
	public ImportObjectRelationship(IImportContainer _parent, IImportObject _child) {
		myParent = _parent;
		myChild = _child;
	}
	
	public IImportContainer getParent() {
		return myParent;
	}
	
	public IImportObject getChild() {
		return myChild;
	}
}
