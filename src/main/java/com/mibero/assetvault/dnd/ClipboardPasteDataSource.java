/*
 * Adapts an SWT clipboard to IPasteDataSource: data is read from the clipboard contents, and a
 * transfer counts as supported when it accepts any type the clipboard currently offers.
 */
package com.mibero.assetvault.dnd;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class ClipboardPasteDataSource implements IPasteDataSource {

	private Clipboard myClipboard;

	public ClipboardPasteDataSource(Clipboard inClipboard) {
		myClipboard = inClipboard;
	}

	public Object getData(Transfer inTransfer) {
		return myClipboard.getContents(inTransfer);
	}

	public boolean isSupportedTransfer(Transfer inTransfer) {
		TransferData[] types = myClipboard.getAvailableTypes();
		boolean supported = false;
		// The scan stops at the first match; an empty type list gives false.
		for (int i = 0; !supported && i < types.length; i++) {
			supported = inTransfer.isSupportedType(types[i]);
		}
		return supported;
	}
}
