/*
 * Replaces the remote tree's content when the model publishes a new "RemoteImportTreeNodes" root,
 * while reopening the nodes the user had expanded. On the display thread it records the IDs along
 * the paths of all expanded nodes, sets the new root as input and refreshes, then walks the new
 * tree expanding nodes whose own ID was recorded. Errors are shown in a dialog on the shell.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RemoteTreeChangedRefresher extends TreeRefresher implements PropertyChangeListener {
	private Shell myShell;

	public RemoteTreeChangedRefresher(Shell shell, TreeViewer treeViewer) {
		super(shell, treeViewer);
		this.myShell = shell;
	}

	public void propertyChange(final PropertyChangeEvent event) {
		if ("RemoteImportTreeNodes".equals(event.getPropertyName())) {

			// execute in display thread
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// save expanded node paths
						List<Object> expandedElementList = Arrays.asList(getTreeViewer()
								.getExpandedElements());

						// collect every ID along the expanded nodes' paths
						List<String> expandedPathList = new ArrayList<String>();
						for (Object element : expandedElementList) {
							// Every ID on the path is kept, not just the last, so ancestors of an
							// expanded node reopen too; the contains check stores each ID once.
							// Example: expanded paths [a,b] and [a,c] give the list [a,b,c].
							String[] expandedIdPath = ((ImportObjectTreeNode) element).getIDPath();
							for (String id : expandedIdPath) {
								if (!expandedPathList.contains(id)) {
									expandedPathList.add(id);
								}
							}
						}

						// update root element
						final ImportObjectTreeNode rootTreeNode = (ImportObjectTreeNode) event.getNewValue();
						getTreeViewer().setInput(rootTreeNode);
						refreshTree();

						// restore expanded state of previously-expanded nodes
						expandSelfAndChildrenIfInList(rootTreeNode, expandedPathList);

					} catch (Throwable e) {
						ErrorUtils.showError(myShell, "Failed to refresh remote tree.", e);
					}
				}
			});
		}
	}

	/**
	 * @param expandedPathList
	 *            expand any nodes whose ID is in here
	 */
	private void expandSelfAndChildrenIfInList(ImportObjectTreeNode node, List<String> expandedPathList) {
		List<String> idPath = Arrays.asList(node.getIDPath());
		if (idPath.size() > 0) {
			// A node is matched only by the last ID of its path, so any node with a recorded ID is
			// expanded wherever it sits; a node with an empty path is not expanded, but its
			// children are still visited.
			String id = idPath.get(idPath.size() - 1);
			if (expandedPathList.contains(id))
				getTreeViewer().setExpandedState(node, true);
		}
		try {
			// A parent is expanded before its children are visited. If listing children throws
			// IOException, that node's remaining children are skipped, a message goes to standard
			// error, and the walk continues elsewhere.
			for (ImportObjectTreeNode childNode : (List<ImportObjectTreeNode>) node.getChildrenTreeNodes()) {
				expandSelfAndChildrenIfInList(childNode, expandedPathList);
			}
		} catch (IOException e) {
			// ignore
			System.err.println("couldn't iterate children in remote view");
		}
	}

	@Override
	protected void _refreshTree() {
	}

}
