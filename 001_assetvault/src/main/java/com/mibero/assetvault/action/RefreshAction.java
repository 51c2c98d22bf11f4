/*
 * Reloads import objects and redraws them in the tree. With nothing selected it refreshes from the
 * viewer's root input; otherwise it refreshes each selected node in turn. Both paths call refresh
 * on the import object first and then ImportObjectUtils.refreshTreeNode, and the two static
 * helpers work with any TreeViewer passed in. An IOException from either path is shown in an error
 * dialog.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public class RefreshAction extends Action implements SelectionListener
{
    private Shell myShell;
    private TreeViewer myTreeViewer;
    
    public RefreshAction(Shell _shell, TreeViewer _treeViewer)
    {
        super("Refresh");
        
        myShell = _shell;
        myTreeViewer = _treeViewer;
    }
    
    public void run()
    {
        try
        {
            IStructuredSelection selection = (IStructuredSelection)myTreeViewer.getSelection();
            
            if (selection.isEmpty())
            {
                refreshAll(myTreeViewer);
            }
            else
            {
                Object[] selectedItems = selection.toArray();
                ImportObjectTreeNode[] selectedTreeNodes = new ImportObjectTreeNode[selectedItems.length];
                
                // Copies the Object array into a typed array so refresh can take
                // ImportObjectTreeNode[]; a non-node element would throw ArrayStoreException here.
                System.arraycopy(selectedItems, 0, selectedTreeNodes, 0, selectedItems.length);
                
                refresh(myTreeViewer, selectedTreeNodes);
            }
        }
        catch (IOException e)
        {
            ErrorUtils.showError(myShell, "Refresh Failed", e);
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
    
    public static void refreshAll(TreeViewer _treeViewer) throws IOException
    {
        ImportObjectTreeNode rootNode = (ImportObjectTreeNode)_treeViewer.getInput();
        
        // Holds the root node's lock while reloading and redrawing, so other code synchronizing on
        // the same node cannot run in between.
        synchronized (rootNode)
        {
            rootNode.getImportObject().refresh();
            ImportObjectUtils.refreshTreeNode(rootNode, _treeViewer, true);
        }
    }
    
    public static void refresh(TreeViewer _treeViewer, ImportObjectTreeNode[] _treeNodes) throws IOException
    {
        for (int i = 0; i < _treeNodes.length; i++)
        {
            IImportObject importObject = _treeNodes[i].getImportObject();
            
            importObject.refresh();
            // Each node is reloaded and redrawn before the next one; an exception stops the loop
            // and leaves the later nodes unrefreshed.
            ImportObjectUtils.refreshTreeNode(importObject, _treeViewer, true);
        }
    }
}
