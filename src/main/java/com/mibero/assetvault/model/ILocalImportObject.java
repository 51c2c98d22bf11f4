/*
 * An import object backed by a file or folder on the local disk.
 */
package com.mibero.assetvault.model;

import java.io.File;

public interface ILocalImportObject extends IImportObject {
	public File getFile();
}
