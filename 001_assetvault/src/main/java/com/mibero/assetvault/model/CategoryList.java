/*
 * Pairs the server's top-level categories with a role flag, which the import model reads as
 * permission to add top-level categories.
 */
package com.mibero.assetvault.model;

import java.util.List;

public class CategoryList {
	private boolean myHasRole;
	private List myCategories;
	public CategoryList(boolean _hasRole, List _categories) {
		myHasRole = _hasRole;
		myCategories = _categories;
	}
	
	public boolean hasRole() {
		return myHasRole;
	}
	
	public List getCategories() {
		return myCategories;
	}
}
