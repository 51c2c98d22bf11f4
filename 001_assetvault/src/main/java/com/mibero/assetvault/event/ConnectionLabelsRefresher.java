package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.dialog.AssetVaultImporterWindow;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * PropertyChangeListener that updates the window's host name label when the
 * remote import tree nodes change.
 */
public class ConnectionLabelsRefresher implements PropertyChangeListener {

	/** Shell to be used for this adapter. */
	private Shell myShell;
	
	private AssetVaultImporterWindow myWindow;
	
	/**
	 * Creates a new ConnectionLabelsRefresher.
	 * 
	 * @param _shell Shell to be used for this adapter
	 * @param _window Window whose host name is updated
	 */
	public ConnectionLabelsRefresher (Shell _shell, 
									  AssetVaultImporterWindow _window) {

		myShell = _shell;
		myWindow = _window;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange (final PropertyChangeEvent _evt) {

	    // Every other property name is ignored.
	    if ("RemoteImportTreeNodes".equals(_evt.getPropertyName())) {
	        
			// run on SWT UI thread
			Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						try {
			                // The event source must be the model; any other source fails the cast.
			                AssetVaultImportModel model = 
								(AssetVaultImportModel)_evt.getSource();
			                // Read when the runnable runs, so it reflects the model at that moment
			                // rather than when the event fired.
			                String hostName = 
			                    model.getProtocol().getHostName();
			                myWindow.setHostName(hostName);
						} catch (MalformedURLException e) {
							ErrorUtils.showError(myShell, "Host Name Update Failed", e);
						}
					}
				});
		}
	}
	
	/**
	 * Refreshes the tree, overridable by subclasses.
	 */
	protected void _refreshTree () {
	}
}
