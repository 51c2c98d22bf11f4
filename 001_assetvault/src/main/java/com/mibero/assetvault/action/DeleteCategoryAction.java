/*
 * Deletes the selected categories from the tree and is bound to the Delete key. Only nodes whose
 * import object is editable are removed: each one is detached from its parent's container, and
 * each affected parent is refreshed once in the viewer afterwards. A warning appears when no
 * selected node is editable, and the action does nothing at all while the tree widget is disabled.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public class DeleteCategoryAction extends Action implements SelectionListener
{
    private Shell myShell;
    private TreeViewer myTreeViewer;
    
    public DeleteCategoryAction(Shell _shell, TreeViewer _treeViewer)
    {
        super("Delete");
        
        // Registers the Delete key as this action's accelerator.
        setAccelerator(SWT.DEL);
        
        myShell = _shell;
        myTreeViewer = _treeViewer;
    }
    
    public void run()
    {
        try
        {
            // While the tree is disabled, run returns without any dialog or change.
            if (myTreeViewer.getTree().isEnabled())
            {
                boolean canDelete = false;
                IStructuredSelection selection = (IStructuredSelection)myTreeViewer.getSelection();
                Object[] selectedItems = selection.toArray();
                
                // The loop stops at the first editable node, because one deletable item is enough.
                // For example, a selection of [remote, local, remote] ends the loop after index 1
                // with canDelete true.
                for (int i = 0; (!canDelete) && (i < selectedItems.length); i++)
                {
                    ImportObjectTreeNode treeNode = (ImportObjectTreeNode)selectedItems[i];
                    canDelete = treeNode.getImportObject().isEditable();
                }
                
                // An empty selection falls through silently, with no warning and no confirm
                // dialog.
                if (selectedItems.length != 0)
                {
                    if (!canDelete)
                    {
                        MessageDialog.openWarning(myShell, "Delete Failed", "You are not allowed to delete remote categories.");
                    }
                    else
                    {
                        if (MessageDialog.openConfirm(myTreeViewer.getTree().getShell(), "Delete?", "You are about to remove the selected categories."))
                        {
                            // Collecting parents in a set means siblings that share a parent cause
                            // only one refresh of that parent.
                            Set parentTreeNodes = new HashSet();
                            
                            for (int i = 0; i < selectedItems.length; i++)
                            {
                                ImportObjectTreeNode selectedNode = (ImportObjectTreeNode)selectedItems[i];
                                
                                // In a mixed selection, non-editable items are skipped silently
                                // and only editable ones are removed from their parent container.
                                if (selectedNode.getImportObject().isEditable())
                                {
                                    ((IImportContainer)selectedNode.getParentTreeNode().getImportObject()).removeChild(selectedNode.getImportObject());
                                    parentTreeNodes.add(selectedNode.getParentTreeNode());
                                }
                            }
                            
                            // Refreshing runs only after all removals, so each parent is redrawn
                            // once with its final set of children.
                            Iterator parentTreeNodesIter = parentTreeNodes.iterator();
                            
                            while (parentTreeNodesIter.hasNext())
                            {
                                ImportObjectTreeNode parentTreeNode = (ImportObjectTreeNode)parentTreeNodesIter.next();
                                
                                ImportObjectUtils.refreshTreeNode(parentTreeNode, myTreeViewer, true);
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            ErrorUtils.showError(myShell, "Delete Category Failed", e);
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
