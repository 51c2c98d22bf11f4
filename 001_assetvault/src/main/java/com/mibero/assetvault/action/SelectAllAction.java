/*
 * Marks all import objects for upload through the model and redraws the local root tree node so
 * the viewer shows the new state. Both selection-listener callbacks simply call run.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public class SelectAllAction extends Action implements SelectionListener
{  
    private Shell myShell;
    private TreeViewer myTreeViewer;
    private AssetVaultImportModel myModel;
    
    public SelectAllAction(Shell _shell, TreeViewer _treeViewer, AssetVaultImportModel _model)
    {
        super("Select All");
        
        myShell = _shell;
        myTreeViewer = _treeViewer;
        myModel = _model;
    }
    
    public void run()
    {
        try
        {
            myModel.setShouldUploadAllImportObjects(true);
            // The flag is set before the refresh so that the redrawn nodes show the new value.
            ImportObjectUtils.refreshTreeNode(myModel.getLocalRootTreeNode(), myTreeViewer, true);
        }
        catch (IOException e)
        {
            ErrorUtils.showError(myShell, "Select All Failed.", e);
        }
    }
    
    /**
     * Replaces the viewer that later runs refresh; the model and shell stay as they were given to
     * the constructor.
     */
    public void setTreeViewer(TreeViewer _treeViewer)
    {
        myTreeViewer = _treeViewer;
    }
    
    public void widgetSelected(SelectionEvent _event)
    {
        run();
    }
    
    public void widgetDefaultSelected(SelectionEvent _event)
    {
        run();
    }
}
