/*
 * An import object holding children, with separate lists of added and removed ones; the model
 * checks isLoaded before walking the children.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.List;

public interface IImportContainer extends IImportObject {
	public boolean isLoaded();
	public List getChildren() throws IOException;
	public List getAddedChildren() throws IOException;
	public List getRemovedChildren();
	
	public void addChild(IImportObject _importChild) throws IOException;
	public void removeAllChildren();
	public void removeChild(IImportObject _importChild);
}
