/*
 * Adds a new category named "New Category" and starts in-place renaming of it. The parent is
 * chosen from the selection: a single selected node with children becomes the parent, a single
 * leaf uses its own parent, and any other selection uses the viewer's root input, which requires
 * the model to allow top-level categories. After adding, the parent is refreshed, the new node is
 * selected and the shared tree editor opens on it.
 */
package com.mibero.assetvault.action;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.event.TreeEditorListener;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.model.SimpleImportContainer;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public class NewCategoryAction extends Action implements SelectionListener
{
    private Shell myShell;
    private AssetVaultImportModel myModel;
    private TreeViewer myTreeViewer;
    /**
     * This is the shared editor that renames the selected tree item, so run must set the selection
     * before it calls editTreeItem.
     */
    private TreeEditorListener myTreeEditor;
    
    public NewCategoryAction(Shell _shell, AssetVaultImportModel _model, TreeViewer _treeViewer, TreeEditorListener _treeEditor)
    {
        super("New Category");
        
        myShell = _shell;
        myModel = _model;
        myTreeViewer = _treeViewer;
        myTreeEditor = _treeEditor;
    }
    
    public void run()
    {
        try
        {
            if (myTreeViewer.getTree().isEnabled())
            {
                IStructuredSelection selection = (IStructuredSelection)myTreeViewer.getSelection();
                selection.toArray();
                ImportObjectTreeNode parentContainer;
                boolean canAddCategory;
                
                // A single selection skips the top-level permission check entirely.
                if (selection.size() == 1)
                {
                    ImportObjectTreeNode treeNode = (ImportObjectTreeNode)selection.getFirstElement();
                    
                    // For example, selecting a category that already holds children adds the new
                    // one inside it, while selecting a leaf adds the new one as that leaf's
                    // sibling.
                    if (treeNode.hasChildren())
                    {
                        parentContainer = treeNode;
                    }
                    else
                    {
                        parentContainer = treeNode.getParentTreeNode();
                    }
                    
                    canAddCategory = true;
                }
                else
                {
                    // Zero or several selected nodes both mean adding at the top level, under the
                    // viewer's input.
                    parentContainer = (ImportObjectTreeNode)myTreeViewer.getInput();
                    canAddCategory = myModel.canAddTopLevelCategories();
                }
                
                if (!canAddCategory)
                {
                    MessageDialog.openError(myShell, "New Category Failed", "You do not have sufficient permissions to add a top level category.");
                }
                else
                {
                    SimpleImportContainer newFolder = new SimpleImportContainer("New Category", true);
                    
                    
                    ((IImportContainer)parentContainer.getImportObject()).addChild(newFolder);
                    // The parent is refreshed before the new child is looked up and selected, so
                    // the viewer shows it first.
                    ImportObjectUtils.refreshTreeNode(parentContainer, myTreeViewer, true);
                    
                    // Selecting the new node before calling editTreeItem makes the editor open on
                    // it rather than on the previous selection.
                    myTreeViewer.setSelection(new StructuredSelection(parentContainer.getChildTreeNodeContaining(newFolder)));
                    myTreeEditor.editTreeItem();
                }
            }
        }
        catch (IOException e)
        {
            ErrorUtils.showError(myShell, "New Category Failed", e);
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
