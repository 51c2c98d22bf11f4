/*
 * Wraps import objects in a tree of nodes, where each node holds its parent, its object and a
 * child list that is built from the object's container children only when first asked for. Each
 * node registers itself with its object in the constructor and unregisters in delete. delete
 * recurses over any children that have already been built. getIDPath walks parent links up and
 * drops the top ID. getDescendentImportTreeNode walks down, matching one ID per level, so a path
 * taken from a node can be resolved from its root. importObjectChildrenChanged merges a built
 * child list with the container's current children, keeping matching nodes, adding new ones and
 * deleting dropped ones.
 */
package com.mibero.assetvault.model;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImportObjectTreeNode
{
    private ImportObjectTreeNode myParentTreeNode;
    private IImportObject myImportObject;
    /**
     * Stays null until getChildrenTreeNodes builds it, and stays null for objects that are not
     * containers; delete and importObjectChildrenChanged treat null as "nothing built yet".
     */
    private List<ImportObjectTreeNode> myChildrenTreeNodes;

    /**
     * A null parent makes this node a root; a null import object is rejected.
     */
    public ImportObjectTreeNode(ImportObjectTreeNode parentTreeNode, IImportObject importObject)
    {
        if (importObject == null)
        {
            throw new IllegalArgumentException("You can not create a tree node with a null import object.");
        }

        myParentTreeNode = parentTreeNode;

        myImportObject = importObject;
        // Registers the node with its object before the constructor returns, so the object's node
        // list includes it from this point on.
        myImportObject._addImportObjectTreeNode(this);
    }

    public String[] getIDPath()
    {
        ImportObjectTreeNode activeTreeNode = this;
        List<String> reverseIDPath = new LinkedList<String>();
        do
        {
            reverseIDPath.add(0, activeTreeNode.getImportObject().getID());
        }
        while ((activeTreeNode = activeTreeNode.getParentTreeNode()) != null);

        // The size is at least 1 because the loop adds the starting node; for node C under B under
        // root A the list is [A, B, C] and the result is [B, C], while a root gets an empty array.
        String[] idPath = new String[reverseIDPath.size() - 1];
        for (int i = 1; i < reverseIDPath.size(); i++)
        {
            idPath[i - 1] = reverseIDPath.get(i);
        }

        return idPath;
    }

    public ImportObjectTreeNode getDescendentImportTreeNode(String[] idPath) throws IOException
    {
        return getDescendentImportTreeNode(idPath, 0);
    }

    protected ImportObjectTreeNode getDescendentImportTreeNode(String[] idPath, int activePathEntryIndex)
            throws IOException
    {
        // Because an empty path is rejected, the empty array that getIDPath returns for a root
        // cannot be resolved here.
        if (idPath.length == 0)
        {
            throw new IllegalArgumentException("You requested a path with no path entries.");
        }

        if (activePathEntryIndex >= idPath.length)
        {
            throw new IllegalArgumentException("You requested the node for index " + activePathEntryIndex
                    + " in a path that is only " + idPath.length + " long.");
        }

        ImportObjectTreeNode activeTreeNode = null;
        // Reading the children may build them on the spot; the first child whose ID equals the
        // current entry wins.
        Iterator treeNodeIter = getChildrenTreeNodes().iterator();
        while (activeTreeNode == null && treeNodeIter.hasNext())
        {
            ImportObjectTreeNode treeNode = (ImportObjectTreeNode) treeNodeIter.next();
            if (treeNode.getImportObject().getID().equals(idPath[activePathEntryIndex]))
            {
                activeTreeNode = treeNode;
            }
        }

        if (activeTreeNode == null)
        {
            throw new IllegalStateException("Failed to find a child with ID " + idPath[activePathEntryIndex]
                    + " in node " + getImportObject().getName());
        }

        ImportObjectTreeNode nodeToReturn;
        // Descends one level per entry: for path [B, C] from root A, index 0 finds B, then the
        // call on B with index 1 finds C and returns it.
        if (activePathEntryIndex < idPath.length - 1)
        {
            nodeToReturn = activeTreeNode.getDescendentImportTreeNode(idPath, activePathEntryIndex + 1);
        }
        else
        {
            nodeToReturn = activeTreeNode;
        }

        return nodeToReturn;
    }

    public ImportObjectTreeNode getParentTreeNode()
    {
        return myParentTreeNode;
    }

    public IImportObject getImportObject()
    {
        return myImportObject;
    }

    /**
     * Matches by the import object's equals, which for remote objects compares IDs, and returns
     * null when no child holds it.
     */
    public synchronized ImportObjectTreeNode getChildTreeNodeContaining(IImportObject importObject)
            throws IOException
    {
        ImportObjectTreeNode treeNodeToReturn = null;

        Iterator treeNodeIter = getChildrenTreeNodes().iterator();
        while (treeNodeToReturn == null && treeNodeIter.hasNext())
        {
            ImportObjectTreeNode treeNode = (ImportObjectTreeNode) treeNodeIter.next();
            if (treeNode.getImportObject().equals(importObject))
            {
                treeNodeToReturn = treeNode;
            }
        }

        return treeNodeToReturn;
    }

    /**
     * The result is parallel to the input array, with null wherever no child holds the object at
     * that index.
     */
    public synchronized ImportObjectTreeNode[] getChildTreeNodesContaining(IImportObject[] importObjectsToInsert)
            throws IOException
    {
        ImportObjectTreeNode[] treeNodesToReturn = new ImportObjectTreeNode[importObjectsToInsert.length];
        for (int i = 0; i < treeNodesToReturn.length; i++)
        {
            treeNodesToReturn[i] = getChildTreeNodeContaining(importObjectsToInsert[i]);
        }

        return treeNodesToReturn;
    }

    /**
     * Reports whether the object is a container, not whether it has children, so an empty
     * container still gives true.
     */
    public boolean hasChildren()
    {
        return myImportObject instanceof IImportContainer;
    }

    /**
     * Synchronized so that concurrent first calls build one list; each child node gets this node
     * as parent and so registers with its child object.
     */
    public synchronized List getChildrenTreeNodes() throws IOException
    {
        if (myChildrenTreeNodes == null && myImportObject instanceof IImportContainer)
        {
            myChildrenTreeNodes = new LinkedList<ImportObjectTreeNode>();

            Iterator importObjectIter = ((IImportContainer) myImportObject).getChildren().iterator();
            while (importObjectIter.hasNext())
            {
                IImportObject childImportObject = (IImportObject) importObjectIter.next();
                myChildrenTreeNodes.add(new ImportObjectTreeNode(this, childImportObject));
            }
        }
        return myChildrenTreeNodes;
    }

    /**
     * Children are deleted depth first before this node unregisters; this node stays in its
     * parent's child list.
     */
    public synchronized void delete()
    {
        if (myChildrenTreeNodes != null)
        {
            Iterator childTreeNodeIter = myChildrenTreeNodes.iterator();
            while (childTreeNodeIter.hasNext())
            {
                ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childTreeNodeIter.next();
                childTreeNode.delete();
            }
        }

        myImportObject._removeImportObjectTreeNode(this);
    }

    /**
     * The next getChildrenTreeNodes call builds fresh nodes; the dropped nodes are not deleted and
     * stay in their objects' node lists.
     */
    public synchronized void clearChildrenTreeNodes()
    {
        myChildrenTreeNodes = null;
    }

    /**
     * Does nothing when the children were never built; a built list exists only for containers, so
     * the cast below holds.
     */
    public synchronized void importObjectChildrenChanged() throws IOException
    {
        if (myChildrenTreeNodes != null)
        {
            List<ImportObjectTreeNode> newChildTreeNodes = new LinkedList<ImportObjectTreeNode>();

            Iterator importObjectChildIter = ((IImportContainer) myImportObject).getChildren().iterator();
            while (importObjectChildIter.hasNext())
            {
                IImportObject importObjectChild = (IImportObject) importObjectChildIter.next();
                // Looks in the old list, which shrinks as matches are moved out, so whatever
                // remains after the loop belongs to objects the container no longer has.
                ImportObjectTreeNode childTreeNode = getChildTreeNodeContaining(importObjectChild);
                if (childTreeNode != null)
                {
                    myChildrenTreeNodes.remove(childTreeNode);
                    newChildTreeNodes.add(childTreeNode);
                    // Recurses so that kept children merge their own built lists too.
                    childTreeNode.importObjectChildrenChanged();
                }
                else
                {
                    newChildTreeNodes
                            .add(new ImportObjectTreeNode(this, importObjectChild));
                }
            }

            // For old children [X, Y] and current children [Y, Z]: Y is kept, Z gets a new node, X
            // is deleted here, and the list becomes [Y, Z].
            Iterator childTreeNodeIter = myChildrenTreeNodes.iterator();
            while (childTreeNodeIter.hasNext())
            {
                ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childTreeNodeIter.next();
                childTreeNode.delete();
            }

            myChildrenTreeNodes = newChildTreeNodes;
        }
    }
}
