package com.mibero.assetvault.event;

import com.mibero.assetvault.model.IImportObject;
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
 * enables in-place editing of the name of the selected tree item when it is default-selected
 * 
 */
public class TreeEditorListener implements SelectionListener {
	private TreeEditor myTreeEditor;
	private TreeViewer myTreeViewer;

	private TreeItem myLastItem;
	private long myLastSelectionTime;

	public TreeEditorListener(TreeEditor treeEditor, TreeViewer treeViewer) {
		this.myTreeEditor = treeEditor;
		this.myTreeViewer = treeViewer;
	}

	/**
	 * Opens an inline text editor on the single selected item if its import object is editable;
	 * with no selection or several items nothing happens.
	 */
	public void editTreeItem() {
		IStructuredSelection selection = (IStructuredSelection) myTreeViewer.getSelection();
		if (selection != null && selection.size() == 1) {
			// Relies on the viewer selection and the widget selection being the same single item.
			TreeItem treeItem = myTreeViewer.getTree().getSelection()[0];
			ImportObjectTreeNode importObjectTreeNode = (ImportObjectTreeNode) treeItem.getData();
			IImportObject importObject = importObjectTreeNode.getImportObject();
			if (importObject.isEditable()) {
				createTextEditor(treeItem);
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		editTreeItem();
	}

	public void widgetSelected(SelectionEvent e) {
	}

	protected Text createTextEditor(TreeItem currentItem) {
		// create a container for the text editor
		final Composite editorComposite = new Composite(myTreeViewer.getTree(), SWT.NONE);
		// create a text editor within the composite
		final Text text = new Text(editorComposite, SWT.NONE);
		// An inset of 1 pixel leaves a border between the text and its composite.
		TextListener textListener = new TextListener(1, editorComposite, text, currentItem);
		text.addFocusListener(textListener);
		text.addTraverseListener(textListener);
		text.addVerifyListener(textListener);
		editorComposite.addControlListener(textListener);
		// attach the text editor to the tree item
		myTreeEditor.setEditor(editorComposite, currentItem);
		// set the text from the tree item to the text editor
		text.setText(currentItem.getText(0));
		// select all the text
		text.selectAll();
		// set focus on the text editor
		text.setFocus();
		return text;
	}

	protected class TextListener implements FocusListener, VerifyListener, TraverseListener, ControlListener {
		private int myInset;
		private Composite myComposite;
		private Text myText;
		private TreeItem myItem;
		private ImportObjectTreeNode myTreeNode;

		private TextListener(int inset, Composite composite, Text text, TreeItem item) {
			super();
			this.myInset = inset;
			this.myComposite = composite;
			this.myText = text;
			this.myItem = item;
			// The node is captured at creation so the rename applies to the item being edited even
			// if the selection changes.
			this.myTreeNode = (ImportObjectTreeNode) myItem.getData();
		}

		public void focusGained(FocusEvent e) {
			// ignore, only handle losing focus
		}

		public void focusLost(FocusEvent e) {
			endEditing(true);
		}

		public void verifyText(VerifyEvent e) {
			String oldText = myText.getText();
			// Rebuilds the text as it will read after this edit, with start..end replaced by
			// e.text, e.g. "abc" with start 1, end 2, text "XY" gives "aXYc". Measuring it lets
			// the editor grow while typing.
			String leftText = oldText.substring(0, e.start);
			String rightText = oldText.substring(e.end, oldText.length());
			GC gc = new GC(myText);
			Point size = gc.textExtent(leftText + e.text + rightText);
			gc.dispose();
			size = myText.computeSize(size.x, size.y);

			myTreeEditor.horizontalAlignment = SWT.LEFT;
			Rectangle itemRect = myItem.getBounds(), rect = myTreeViewer.getTree().getClientArea();

			// Resize to the longer of the content size or item current width
			myTreeEditor.minimumWidth = Math.max(size.x, itemRect.width) + myInset * 2;

			// Compute the max width that we allow
			int left = itemRect.x, right = rect.x + rect.width;
			int editorWidth = right - left;

			// Don't extend past the client area
			myTreeEditor.minimumWidth = Math.min(myTreeEditor.minimumWidth, editorWidth);

			// fit the height to the text plus insets
			myTreeEditor.minimumHeight = size.y + myInset * 2;

			// Refresh the editors layout
			myTreeEditor.layout();
		}

		public void keyTraversed(TraverseEvent e) {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				// preserve change if enter is hit
				endEditing(true);

			} else if (e.detail == SWT.TRAVERSE_ESCAPE) {
				// do not preserve change if escape is hit
				endEditing(false);
				// Cancels the escape traversal so the key only ends editing and does not act on
				// the surrounding shell.
				e.doit = false;
			}
		}

		public void controlMoved(ControlEvent e) {
			// ignore
		}

		public void controlResized(ControlEvent e) {
			Rectangle rect = ((Composite) e.getSource()).getClientArea();
			// Keeps the text myInset pixels inside the composite on every side.
			myText.setBounds(rect.x + myInset, rect.y + myInset, rect.width - myInset * 2, rect.height - myInset * 2);
		}

		protected void endEditing(boolean acceptChange) {
			// may be called again after the editor has been disposed
			if (!myComposite.isDisposed()) {
				if (acceptChange) {
					try {
						String newName = myText.getText();
						// The rename happens before disposal; disposing moves focus, which calls
						// this method again, and the disposed check turns that call into a no-op.
						myTreeNode.getImportObject().setName(newName);
						// refresh the edited node in the viewer
						ImportObjectUtils.refreshTreeNode(myTreeNode, myTreeViewer, false);
					} catch (IOException e) {
						// The composite is not disposed on this path, so the editor stays open
						// after the error.
						throw new RuntimeException("Failed to clear up after editing "
								+ myTreeNode.getImportObject().getName() + ".", e);
					}
				}
				// clean up editor components
				myComposite.dispose();
				// return focus to the tree
				myTreeViewer.getTree().forceFocus();
			}
		}
	}

}
