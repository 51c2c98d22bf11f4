/*
 * Reacts to the import model's remote-tree property changes by re-reading the host name from the
 * model's protocol and passing it to the importer window. The lookup runs later on the SWT display
 * thread through asyncExec, so the event may be fired from any thread. A malformed URL from the
 * protocol is reported in an error dialog on the shell instead of propagating.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.dialog.AssetVaultImporterWindow;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ConnectionLabelsRefresher implements PropertyChangeListener {
	private Shell myShell;
	private AssetVaultImporterWindow myWindow;

	public ConnectionLabelsRefresher(Shell shell, AssetVaultImporterWindow window) {
		this.myShell = shell;
		this.myWindow = window;
	}

	public void propertyChange(final PropertyChangeEvent event) {
		if ("RemoteImportTreeNodes".equals(event.getPropertyName())) {
			// execute in display thread
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// The event source is taken to be the import model, so the host name is
						// read when the runnable executes, not when the event fired.
						String hostName = ((AssetVaultImportModel) event.getSource()).getProtocol().getHostName();
						myWindow.setHostName(hostName);
					} catch (MalformedURLException e) {
						ErrorUtils.showError(myShell, "Host Name Update Failed", e);
					}
				}
			});
		}
	}

	protected void _refreshTree() {

	}
}
