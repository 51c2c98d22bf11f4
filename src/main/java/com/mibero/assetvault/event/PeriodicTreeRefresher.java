/*
 * Runs a background daemon thread that, every myUpdateFrequencyMillis, posts
 * RefreshAction.refreshAll for the tree viewer onto the display thread until stop() is called. A
 * failed refresh is shown in an error dialog and the loop keeps going.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.action.RefreshAction;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class PeriodicTreeRefresher implements Runnable {
	private Shell myShell;
	private TreeViewer myTreeViewer;
	private long myUpdateFrequencyMillis;
	private boolean myStopped;

	public PeriodicTreeRefresher(Shell shell, TreeViewer treeViewer, long updateFrequencyMillis) {
		myShell = shell;
		myTreeViewer = treeViewer;
		myUpdateFrequencyMillis = updateFrequencyMillis;
	}

	public synchronized void stop() {
		myStopped = true;
	}

	public void start() {
		Thread t = new Thread(this);
		// terminate when application closes
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		while (!myStopped) {
			try {
				// An interrupt only cuts this wait short; the loop still runs until stopped.
				Thread.sleep(myUpdateFrequencyMillis);
			} catch (InterruptedException e) {
			}
			// Checking the flag under the same lock stop() takes means no new refresh is posted
			// once stop() has returned.
			synchronized (this) {
				if (!myStopped) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								RefreshAction.refreshAll(myTreeViewer);
							} catch (Throwable e) {
								ErrorUtils.showError(myShell, "Refresh Failed", e);
							}
						}
					});
				}
			}
		}
	}

}
