package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.event.PeriodicTreeRefresher;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.ImportObjectTreeNode;


import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle a request to refresh the remote category tree.
 * 
 * 
 */
public class RefreshRemoteCategoriesAction extends Action implements IRunnableWithProgress, SelectionListener {

	/**
	 * Model we are acting upon.
	 */
	private AssetVaultImportModel myModel;

	/**
	 * Tree viewer with the list of remote categories and files.
	 */
	private TreeViewer myTreeViewer;

	/**
	 * Target category into which we are uploading.
	 */
	private ImportObjectTreeNode myTargetCategory;

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Periodic tree refresher.
	 */
	private PeriodicTreeRefresher myRefresher;

	/**
	 * Create a new instance of an RefreshRemoteCategoriesAction.
	 * 
	 * @param theTreeViewer
	 *            Tree viewer with the list of remote categories and files.
	 * @param theModel
	 *            Model we are acting upon.
	 * @param theRefresher
	 *            Periodic tree refresher.
	 */
	public RefreshRemoteCategoriesAction(TreeViewer theTreeViewer, AssetVaultImportModel theModel,
			PeriodicTreeRefresher theRefresher) {
		super("Upload");
		myTreeViewer = theTreeViewer;
		myShell = myTreeViewer.getTree().getShell();
		myModel = theModel;
		myRefresher = theRefresher;
	}

	/**
	 * ProgressMonitorDialog calls this on a worker thread. It only queues the refresh on the UI
	 * thread and returns, so the dialog closes almost at once, and refresh errors are reported
	 * from inside the queued runnable.
	 */
	public void run(IProgressMonitor progressMonitor) {
		progressMonitor.done();
		Throwable throwable = null;
		try {
			// The refresh itself runs on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						RefreshAction.refreshAll(myTreeViewer);
					} catch (Throwable e) {
						ErrorUtils.showError(myShell, "Refresh Failed", e);
					}
				}
			});
		} catch (Throwable e) {
			// Only a failure to queue the refresh ends up here.
			throwable = e;
		} finally {
			progressMonitor.done();
		}
		if (throwable != null) {
			final Throwable finalThrowable = throwable;
			// This method runs off the UI thread, so the error dialog has to be queued onto the
			// display.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					ErrorUtils.showError(myShell, "Refresh Failed", finalThrowable);
				}
			});
		}
	}

	public void run() {
		try {
			// fork=true runs the operation on a worker thread; cancelable=true shows a Cancel
			// button.
			new ProgressMonitorDialog(myShell).run(true, true, this);
		} catch (Throwable throwable) {
			ErrorUtils.showError(myShell, "Refresh Failed", throwable);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}

}
