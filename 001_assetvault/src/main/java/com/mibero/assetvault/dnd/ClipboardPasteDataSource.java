package com.mibero.assetvault.dnd;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Paste data source for data in the clipboard.
 */
public class ClipboardPasteDataSource implements IPasteDataSource {

	 /** Clipboard for Paste operations. */
    private Clipboard myClipboard;
   
    /**
     * Creates a new ClipboardPasteDataSource.
     * 
     * @param _clipboard Clipboard to get data from
     */
    public ClipboardPasteDataSource (Clipboard _clipboard) {
    	
    	myClipboard = _clipboard;
    }
    
	/* (non-Javadoc)
	 * @see com.mibero.assetvault.dnd.IPasteDataSource#getData(org.eclipse.swt.dnd.Transfer)
	 */
	public Object getData (Transfer _transfer) {
		
		// Returns whatever the clipboard holds in this transfer's format.
		return myClipboard.getContents(_transfer);
	}

	/* (non-Javadoc)
	 * @see com.mibero.assetvault.dnd.IPasteDataSource#isSupportedTransfer(org.eclipse.swt.dnd.Transfer)
	 */
	public boolean isSupportedTransfer (Transfer _transfer) {
		
		// loop over available transfer types until we find a match
		TransferData[] transferData = myClipboard.getAvailableTypes();
		// False on an empty clipboard; the loop stops at the first available type this transfer
		// accepts.
		boolean supported = false;
		for (int i=0; !supported && i<transferData.length; i++) {
			supported = _transfer.isSupportedType(transferData[i]);
		}
		
		return supported;
	}
}
