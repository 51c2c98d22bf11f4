/*
 * Accepts file drops on the import tree and passes them to the import model. dragEnter settles the
 * operation as copy and picks the file-transfer data type when one is offered. drop turns the
 * dropped path strings into files: a single folder becomes the model's selected folder, and
 * anything else becomes its selected files. An IOException from the model is shown in an error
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

public class ImportDropTargetListener implements DropTargetListener {

	private TreeViewer myTreeViewer;
	private AssetVaultImportModel myModel;

	public ImportDropTargetListener(TreeViewer inTreeViewer,
			AssetVaultImportModel inModel) {
		myTreeViewer = inTreeViewer;
		myModel = inModel;
	}

	public void dragEnter(DropTargetEvent inEvent) {
		// DROP_DEFAULT becomes copy when the source allows it and none otherwise.
		if (inEvent.detail == DND.DROP_DEFAULT) {
			if ((inEvent.operations & DND.DROP_COPY) != 0) {
				inEvent.detail = DND.DROP_COPY;
			} else {
				inEvent.detail = DND.DROP_NONE;
			}
		}

		FileTransfer ft = FileTransfer.getInstance();
		// Takes the first offered type that FileTransfer understands; for it only a copy is
		// allowed.
		for (int i = 0; i < inEvent.dataTypes.length; i++) {
			if (ft.isSupportedType(inEvent.dataTypes[i])) {
				inEvent.currentDataType = inEvent.dataTypes[i];
				if (inEvent.detail != DND.DROP_COPY) {
					inEvent.detail = DND.DROP_NONE;
				}
				break;
			}
		}
	}

	public void dragOver(DropTargetEvent inEvent) {
		inEvent.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
	}

	public void dragLeave(DropTargetEvent inEvent) {
	}

	public void dragOperationChanged(DropTargetEvent inEvent) {
		inEvent.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
	}

	public void drop(DropTargetEvent inEvent) {
		try {
			// FileTransfer delivers the dropped files as an array of path strings.
			String[] paths = (String[]) inEvent.data;
			File[] files = new File[paths.length];
			for (int i = 0; i < paths.length; i++) {
				files[i] = new File(paths[i]);
			}
			
			// Example: one dropped folder is set as the selected folder, while a folder plus a
			// file are both passed as selected files.
			if(files.length == 1 && files[0].isDirectory()) {
				myModel.setSelectedFolder(files[0]);
			} else {
				myModel.setSelectedFiles(files);
			}
		} catch (IOException e) {
			ErrorUtils.showError(myTreeViewer.getTree().getShell(), "Drop Failed", e);
		}
	}

	public void dropAccept(DropTargetEvent inEvent) {
	}
}
