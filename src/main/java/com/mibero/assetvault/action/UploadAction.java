/*
 * Uploads the selected assets into a single remote category chosen in the tree viewer. run()
 * checks that exactly one node is selected and stores it in myTargetCategory. After confirmation,
 * it hands this object to a ProgressMonitorDialog, which calls run(IProgressMonitor) on a worker
 * thread. The two run methods therefore share myTargetCategory, which must be set before the
 * progress run starts. The worker reports success or failure by posting a dialog back to the UI
 * thread.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Handle an upload request.
 * 
 * 
 */
public class UploadAction extends Action implements IRunnableWithProgress, SelectionListener {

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
	 * Create a new instance of an UploadAction.
	 * 
	 * @param theTreeViewer
	 *            Tree viewer with the list of remote categories and files.
	 * @param theModel
	 *            Model we are acting upon.
	 */
	public UploadAction(TreeViewer theTreeViewer, AssetVaultImportModel theModel) {
		super("Upload");
		myTreeViewer = theTreeViewer;
		// The shell is taken from the tree's control, so the viewer's control must exist when this
		// is constructed.
		myShell = myTreeViewer.getTree().getShell();
		myModel = theModel;
	}

	/**
	 * This runs on the worker thread forked by the progress dialog. Every Throwable is caught so
	 * that the result can be shown, and the monitor is marked done in a finally block whatever the
	 * outcome.
	 */
	public void run(IProgressMonitor progressMonitor) {
		Throwable throwable = null;
		try {
			myModel.uploadIntoCategory(myTargetCategory, progressMonitor);
		} catch (Throwable theThrowable) {
			throwable = theThrowable;
		} finally {
			progressMonitor.done();
		}

		// SWT widgets may be used only on the UI thread, so both result dialogs are posted with
		// asyncExec instead of being opened here.
		if (throwable == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openInformation(myShell, "Upload Complete",
							"Your upload completed successfully.");
				}
			});
		} else {
			// The anonymous Runnable can capture only a final local, so the caught Throwable is
			// copied into one.
			final Throwable finalThrowable = throwable;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					ErrorUtils.showError(myShell, "Upload Failed", finalThrowable);
				}
			});
		}
	}

	public void run() {
		try {
			Object[] selectedTreeNodes = ((IStructuredSelection) myTreeViewer.getSelection()).toArray();
			// Zero selected nodes and two or more selected nodes each give their own error; only
			// exactly one node continues.
			if (selectedTreeNodes.length == 0) {
				MessageDialog.openError(myShell, "Upload Failed",
						"You must select a category to upload into.");
			} else if (selectedTreeNodes.length > 1) {
				MessageDialog.openError(myShell, "Upload Failed",
						"You can only select one category to upload into.");
			} else {
				// The chosen node is cast and stored without any check that it is a category.
				myTargetCategory = (ImportObjectTreeNode) selectedTreeNodes[0];
				if (MessageDialog.openConfirm(myShell, "Upload?",
						"You are about to upload the selected assets into the '"
								+ myTargetCategory.getImportObject().getName()
								+ "' category.  This may take a while to complete.")) {
					// The first true forks the work onto a separate thread, and the second makes
					// the dialog cancelable. The call returns once the run finishes.
					new ProgressMonitorDialog(myShell).run(true, true, this);
				}
			}
		} catch (Throwable throwable) {
			// This catch also covers the checked exceptions of ProgressMonitorDialog.run and a
			// failed cast of the selected node.
			ErrorUtils.showError(myShell, "Upload Failed", throwable);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		run();
	}

	public void widgetSelected(SelectionEvent e) {
		run();
	}

}
