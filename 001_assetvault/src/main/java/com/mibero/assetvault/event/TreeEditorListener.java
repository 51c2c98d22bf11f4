package com.mibero.assetvault.event;

import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.IOException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Listens for default selection of a tree item and opens an in-place text editor for it. The
 * changed name is set on the import object and the tree display is updated.
 */
public class TreeEditorListener implements SelectionListener {

    /**
     * The helper class which handles the event action on a tree item
     */
    protected class TextListener implements FocusListener,VerifyListener,TraverseListener,ControlListener {

        private int myInset;
        private Composite myComposite;
        private Text myText;
        private TreeItem myItem;
        private ImportObjectTreeNode myTreeNode;

    	/**
    	 * The tree node is read from the item when editing starts and is the one renamed on
    	 * commit.
    	 */
    	private TextListener(int _inset, Composite _composite, Text _text, TreeItem _item) {
    		myInset = _inset;
    		myComposite = _composite;
    		myText = _text;
    		myItem = _item;
    		myTreeNode = (ImportObjectTreeNode)myItem.getData();
    	}
    	
    	public void focusGained(FocusEvent e) {}
    	public void focusLost(FocusEvent e) {
    		endEditing(true);
    	}
    	
    	public void verifyText(VerifyEvent _event) {
    		String newText = myText.getText();
    		// Verify fires before the edit is applied, so the resulting text is rebuilt from the
    		// replaced range and the new text.
    		String leftText = newText.substring(0,_event.start);
    		String rightText = newText.substring(_event.end,newText.length());
    		GC gc = new GC(myText);
    		Point size = gc.textExtent(leftText+_event.text+rightText);
    		gc.dispose();
    		size = myText.computeSize(size.x,size.y);
    		myTreeEditor.horizontalAlignment = SWT.LEFT;
    		Rectangle itemRect = myItem.getBounds();
    		Rectangle rect = myTreeViewer.getTree().getClientArea();
    		// The editor is at least as wide as the item plus the inset on both sides; for
    		// example, text 80 and item 50 with inset 1 give 82.
    		myTreeEditor.minimumWidth = Math.max(size.x,itemRect.width) + myInset*2;
    		int left = itemRect.x;
    		int right = rect.x + rect.width;
    		// The width is clipped to the space left of the client area's right edge; for example,
    		// an item at x=100 in a client area ending at 150 caps it at 50.
    		myTreeEditor.minimumWidth = Math.min(myTreeEditor.minimumWidth,right - left);
    		myTreeEditor.minimumHeight = size.y + myInset*2;
    		myTreeEditor.layout();
    	}

        public void keyTraversed(TraverseEvent _event) {
    		if(_event.detail == SWT.TRAVERSE_RETURN) {
    			endEditing(true);
    		}
    		else if(_event.detail == SWT.TRAVERSE_ESCAPE) {
    			endEditing(false);
    			// Cancelling the traversal keeps Escape from reaching the enclosing shell after
    			// the edit is abandoned.
    			_event.doit = false;
    		}
    	}
    	
    	public void controlMoved(ControlEvent _event) {}
    	public void controlResized(ControlEvent _event) {
    		Composite composite = (Composite) _event.getSource();
    		Rectangle rect = composite.getClientArea();
    		// The text fills the composite less the inset on every side, leaving a one-pixel
    		// frame.
    		myText.setBounds(rect.x + myInset, rect.y + myInset,
    				rect.width - myInset*2, rect.height - myInset*2);
    	}

        /**
         * Can only be called when the user has finished editing the tree item. It will update the
         * import object and the tree with the changes made.
         * @param _updateItem <code>true</code> when the import object and tree should be updated, or
         *                    false when the edit is cancelled
         */
        protected void endEditing(boolean _updateItem) {
            try {
		        // Return or Escape can be followed by a focus loss that calls this again; once the
		        // composite is disposed, later calls do nothing.
		        if(!myComposite.isDisposed()) {
		        	if(_updateItem) {
		        		String name = myText.getText();
		        		// The name is set before the refresh so the tree label shows the new name.
		        		myTreeNode.getImportObject().setName(name);
		        		ImportObjectUtils.refreshTreeNode(myTreeNode,myTreeViewer,false);
		        	}
		        	myComposite.dispose();
		        	// Returns keyboard focus to the tree after the editor is gone.
		        	myTreeViewer.getTree().forceFocus();
		        }
            }
            catch(IOException e) {
                throw new RuntimeException("Failed to clear up after editing "+myTreeNode.getImportObject().getName()+".",e);
            }
	    }
    }

	/**
	 * The tree editor instance for this viewer
	 */
	private TreeEditor myTreeEditor;
	
	/**
	 * The tree viewer instance for this listener
	 */
	private TreeViewer myTreeViewer;
	
	/**
	 * The last tree item (prior to the current selection)
	 */
	private TreeItem myLastItem;
	
	/**
	 * The time of the last selection
	 */
	private long myLastSelectionTime;
	
    /**
     * Instantiate a tree listener with the specified tree editor and tree viewer
     * @param _treeEditor the tree editor
     * @param _treeViewer the tree viewer
     */
	public TreeEditorListener(TreeEditor _treeEditor,TreeViewer _treeViewer) {
		myTreeEditor = _treeEditor;
		myTreeViewer = _treeViewer;
	}

    /**
     * Edits the currently selected tree item
     */
	public void editTreeItem() {
		IStructuredSelection selection = (IStructuredSelection)myTreeViewer.getSelection();
		// Editing is only offered for a single selected item.
		if(selection != null && selection.size() == 1) {
			TreeItem[] treeItems = myTreeViewer.getTree().getSelection();
			TreeItem treeItem = treeItems[0];
			ImportObjectTreeNode treeNode = (ImportObjectTreeNode)treeItem.getData();
			// Objects marked as not editable never get an editor.
			if(treeNode.getImportObject().isEditable()) {
				createTextEditor(treeItem);
			}
		}
	}
	
    /**
     * Opens the tree item for editing when default is selected
     * @param _event the selection event
     */
	public void widgetDefaultSelected(SelectionEvent _event) {
		editTreeItem();
	}

    /**
     * Creates the text editor for the tree item
     * @param _treeItem the tree item to edit
     * @return the text editor widget
     */
    protected Text createTextEditor(TreeItem _treeItem) {
		// The text sits inside a composite so the inset can draw a border around it.
		Composite composite = new Composite (myTreeViewer.getTree(), SWT.NONE);
		Text text = new Text (composite, SWT.NONE);
		final int inset = 1;
		TextListener textListener = new TextListener(inset,composite,text,_treeItem);
		text.addFocusListener(textListener);
		text.addTraverseListener(textListener);
		text.addVerifyListener(textListener);
		composite.addControlListener(textListener);
		// Listeners and the editor are attached before the text is set, so any verify event from
		// setting it can size the editor against the item.
		myTreeEditor.setEditor(composite,_treeItem);
		text.setText(_treeItem.getText(0));
		// Selecting everything lets typing replace the whole name.
		text.selectAll();
		text.setFocus();
		return text;
	}

    /**
     * Does nothing; editing is started on default selection
     * @param _event the selection event
     */
	public void widgetSelected(SelectionEvent _event) {
	}
	
}
