package com.mibero.assetvault.dnd;

import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Custom transfer type for copying TreeNodes in the Asset Vault Importer Window.
 */
public class ImportObjectTransfer extends ByteArrayTransfer {
    
    /**
     * Registered once when the class loads. The names from getTypeNames and the ids from
     * getTypeIds must stay paired.
     */
    private static final String IMPORT_OBJECT_TYPENAME = "ImportObjectTransfer";
    private static final int IMPORT_OBJECT_TYPEID = 
        Transfer.registerType(IMPORT_OBJECT_TYPENAME);
        
    /**
     * Receivers turn id paths back into nodes under this root, so both ends need the same tree.
     */
    private ImportObjectTreeNode myRoot;
    
    /**
     * Creates a new ImportObjectTransfer.
     * 
     * @param _root Root tree node used to look up transferred tree nodes
     */
    public ImportObjectTransfer (ImportObjectTreeNode _root) {
        
        myRoot = _root;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object, org.eclipse.swt.dnd.TransferData)
     */
    public void javaToNative (Object _object, TransferData _transferData) {

        // validate the data, if invalid then error
        if (!checkImportObject(_object) || !isSupportedType(_transferData)) {
            // DND.error throws, so invalid data never reaches the serializing code below.
            DND.error(DND.ERROR_INVALID_DATA);
        }
        
        // get the tree nodes, boxing if needed
        ImportObjectTreeNode[] treeNodes;
        // A single node is boxed, so the stream is always a count followed by that many paths.
        if (_object instanceof ImportObjectTreeNode) {
            treeNodes = new ImportObjectTreeNode[] { 
                    (ImportObjectTreeNode)_object };
        } else {
            treeNodes = (ImportObjectTreeNode[])_object;
        }
        
        try {
            
            // write data to a byte array and send it out as a byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Wire format is an int count, then one String[] id path per node. For example, two
            // nodes give writeInt(2) and then two arrays. nativeToJava must read them in the same
            // order.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            
            // write tree node id paths
            oos.writeInt(treeNodes.length);
            for (int i=0; i<treeNodes.length; i++) {
                String[] idPath = treeNodes[i].getIDPath();
                oos.writeObject(idPath);
            }
            
            // Closing flushes buffered data; calling toByteArray before this could lose trailing
            // bytes.
            oos.close();
            
            // convert to basic platform dependent format 
            byte[] buffer = baos.toByteArray();
            
            super.javaToNative(buffer, _transferData);
            
        } catch (IOException e) {
            e.printStackTrace();
            DND.error(DND.ERROR_INVALID_DATA);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    public Object nativeToJava (TransferData _transferData) {
        
        Object object;
        if (isSupportedType(_transferData)) {

            // use the super method to get a basic platform dependent format
            byte[] buffer = (byte[])super.nativeToJava(_transferData);
            // Null when nothing is available in the native format.
            if (buffer == null) {
                return null;
            }

            // write to an ObjectStream so that we can read objects out
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                ObjectInputStream ois = new ObjectInputStream(bais) {
                    // Any class other than String[] fails with InvalidClassException, so only id
                    // path arrays are deserialized.
                    protected Class resolveClass (ObjectStreamClass _desc) 
                        throws IOException, ClassNotFoundException {
                        // only tree node id paths are written to this stream
                        if (!String[].class.getName().equals(_desc.getName())) {
                            throw new InvalidClassException(_desc.getName(), 
                                "Unexpected class in transfer data");
                        }
                        return super.resolveClass(_desc);
                    }
                };
                
                // read back tree node id paths and look up treenodes
                int count = ois.readInt();
                // Each entry takes at least one byte, so a count above the buffer length cannot be
                // real. This rule also bounds the array allocation below.
                if (count < 0 || count > buffer.length) {
                    throw new IOException("Invalid tree node count: " + count);
                }
                ImportObjectTreeNode[] treeNodes = 
                    new ImportObjectTreeNode[count];
                for (int i=0; i<count; i++) {
                    String[] idPath = (String[])ois.readObject();
                    // Paths are resolved against this instance's root, not the sender's.
                    treeNodes[i] = myRoot.getDescendentImportTreeNode(idPath);
                }

                ois.close();
                
                object = (Object)treeNodes;
                
            } catch (Exception e) {
                // A rejected class, a bad count or a failed cast are all reported as invalid data.
                e.printStackTrace();
                DND.error(DND.ERROR_INVALID_DATA);
                object = null;
            }
        } else {
            // An unsupported type yields null.
            object = null;
        }
        
        return object;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
     */
    protected String[] getTypeNames () {
        return new String[] { IMPORT_OBJECT_TYPENAME };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
     */
    protected int[] getTypeIds () {
        return new int[] { IMPORT_OBJECT_TYPEID };
    }
    
    /**
     * Rejects null, other types and empty arrays; a single node is accepted.
     */
    protected boolean checkImportObject (Object _object) {
        
        boolean valid;
        if (_object == null) {
            valid = false;
        } else if (_object instanceof ImportObjectTreeNode) {
            valid = true;
        } else if (_object instanceof ImportObjectTreeNode[]) {
            valid = ((ImportObjectTreeNode[])_object).length > 0;
        } else {
            valid = false;
        }
        return valid;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#validate(java.lang.Object)
     */
    protected boolean validate (Object _object) {

        // Uses the same rule javaToNative applies.
        return checkImportObject(_object);
    }
}
