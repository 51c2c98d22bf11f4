package com.mibero.assetvault.dnd;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Paste data source for DND data in a DropTargetEvent.
 */
public class DropTargetEventPasteDataSource implements IPasteDataSource {

	private DropTargetEvent myEvent;
	
	/**
	 * Creates a new DropTargetEventPasteDataSource.
	 * 
	 * @param _event DropTargetEvent containing DND data
	 */
	public DropTargetEventPasteDataSource (DropTargetEvent _event) {
		
		myEvent = _event;
	}

	/* (non-Javadoc)
	 * @see com.mibero.assetvault.dnd.IPasteDataSource#isSupportedTransfer(org.eclipse.swt.dnd.Transfer)
	 */
	public boolean isSupportedTransfer (Transfer _transfer) {
		
		// Only the type SWT currently offers for this drag is checked, not every entry in
		// dataTypes.
		return _transfer.isSupportedType(myEvent.currentDataType);
	}
	
	/* (non-Javadoc)
	 * @see com.mibero.assetvault.dnd.IPasteDataSource#getData(org.eclipse.swt.dnd.Transfer)
	 */
	public Object getData (Transfer _transfer) {

		// The transfer argument is ignored; data is whatever SWT converted for currentDataType.
		return myEvent.data;
	}
}
