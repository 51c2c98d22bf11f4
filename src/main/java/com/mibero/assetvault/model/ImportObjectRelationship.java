/*
 * Pairs a parent container with one child; both are stored as given and only read back.
 */
package com.mibero.assetvault.model;

public class ImportObjectRelationship {
	private IImportContainer myParent;
	private IImportObject myChild;

	public ImportObjectRelationship(IImportContainer parent, IImportObject child) {
		myParent = parent;
		myChild = child;
	}
	
	public IImportContainer getParent() {
		return myParent;
	}
	
	public IImportObject getChild() {
		return myChild;
	}
}
