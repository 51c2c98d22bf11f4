package com.mibero.assetvault.dnd;

import org.eclipse.swt.dnd.Transfer;

/**
 * Interface for data sources for paste operations.
 */
public interface IPasteDataSource {

	/**
	 * Gets the data contained in this paste data source for use in paste 
	 * operations. 
	 * 
	 * @param _transfer Desired transfer type for data
	 * @return Data contained in this paste data source
	 */
	public Object getData (Transfer _transfer);

	/**
	 * Gets whether the specified transfer type is supported by this paste data 
	 * source.
	 * 
	 * @param _transfer Transfer type desired
	 * @return Whether the specified transfer type is supported by this paste 
	 * 	data source
	 */
	public boolean isSupportedTransfer (Transfer _transfer);
}
