/*
 * Tree counterpart of the preview selection adapter: only a single selected node whose import
 * object is an IImportAsset sends that asset's location to the preview panel as the image path. An
 * empty or multiple selection, or a node wrapping any other kind of object, passes null instead.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.dialog.PreviewPanel;
import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class PreviewPanelTreeNodeSelectionAdapter implements ISelectionChangedListener {
    private PreviewPanel myPreviewPanel;

    public PreviewPanelTreeNodeSelectionAdapter(PreviewPanel previewPanel) {
        this.myPreviewPanel = previewPanel;
    }

    public void selectionChanged(SelectionChangedEvent event) {
        // selection type is set to multiple selection
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();

        // objects in tree always ImportObjectTreeNodes
        ImportObjectTreeNode[] selectedTreeNodes = (ImportObjectTreeNode[]) selection.toList().toArray(
                new ImportObjectTreeNode[selection.size()]);

        IImportAsset selectedImportAsset = null;
        if (selectedTreeNodes.length == 1) {
            // The node itself is not tested; the import object it wraps decides whether there is
            // an asset to preview.
            IImportObject object = selectedTreeNodes[0].getImportObject();
            if (object instanceof IImportAsset)
                selectedImportAsset = (IImportAsset) object;
        }

        if (selectedImportAsset != null) {
            myPreviewPanel.setImagePath(selectedImportAsset.getLocation());
        } else {
            myPreviewPanel.setImagePath(null);
        }
    }
}
