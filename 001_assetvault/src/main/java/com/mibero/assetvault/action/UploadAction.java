/*
 * Uploads the selected assets into one selected category by running the model's upload inside a
 * progress dialog. The no-argument run checks that exactly one node is selected, stores it, asks
 * for confirmation and passes this object to ProgressMonitorDialog, which calls
 * run(IProgressMonitor) on a worker thread. That method records any failure, marks the monitor
 * done and posts the success or error dialog back to the UI thread with asyncExec.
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

public class UploadAction extends Action implements IRunnableWithProgress, SelectionListener
{
    private AssetVaultImportModel myModel;
    private TreeViewer myTreeViewer;
    /**
     * Set from the selection in run() before the confirm dialog, and read later by the worker in
     * run(IProgressMonitor).
     */
    private ImportObjectTreeNode myTargetCategory;
    private Shell myShell;
    
    public UploadAction(TreeViewer _treeViewer, AssetVaultImportModel _model)
    {
        super("Upload");
        
        myTreeViewer = _treeViewer;
        // The shell is taken from the viewer's tree, so the viewer's control must exist before
        // this action is built.
        myShell = _treeViewer.getTree().getShell();
        myModel = _model;
    }
    
    public void run(final IProgressMonitor _progressMonitor)
    {
        boolean succeeded = true;
        // This stays null on success, and the worker uses it to decide which dialog to post.
        Throwable throwable;
        
        try
        {
            myModel.uploadIntoCategory(myTargetCategory, _progressMonitor);
            throwable = null;
        }
        catch (final Throwable t)
        {
            throwable = t;
        }
        finally
        {
            // done is called on both success and failure so the progress dialog can finish.
            _progressMonitor.done();
        }
        
        if (throwable == null)
        {
            // This method runs on the progress dialog's worker thread, but dialogs must open on
            // the UI thread, so they are posted with asyncExec.
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    MessageDialog.openInformation(myShell, "Upload Complete", "Your upload completed successfully.");
                }
            });
        }
        else
        {
            // A final copy is needed for the anonymous Runnable to capture the failure.
            final Throwable finalThrowable = throwable;
            
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    ErrorUtils.showError(myShell, "Upload Failed", finalThrowable);
                }
            });
        }
    }
    
    public void run()
    {
        try
        {
            IStructuredSelection selection = (IStructuredSelection)myTreeViewer.getSelection();
            Object[] selectedItems = selection.toArray();
            
            if (selectedItems.length == 0)
            {
                MessageDialog.openError(myShell, "Upload Failed", "You must select a category to upload into.");
            }
            else if (selectedItems.length > 1)
            {
                MessageDialog.openError(myShell, "Upload Failed", "You can only select one category to upload into.");
            }
            else
            {
                myTargetCategory = (ImportObjectTreeNode)selectedItems[0];
                
                // The confirm message names the target category, using the name of its import
                // object.
                boolean synchronize = MessageDialog.openConfirm(myShell, "Upload?", new StringBuffer("You are about to upload the selected assets into the '").append(myTargetCategory.getImportObject().getName()).append("' category.  This may take a while to complete.").toString());
                
                if (synchronize)
                {
                    // fork true runs the upload off the UI thread, and cancelable false gives the
                    // user no cancel button.
                    new ProgressMonitorDialog(myShell).run(true, false, this);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorUtils.showError(myShell, "Upload Failed", e);
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent _event)
    {
        run();
    }
    
    public void widgetSelected(SelectionEvent _event)
    {
        run();
    }
}
