/*
 * An import object with an upload flag; setting it may throw IOException, as a folder reads its
 * children.
 */
package com.mibero.assetvault.model;

import java.io.IOException;

public interface IUploadableImportObject extends IImportObject {
	public boolean shouldUpload();
	public void setShouldUpload(boolean _shouldUpload) throws IOException;
}
