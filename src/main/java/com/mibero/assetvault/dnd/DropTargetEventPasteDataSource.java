/*
 * Adapts a drop event to IPasteDataSource, answering support from the event's current data type
 * and returning the event's data whichever transfer is asked for.
 */
package com.mibero.assetvault.dnd;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

public class DropTargetEventPasteDataSource implements IPasteDataSource {

	private DropTargetEvent myEvent;

	public DropTargetEventPasteDataSource(DropTargetEvent inEvent) {
		myEvent = inEvent;
	}

	public boolean isSupportedTransfer(Transfer inTransfer) {
		return inTransfer.isSupportedType(myEvent.currentDataType);
	}

	public Object getData(Transfer inTransfer) {
		return myEvent.data;
	}
}
