/*
 * Accepts files dropped onto an import tree and passes them to the import model. dragEnter settles
 * the operation to copy and picks the file transfer as the current data type, and the drag
 * callbacks only set visual feedback. drop turns the received path strings into File objects and
 * either selects a folder or selects files in the model. Errors raised by the model are shown in a
 * dialog on the tree's shell.
 */
package com.mibero.assetvault.dnd;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;

/**
 * Drop listener for files dragged into the Asset Vault Importer panels.
 */
public class ImportDropTargetListener implements DropTargetListener {
    
    private TreeViewer myTreeViewer;
	private AssetVaultImportModel myModel;
    
    public ImportDropTargetListener (TreeViewer _treeViewer, 
    								 AssetVaultImportModel _model) {
        
        myTreeViewer = _treeViewer;
        myModel = _model;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void dragEnter (DropTargetEvent _event) {
        
        // if ambiguous, copy by default
        if (_event.detail == DND.DROP_DEFAULT) {
            // A default operation becomes copy only when the source offers copy; otherwise the
            // drop is refused.
            if ((_event.operations & DND.DROP_COPY) != 0) {
                _event.detail = DND.DROP_COPY;
            } else {
                _event.detail = DND.DROP_NONE;
            }
        }
        
        // only support file dragging
        FileTransfer fileTransfer = FileTransfer.getInstance();
        // The first data type that FileTransfer accepts becomes the current type, which decides
        // what form event.data takes in drop. If no type matches, currentDataType and detail keep
        // the values SWT set.
        for (int i=0; i<_event.dataTypes.length; i++) {
            if (fileTransfer.isSupportedType(_event.dataTypes[i])) {
                _event.currentDataType = _event.dataTypes[i];
                // only allow file copies
                if (_event.detail != DND.DROP_COPY) {
                    // Any operation other than copy, such as a move, is refused when files are
                    // dragged.
                    _event.detail = DND.DROP_NONE;
                }
                break;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#dragLeave(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void dragLeave (DropTargetEvent _event) {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#dragOperationChanged(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void dragOperationChanged (DropTargetEvent _event) {
        _event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void dragOver (DropTargetEvent _event) {

        _event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#drop(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void drop (DropTargetEvent _event) {

        try {
            // With the file transfer chosen in dragEnter, the data arrives as a String array of
            // paths.
            String[] filePaths = (String[])_event.data;
            File[] files = new File[filePaths.length];
            for (int i=0; i<filePaths.length; i++) {
                files[i] = new File(filePaths[i]);
            }

            // if only one file and it is a directory, then set selected 
            // folder to the dropped folder
            if ((files.length == 1) && (files[0].isDirectory())) {
                // Only a drop of exactly one directory goes to setSelectedFolder. Dropping two
                // entries, even if both are folders, goes to setSelectedFiles.
                myModel.setSelectedFolder(files[0]);
                
            // else, import dropped files
            } else {
            	myModel.setSelectedFiles(files);
            }
        } catch (IOException e) {
            // Only IOException from the model calls is caught here; it is reported on the tree's
            // shell.
            ErrorUtils.showError(myTreeViewer.getTree().getShell(), "Drop Failed", e);
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DropTargetListener#dropAccept(org.eclipse.swt.dnd.DropTargetEvent)
     */
    public void dropAccept (DropTargetEvent _event) {
    }
}
