/*
 * Moves every selected file or folder node to the trash through the import model after the user
 * confirms, then refreshes the whole tree from the viewer's root input. It is bound to the Delete
 * key and works as both an action and a selection listener. An empty selection produces an error
 * dialog, and an IOException is shown rather than thrown.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public class MoveToTrashAction extends Action implements SelectionListener
{
    private Shell myShell;
    private TreeViewer myTreeViewer;
    private AssetVaultImportModel myModel;
    
    public MoveToTrashAction(Shell _shell, TreeViewer _treeViewer, AssetVaultImportModel _model)
    {
        super("Delete");
        
        myShell = _shell;
        setAccelerator(SWT.DEL);
        
        myTreeViewer = _treeViewer;
        myModel = _model;
    }
    
    public void run()
    {
        try
        {
            IStructuredSelection selection = (IStructuredSelection)myTreeViewer.getSelection();
            Object[] selectedItems = selection.toArray();
            
            // Unlike DeleteCategoryAction, no editable check is made here, so every selected
            // node's import object is passed on to the model.
            if (selectedItems.length > 0)
            {
                if (MessageDialog.openConfirm(myTreeViewer.getTree().getShell(), "Move to Trash Failed", "You are about to move the selected files and folders to the trash."))
                {
                    // The objects are collected first so the model receives one iterator over all
                    // of them, in selection order.
                    List deletedImportObjects = new LinkedList();
                    
                	for (int i = 0; i < selectedItems.length; i++)
                	{
                        ImportObjectTreeNode treeNode = (ImportObjectTreeNode)selectedItems[i];
                        IImportObject importObject = treeNode.getImportObject();
                        
                        deletedImportObjects.add(importObject);
                	}
                    
                    myModel.moveImportObjectsToTrash(deletedImportObjects.iterator(), false);
                    
                    // The whole tree is refreshed from the viewer's input rather than per parent,
                    // because the trashed objects may sit under different parents.
                    ImportObjectTreeNode rootTreeNode = (ImportObjectTreeNode)myTreeViewer.getInput();
                    ImportObjectUtils.refreshTreeNode(rootTreeNode, myTreeViewer, true);
                }
            }
            else
            {
                // An empty selection is reported to the user here, whereas the delete and
                // new-category actions ignore it silently.
                MessageDialog.openError(myShell, "Move to Trash Failed", "You must select at least one file or folder to move it to the trash.");
            }
        }
        catch (IOException e)
        {
            ErrorUtils.showError(myShell, "Move to Trash Failed", e);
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
