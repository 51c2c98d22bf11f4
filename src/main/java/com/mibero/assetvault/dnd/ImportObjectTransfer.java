/*
 * A custom SWT byte-array transfer that carries import tree nodes by their ID paths instead of the
 * node objects. javaToNative accepts one node or a non-empty node array. It writes an int count
 * and then each node's ID path into an object stream, and hands the bytes to the base class.
 * nativeToJava reads the count and the paths back, letting only String arrays through the stream.
 * It then resolves each path against the root given to the constructor, so both ends need the same
 * tree. Bad input in either direction is reported with DND.error.
 */
package com.mibero.assetvault.dnd;

import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class ImportObjectTransfer extends ByteArrayTransfer {

	private static final String IMPORT_OBJECT_TYPENAME = "ImportObjectTransfer";
	/**
	 * Registered once when the class loads; getTypeIds returns this id for the name above.
	 */
	private static final int IMPORT_OBJECT_TYPEID = Transfer.registerType(IMPORT_OBJECT_TYPENAME);
	/**
	 * Tree the ID paths are resolved against when data is read back.
	 */
	private ImportObjectTreeNode myRoot;

	public ImportObjectTransfer(ImportObjectTreeNode inRoot) {
		myRoot = inRoot;
	}

	public void javaToNative(Object inObject, TransferData inTransferData) {
		// DND.error throws, so the code below runs only for a valid object and a supported type.
		if (!checkImportObject(inObject) || !isSupportedType(inTransferData)) {
			DND.error(DND.ERROR_INVALID_DATA);
		}
		ImportObjectTreeNode[] treeNodes;
		// A single node is wrapped so both accepted shapes are written the same way.
		if (inObject instanceof ImportObjectTreeNode) {
			treeNodes = new ImportObjectTreeNode[] { (ImportObjectTreeNode) inObject };
		} else {
			treeNodes = (ImportObjectTreeNode[]) inObject;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeInt(treeNodes.length);
			for (int i = 0; i < treeNodes.length; i++) {
				// nativeToJava reads each entry back as a String array, so ID paths must serialise
				// as that class.
				objectOut.writeObject(treeNodes[i].getIDPath());
			}
			objectOut.close();
			super.javaToNative(out.toByteArray(), inTransferData);
		} catch (IOException e) {
			e.printStackTrace();
			DND.error(DND.ERROR_INVALID_DATA);
		}
	}

	public Object nativeToJava(TransferData inTransferData) {
		ImportObjectTreeNode[] treeNodes;
		if (isSupportedType(inTransferData)) {
			byte[] bytes = (byte[]) super.nativeToJava(inTransferData);
			if (bytes == null) {
				return null;
			}
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(bytes);
				ObjectInputStream objectIn = new ObjectInputStream(in) {
					// Any class in the stream other than String[] ends the read with
					// InvalidClassException, which the catch below turns into a DND error.
					protected Class<?> resolveClass(ObjectStreamClass inDesc)
							throws IOException, ClassNotFoundException {
						if (!String[].class.getName().equals(inDesc.getName())) {
							throw new InvalidClassException(inDesc.getName(),
									"Unexpected class in import object transfer");
						}
						return super.resolveClass(inDesc);
					}
				};
				int idPathCount = objectIn.readInt();
				// Each path takes at least one byte, so a count above the byte length cannot be
				// valid. Example: 40 bytes that claim 1000 paths are rejected before the array is
				// allocated.
				if (idPathCount < 0 || idPathCount > bytes.length) {
					throw new IOException("Invalid import object count: " + idPathCount);
				}
				treeNodes = new ImportObjectTreeNode[idPathCount];
				for (int i = 0; i < idPathCount; i++) {
					String[] idPath = (String[]) objectIn.readObject();
					treeNodes[i] = myRoot.getDescendentImportTreeNode(idPath);
				}
				objectIn.close();
			} catch (Exception e) {
				e.printStackTrace();
				DND.error(DND.ERROR_INVALID_DATA);
				treeNodes = null;
			}
		} else {
			// An unsupported transfer type yields null instead of an error.
			treeNodes = null;
		}
		return treeNodes;
	}

	/**
	 * This implementation of <code>getTypeNames</code> returns {
	 * <code>IMPORT_OBJECT_TYPENAME</code>}.
	 * 
	 * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
	 */
	protected String[] getTypeNames() {
		return new String[] { IMPORT_OBJECT_TYPENAME };
	}

	/**
	 * This implementation of <code>getTypeIds</code> returns {
	 * <code>IMPORT_OBJECT_TYPEID</code>}.
	 * 
	 * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
	 */
	protected int[] getTypeIds() {
		return new int[] { IMPORT_OBJECT_TYPEID };
	}

	/**
	 * Helper method. Answers true if the <code>Object</code> is correctly
	 * initialised, false otherwise.
	 * 
	 * @param inObject
	 *            the user input
	 * 
	 * @return boolean indicating whether the object is a
	 *         <code>ImportObjectTreeNode</code> or a non-empty array of
	 *         <code>ImportObjectTreeNode</code>s.
	 */
	protected boolean checkImportObject(Object inObject) {
		if (inObject == null) {
			return false;
		} else if (inObject instanceof ImportObjectTreeNode) {
			return true;
		} else if (inObject instanceof ImportObjectTreeNode[]) {
			int size = ((ImportObjectTreeNode[]) inObject).length;
			return (size > 0);
		}
		return false;
	}

	/**
	 * Ensure that the input object has an appropriately formatted
	 * <code>ImportObjectTreeNode</code> type.
	 */
	protected boolean validate(Object inObject) {
		// Uses the same node-or-non-empty-array rule that javaToNative checks before writing.
		return checkImportObject(inObject);
	}
}
