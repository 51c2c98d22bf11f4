/*
 * Pairs the server's top-level categories with the flag the model uses to decide whether top-level
 * categories may be added.
 */
package com.mibero.assetvault.model;

import java.util.List;

public class CategoryList {
  private boolean myHasRole;
	private List myCategories;
	
	public CategoryList(boolean hasRole, List categories) {
		myHasRole = hasRole;
		myCategories = categories;
	}
	
  public boolean hasRole() {
    return myHasRole;
  }
    
	public List getCategories() {
		return myCategories;
	}

	public String toString() {
		return myCategories.toString();
	}
}
