/*
 * Talks to an AssetVault web server through HTTP POST requests, sending the login name and
 * password with every request and parsing each XML reply with JDOM. The browsing calls fetch the
 * categories and assets under a category. sendChanges walks an import tree and collects the
 * containers and assets that need uploading. It serializes them into four XML documents and posts
 * those, with the asset files, as one multipart request. The server returns an import ID that is
 * kept in myAssetImportID. waitForLastAssetImportToComplete polls that import until it finishes,
 * then clears the ID and notifies listeners; sendChanges calls it first, so only one import is
 * tracked at a time.
 */
package com.mibero.assetvault;

import com.mibero.assetvault.event.IAssetVaultProtocolListener;
import com.mibero.assetvault.model.CategoryList;
import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.model.ImportRemoteFile;
import com.mibero.assetvault.model.ImportRemoteFolder;
import com.mibero.assetvault.model.MetadataEntryName;
import com.mibero.assetvault.viewer.ImportObjectUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Holds the connection settings, the connected flag, the listeners and the state of the last
 * import. Only sendChanges and waitForLastAssetImportToComplete are synchronized on the instance.
 */
public class AssetVaultProtocol {
    /**
     * The login name and the password below go, unchanged, into every request as form or multipart
     * parameters.
     */
    private String myLoginName;

    private String myPassword;

    /**
     * Base URL to which each request appends a path such as /wa/xmlGetCategories. String.valueOf
     * turns a null value into the text "null" rather than throwing, so a null URL fails only when
     * the request runs.
     */
    private String myServerUrl;

    /**
     * ID returned by the last xmlImport request. A non-null value means an import may still be
     * running. Only waitForLastAssetImportToComplete clears it, after it sees completion or a null
     * status.
     */
    private String myAssetImportID;

    /**
     * Starts false, is reset to false by setConnectionInfo, and becomes true after
     * getTopLevelCategories returns without an exception.
     */
    private boolean myConnected;

    /**
     * Listeners are called in insertion order. LinkedList keeps duplicates, so a listener added
     * twice is notified twice and must be removed twice.
     */
    private List myListeners;
    
    /**
     * Cache filled by getRequiredMetadataEntryNames. It stays null until that call succeeds, and
     * then sendChanges uses only each asset's own metadata names.
     */
    private MetadataEntryName[] myMetadataEntryNames;

    /**
     * Stores the settings without contacting the server, so the connected flag stays false until a
     * category fetch succeeds.
     */
    public AssetVaultProtocol(String _serverUrl, String _loginName, String _password) {
        myServerUrl = _serverUrl;
        myLoginName = _loginName;
        myPassword = _password;
        myListeners = new LinkedList();
    }

    public void addProtocolListener(IAssetVaultProtocolListener _protocolListener) {
        myListeners.add(_protocolListener);
    }

    public void removeProtocolListener(IAssetVaultProtocolListener _protocolListener) {
        myListeners.remove(_protocolListener);
    }

    public boolean isConnected() {
        return myConnected;
    }

    /**
     * Replaces all three settings and clears the connected flag without notifying listeners. With
     * _testConnection true it fetches the top-level categories at once, so bad settings show up as
     * IOException or JDOMException and the flag stays false.
     */
    public void setConnectionInfo(String _serverUrl, String _loginName, String _password, boolean _testConnection) throws IOException, JDOMException {
        myServerUrl = _serverUrl;
        myLoginName = _loginName;
        myPassword = _password;
        myConnected = false;
        if (_testConnection) {
            testConnection();
        }
    }

    public String getHostName() throws MalformedURLException {
        // This is a utility function provided by the class to get the
        // name of the AssetVault server from the ServerUrl.
        String hostName;
        if (myServerUrl == null) {
            hostName = null;
        }
        else {
            URL serverUrl = new URL(myServerUrl);
            hostName = serverUrl.getHost();
        }
        return hostName;
    }

    public String getServerUrl() {
        return myServerUrl;
    }

    public String getLoginName() {
        return myLoginName;
    }

    public String getPassword() {
        return myPassword;
    }

    /**
     * Succeeds only if the category request gets HTTP 200 and a parsable document with a hasRole
     * attribute. The fetched list is discarded; the side effect is the connected flag.
     */
    public void testConnection() throws IOException, JDOMException {
        getTopLevelCategories();
    }

    /**
     * Fires listeners only on the first change to connected; later calls while already connected
     * do nothing.
     */
    private void setConnected(boolean _connected) {
        if (!myConnected) {
            myConnected = true;
            fireConnectionChanged();
        }

    }

    /**
     * Calls each listener in list order, passing this protocol. A listener that throws stops the
     * notification of the listeners after it.
     */
    public void fireConnectionChanged() {
        for (int i = 0; i < myListeners.size(); i++) {
            ((IAssetVaultProtocolListener) myListeners.get(i)).assetVaultConnectionChanged(this);
        }
    }

    /**
     * Reads the body as a stream, so it has to run before releaseConnection, which each caller
     * does in its finally block. The returned document is fully built and stays usable after the
     * release.
     */
    protected Document parseResponseDocument(PostMethod _request) throws IOException, JDOMException {
        // don't report whitespace within element content.
        SAXBuilder builder = new SAXBuilder();
        builder.setIgnoringElementContentWhitespace(true);

        // don't resolve external entities in the response
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // get response body
        InputStream responseInputStream = _request.getResponseBodyAsStream();

        // create document from response
        Document doc = builder.build(responseInputStream);

        // return document;
        return doc;
    }

    /**
     * Passing null leaves out the categoryID parameter; this class uses that form to ask for the
     * top level.
     */
    public CategoryList getTopLevelCategories() throws IOException, JDOMException {
        CategoryList topLevelCategories = getChildCategoriesForCategoryWithID(null);

        // At this point, connection details are good, set our connected
        // state to be true
        setConnected(true);
        return topLevelCategories;
    }

    /**
     * Posts the credentials, the fixed role name CategoryAdmin and an optional category ID to
     * xmlGetCategories. Each <category> child of the root becomes an ImportRemoteFolder, and the
     * folders are wrapped with the root's hasRole flag in a CategoryList.
     */
    public CategoryList getChildCategoriesForCategoryWithID(String _categoryID) throws IOException, JDOMException {
        // Build the proposed URL string
        String url = new StringBuffer(String.valueOf(myServerUrl)).append("/wa/xmlGetCategories").toString();

        // Create a new PostMethod
        PostMethod categoriesRequest = new PostMethod(url);

        // Add the loginName
        categoriesRequest.addParameter("loginName", myLoginName);

        // Add the password
        categoriesRequest.addParameter("password", myPassword);

        // Add the roleName
        categoriesRequest.addParameter("roleName", "CategoryAdmin");

        // Add the categoryID if present
        if (_categoryID != null) {
            categoriesRequest.addParameter("categoryID", _categoryID);
        }

        // The finally block releases the connection even when the status check, the parsing or the
        // attribute conversion throws.
        try {
            // Create an HTTPClient to talk to AV
            HttpClient client = new HttpClient();

            // 7500ms timeout on connections
            client.getHttpConnectionManager().getParams().setConnectionTimeout(7500);

            // Post the request
            int status = client.executeMethod(categoriesRequest);

            // Make sure the request came back ok. or throw an exception.
            if (status != 200) {
                // The server's response body becomes the exception message, so callers see the
                // server's own error text.
                throw new IOException(new StringBuffer("Failed to retrieve categories: ").append(
                        categoriesRequest.getResponseBodyAsString()).toString());
            }

            // Parse the document from the response
            Document doc = parseResponseDocument(categoriesRequest);
            // For each c in categories
            List categories = new LinkedList();
            
            Element categoriesElement = doc.getRootElement();
            // The root must carry a hasRole attribute. JDOM's getBooleanValue accepts forms such
            // as "true" or "false", and other text throws DataConversionException, which is a
            // JDOMException.
            boolean hasRole = categoriesElement.getAttribute("hasRole").getBooleanValue();
            Iterator categoryNodesIter = categoriesElement.getChildren("category").iterator();
            while (categoryNodesIter.hasNext()) {
                Element categoryNode = (Element) categoryNodesIter.next();

                // get the id and name
                String categoryID = categoryNode.getAttributeValue("id");
                // getAttributeValue returns null for a missing attribute, and that null is passed
                // on to the folder unchanged.
                String categoryName = categoryNode.getAttributeValue("name");

                // add the category to the list
                ImportRemoteFolder importCategory = new ImportRemoteFolder(this, categoryID, categoryName);
                categories.add(importCategory);
            }

            // hasRole is passed along with the folders, so callers get both from one request.
            CategoryList categoryList = new CategoryList(hasRole, categories);
            // return the result
            return categoryList;
        }
        finally {
            // Release the HttpClient
            categoriesRequest.releaseConnection();
        }
    }

    /**
     * Uses the same request shape as the category fetch, but posts to xmlGetAssets, always sends
     * categoryID, and sets no 7500 ms connect timeout. Returns a plain list of ImportRemoteFile
     * objects and leaves the connected flag alone.
     */
    public List getChildAssetsForCategoryWithID(String _categoryID) throws IOException, JDOMException {
        // Build the proposed URL string
        String url = new StringBuffer(String.valueOf(myServerUrl)).append("/wa/xmlGetAssets").toString();

        // Create a new PostMethod
        PostMethod categoriesRequest = new PostMethod(url);

        // Add the loginName
        categoriesRequest.addParameter("loginName", myLoginName);

        // Add the password
        categoriesRequest.addParameter("password", myPassword);

        // Add the roleName
        categoriesRequest.addParameter("roleName", "CategoryAdmin");

        // Add the categoryID
        categoriesRequest.addParameter("categoryID", _categoryID);

        try {
            // Create an HTTPClient to talk to AV
            HttpClient client = new HttpClient();

            // Post the request
            int status = client.executeMethod(categoriesRequest);

            // Make sure the request came back ok. or throw an exception.
            if (status != 200) {
                throw new IOException(new StringBuffer("Failed to retrieve categories: ").append(
                        categoriesRequest.getResponseBodyAsString()).toString());
            }

            // Parse the document from the response
            Document doc = parseResponseDocument(categoriesRequest);
            // For each asset in the category
            List assets = new LinkedList();
            Iterator assetNodesIter = doc.getRootElement().getChildren("asset").iterator();
            while (assetNodesIter.hasNext()) {
                Element assetNode = (Element) assetNodesIter.next();

                // get the id, name and size
                String assetID = assetNode.getAttributeValue("id");
                String assetName = assetNode.getAttributeValue("name");
                // Every <asset> needs a numeric size attribute; size="2048" gives 2048L. A missing
                // or non-numeric value makes Long.parseLong throw NumberFormatException, an
                // unchecked exception outside the declared ones.
                long assetSize = Long.parseLong(assetNode.getAttributeValue("size"));

                // add the asset to the list
                ImportRemoteFile importAsset = new ImportRemoteFile(assetID, assetName, assetSize);
                assets.add(importAsset);
            }

            // return the result
            return assets;
        }
        finally {
            // Release the HttpClient
            categoriesRequest.releaseConnection();
        }
    }

    /**
     * Depth-first walk that fills four sets: editable containers to create, editable leaf objects
     * to upload, tree nodes whose container-in-container links must be sent, and tree nodes whose
     * asset-in-container links must be sent. Adding to a container set happens before descending,
     * so a parent enters before its descendants.
     */
    protected void identifyChanges(ImportObjectTreeNode _treeNode, Set _newImportObjectContainers, Set _newImportObjects, Set _newCategoryStructureTreeNodes, Set _newCategoryAssetTreeNodes) throws IOException {
        IImportObject importObject = _treeNode.getImportObject();
        if (importObject instanceof IImportContainer) {
            IImportContainer importContainer = (IImportContainer) importObject;
            boolean processChildren;
            // An editable container that shouldUpload accepts is recorded as new content and as a
            // structure link, and then its children are walked. If shouldUpload rejects it, its
            // whole subtree is pruned.
            if (importContainer.isEditable()) {
                if (ImportObjectUtils.shouldUpload(importContainer)) {
                    _newImportObjectContainers.add(importContainer);
                    _newCategoryStructureTreeNodes.add(_treeNode);
                    processChildren = true;
                }
                else {
                    processChildren = false;
                }
            }
            else {
                // Non-editable containers are never added themselves. Their children are checked
                // only when isLoaded returns true.
                processChildren = importContainer.isLoaded();
            }
            if (processChildren) {
                // Only children listed by getAddedChildren get a link recorded here. A child whose
                // own recursive call adds the same node again still appears once, because the sets
                // do not keep repeats.
                List addedChildren = importContainer.getAddedChildren();
                Iterator childrenTreeNodesIter = _treeNode.getChildrenTreeNodes().iterator();
                while (childrenTreeNodesIter.hasNext()) {
                    ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode) childrenTreeNodesIter.next();
                    IImportObject childImportObject = childTreeNode.getImportObject();
                    // Children rejected by shouldUpload are skipped, together with their subtrees.
                    if (ImportObjectUtils.shouldUpload(childImportObject)) {
                        if (addedChildren.contains(childImportObject)) {
                            if (childImportObject instanceof IImportContainer) {
                                _newCategoryStructureTreeNodes.add(childTreeNode);
                            }
                            else if (childImportObject instanceof IImportAsset) {
                                _newCategoryAssetTreeNodes.add(childTreeNode);
                            }
                        }
                        // The recursion runs for every accepted child, added or not, so new items
                        // deep under an existing container are still found.
                        identifyChanges(childTreeNode, _newImportObjectContainers, _newImportObjects, _newCategoryStructureTreeNodes, _newCategoryAssetTreeNodes);
                    }
                }
            }
        }
        else {
            // A leaf is uploaded only when it is editable and shouldUpload accepts it; its tree
            // node is also queued for an asset link.
            if (importObject.isEditable() && ImportObjectUtils.shouldUpload(importObject)) {
                _newImportObjects.add(importObject);
                _newCategoryAssetTreeNodes.add(_treeNode);
            }
        }
    }

    /**
     * Waits for any earlier import to finish and throws ImportFailedException if it failed. It
     * then builds four XML documents from the sets filled by identifyChanges and posts them with
     * the asset files. On HTTP 200 it stores the returned import ID for later polling; it does not
     * wait for this new import. The monitor must not be null, because beginTask is called on it
     * directly.
     */
    public synchronized void sendChanges(ImportObjectTreeNode _rootTreeNode, IProgressMonitor _progressMonitor) throws HttpException, IOException, JDOMException, ImportFailedException {
        // Java monitors are reentrant, so this nested synchronized call does not block on the lock
        // that sendChanges already holds.
        waitForLastAssetImportToComplete(_progressMonitor);

        _progressMonitor.beginTask("Processing changes ...", IProgressMonitor.UNKNOWN);

        // LinkedHashSet keeps the discovery order of the walk and drops repeats, so each XML
        // document lists an item once, in that order.
        Set newImportObjectContainers = new LinkedHashSet();
        Set newImportObjects = new LinkedHashSet();
        Set newCategoryStructureTreeNodes = new LinkedHashSet();
        Set newCategoryAssetTreeNodes = new LinkedHashSet();

        identifyChanges(_rootTreeNode, newImportObjectContainers, newImportObjects, newCategoryStructureTreeNodes, newCategoryAssetTreeNodes);

        XMLOutputter outputter = new XMLOutputter();
        // The compact format writes each document without indentation or extra whitespace.
        outputter.setFormat(Format.getCompactFormat());

        // Each new container becomes a <category> with the ID and name that getID and getName
        // return. The link documents below refer to the same IDs.
        Element categoriesElement = new Element("categories");
        {
            Iterator importObjectContainersIter = newImportObjectContainers.iterator();
            while (importObjectContainersIter.hasNext()) {
                IImportContainer importContainer = (IImportContainer) importObjectContainersIter.next();

                Element categoryElement = new Element("category");
                categoryElement.setAttribute("id", importContainer.getID());
                categoryElement.setAttribute("name", importContainer.getName());

                categoriesElement.addContent(categoryElement);
            }
        }
        Document categoriesDocument = new Document(categoriesElement);
        String categoriesDocumentString = outputter.outputString(categoriesDocument);
        categoriesDocument = null;

        Element categoryStructuresElement = new Element("categoryStructures");
        {
            Iterator categoryStructureTreeNodesIter = newCategoryStructureTreeNodes.iterator();
            while (categoryStructureTreeNodesIter.hasNext()) {
                ImportObjectTreeNode categoryStructureTreeNode = (ImportObjectTreeNode) categoryStructureTreeNodesIter.next();

                Element categoryStructureElement = new Element("categoryStructure");
                // Nodes directly under the root get no parent attributes. For other nodes,
                // parentExists is true only when the parent is an ImportRemoteFolder. Example: new
                // folder B under remote folder A gives parentExists="true", parentID=A,
                // childExists="false", childID=B. The parent's object must be an IImportContainer,
                // or the cast throws.
                if (!categoryStructureTreeNode.getParentTreeNode().equals(_rootTreeNode)) {
                    IImportContainer parentImportContainer = (IImportContainer) categoryStructureTreeNode.getParentTreeNode().getImportObject();
                    categoryStructureElement.setAttribute("parentExists", String.valueOf(parentImportContainer instanceof ImportRemoteFolder));
                    categoryStructureElement.setAttribute("parentID", parentImportContainer.getID());
                }
                IImportContainer childImportContainer = (IImportContainer) categoryStructureTreeNode.getImportObject();
                // childExists follows the same rule, applied to the container itself.
                categoryStructureElement.setAttribute("childExists", String.valueOf(childImportContainer instanceof ImportRemoteFolder));
                categoryStructureElement.setAttribute("childID", childImportContainer.getID());

                categoryStructuresElement.addContent(categoryStructureElement);
            }
        }
        Document categoryStructuresDocument = new Document(categoryStructuresElement);
        String categoryStructuresDocumentString = outputter.outputString(categoryStructuresDocument);
        categoryStructuresDocument = null;

        Element assetsElement = new Element("assets");
        {
            Iterator importObjectsIter = newImportObjects.iterator();
            while (importObjectsIter.hasNext()) {
                IImportAsset importAsset = (IImportAsset) importObjectsIter.next();
                Element assetElement = new Element("asset");
                assetElement.setAttribute("id", importAsset.getID());
                assetElement.setAttribute("name", importAsset.getName());
                // The cached required names and the asset's own names are merged into a HashSet,
                // so an entry that equals another is written once. HashSet iteration order is
                // unspecified, so the assetMetadata children come out in no fixed order.
                Set metadataEntryNames = new HashSet();
                if (myMetadataEntryNames != null) {
                    for (int i=0; i < myMetadataEntryNames.length; i++) {
                        metadataEntryNames.add(myMetadataEntryNames[i]);
                    }
                }
                metadataEntryNames.addAll(importAsset.getMetadataEntryNames());
                Iterator metadataEntryNamesIter = metadataEntryNames.iterator();
                while (metadataEntryNamesIter.hasNext()) {
                    MetadataEntryName metadataEntryName = (MetadataEntryName) metadataEntryNamesIter.next();
                    String value;
                    // A default entry takes its fixed default value whatever the asset holds; any
                    // other entry takes the asset's own value. A null value leaves the entry out
                    // of the document.
                    if (metadataEntryName.isDefault()) {
                        value = metadataEntryName.getDefaultValue();
                    }
                    else {
                        value = importAsset.getMetadata(metadataEntryName);
                    }
                    if (value != null) {
                        Element assetMetadataElement = new Element("assetMetadata");
                        assetMetadataElement.setAttribute("directoryName", metadataEntryName.getDirectoryName());
                        assetMetadataElement.setAttribute("name", metadataEntryName.getName());
                        assetMetadataElement.setAttribute("value", value);
                        assetElement.addContent(assetMetadataElement);
                    }
                }

                assetsElement.addContent(assetElement);
            }
        }
        Document assetsDocument = new Document(assetsElement);
        String assetsDocumentString = outputter.outputString(assetsDocument);
        assetsDocument = null;

        // Built the same way as the structure links, with the same rule for parent attributes
        // under the root.
        Element categoryAssetsElement = new Element("categoryAssets");
        {
            Iterator categoryAssetTreeNodesIter = newCategoryAssetTreeNodes.iterator();
            while (categoryAssetTreeNodesIter.hasNext()) {
                ImportObjectTreeNode categoryAssetTreeNode = (ImportObjectTreeNode) categoryAssetTreeNodesIter.next();

                Element categoryAssetElement = new Element("categoryAsset");
                if (!categoryAssetTreeNode.getParentTreeNode().equals(_rootTreeNode)) {
                    IImportContainer parentImportContainer = (IImportContainer) categoryAssetTreeNode.getParentTreeNode().getImportObject();
                    categoryAssetElement.setAttribute("parentExists", String.valueOf(parentImportContainer instanceof ImportRemoteFolder));
                    categoryAssetElement.setAttribute("parentID", parentImportContainer.getID());
                }
                IImportObject childImportObject = categoryAssetTreeNode.getImportObject();
                // childExists is written as false for every asset link, whatever the type of the
                // child.
                categoryAssetElement.setAttribute("childExists", String.valueOf(false));
                categoryAssetElement.setAttribute("childID", childImportObject.getID());

                categoryAssetsElement.addContent(categoryAssetElement);
            }
        }
        Document categoryAssetsDocument = new Document(categoryAssetsElement);
        String categoryAssetsDocumentString = outputter.outputString(categoryAssetsDocument);
        categoryAssetsDocument = null;

        // Build the proposed URL string
        String url = new StringBuffer(String.valueOf(myServerUrl)).append("/wa/xmlImport").toString();

        // Create a new PostMethod
        PostMethod importRequest = new PostMethod(url);

        // The try starts right after the POST is created, so releaseConnection also runs when
        // building the parts, sending them or parsing the reply fails.
        try {
            // Multipart order: the credentials, then the four XML documents, then one file part
            // per asset in newImportObjects order.
            List partsList = new LinkedList();

            // Add the loginName
            partsList.add(new StringPart("loginName", myLoginName));

            // Add the password
            partsList.add(new StringPart("password", myPassword));

            // Add the categories document
            partsList.add(new StringPart("categories", categoriesDocumentString));

            // Add the assets document
            partsList.add(new StringPart("assets", assetsDocumentString));

            // Add the categoryStructures document
            partsList.add(new StringPart("categoryStructures", categoryStructuresDocumentString));

            // Add the categoryAssets document
            partsList.add(new StringPart("categoryAssets", categoryAssetsDocumentString));

            // Add the asset parts to the params
            int assetIndex = 0;
            // assetIndex and assetCount let each AssetPart report its position; the third of five
            // files gets index 2 and count 5.
            int assetCount = newImportObjects.size();
            long totalSize = 0;
            Iterator assetsIter = newImportObjects.iterator();
            while (assetsIter.hasNext()) {
                IImportObject importObject = (IImportObject) assetsIter.next();
                totalSize += importObject.getSize();
                // The file comes from the asset's getLocation as a local path, and the part also
                // receives the asset ID used in the assets document.
                AssetPart assetPart = new AssetPart(_progressMonitor, importObject.getID(), new File(importObject.getLocation()), assetIndex++, assetCount);
                partsList.add(assetPart);
            }

            // A second beginTask moves the monitor from the unknown-length phase to byte-based
            // work. beginTask takes an int, so a total of 3,000,000,000 bytes is clamped to
            // 2,147,483,647.
            _progressMonitor.beginTask(new StringBuffer("Uploading ").append(assetCount).append(" assets ...").toString(), (int) Math.min(totalSize, Integer.MAX_VALUE));

            // push the request
            Part[] parts = (Part[]) partsList.toArray(new Part[partsList.size()]);
            // MultipartRequestEntity builds the multipart body from the parts and the method's
            // params.
            importRequest.setRequestEntity(new MultipartRequestEntity(parts, importRequest.getParams()));
            HttpClient client = new HttpClient();
            int status = client.executeMethod(importRequest);

            // Make sure the request came back ok.
            if (status != 200) {
                // On a non-200 reply myAssetImportID stays null, because the wait above cleared it
                // before this request was built.
                throw new IOException(new StringBuffer("Failed to send import to server: ").append(importRequest.getResponseBodyAsString()).toString());
            }

            // read the result
            Document responseDocument = parseResponseDocument(importRequest);

            // A reply without an assetImportID attribute stores null, which makes the next wait
            // return at once.
            myAssetImportID = responseDocument.getRootElement().getAttributeValue("assetImportID");
        }
        finally {
            // Release the HttpClient
            importRequest.releaseConnection();
        }
    }

    /**
     * Returns at once when no import is pending. Otherwise it polls every 5 seconds until the
     * server reports completed="true", or until the status comes back null. The ID is cleared and
     * every listener is told before a failure is thrown, so listeners also hear about failed
     * imports.
     */
    public synchronized void waitForLastAssetImportToComplete(IProgressMonitor _progressMonitor) throws IOException, JDOMException, ImportFailedException {
        if (myAssetImportID != null) {
            // The monitor may be null here; it is then simply not updated.
            if (_progressMonitor != null) {
                _progressMonitor.beginTask("Importing ...", IProgressMonitor.UNKNOWN);
            }
            boolean succeeded = true;
            boolean completed = false;
            while (!completed) {
                Element assetImportStatus = getLastAssetImportStatus();
                // The status is null only when no import ID is stored, and that case counts as a
                // success.
                if (assetImportStatus == null) {
                    completed = true;
                }
                else {
                    // Boolean.valueOf treats a missing attribute, or any text other than a
                    // case-insensitive "true", as false. A status without completed therefore
                    // keeps the loop polling, and one without succeeded counts as a failure.
                    if (Boolean.valueOf(assetImportStatus.getAttributeValue("completed")).booleanValue()) {
                        completed = true;
                        succeeded = Boolean.valueOf(assetImportStatus.getAttributeValue("succeeded")).booleanValue();
                    }
                    else {
                        if (_progressMonitor != null) {
                            StringBuffer statusBuffer = new StringBuffer();

                            statusBuffer.append("Imported ");
                            // Missing counters are appended as the text "null", as in "Imported 3
                            // of null Files".
                            statusBuffer.append(assetImportStatus.getAttributeValue("filesCompleted"));
                            statusBuffer.append(" of ");
                            statusBuffer.append(assetImportStatus.getAttributeValue("filesEnqueued"));
                            statusBuffer.append(" Files, ");

                            statusBuffer.append(assetImportStatus.getAttributeValue("foldersCompleted"));
                            statusBuffer.append(" of ");
                            statusBuffer.append(assetImportStatus.getAttributeValue("foldersEnqueued"));
                            statusBuffer.append(" Folders, ");

                            statusBuffer.append(assetImportStatus.getAttributeValue("thumbnailsCompleted"));
                            statusBuffer.append(" of ");
                            statusBuffer.append(assetImportStatus.getAttributeValue("thumbnailsEnqueued"));
                            statusBuffer.append(" Thumbnails");

                            _progressMonitor.subTask(statusBuffer.toString());
                        }

                        try {
                            // Each pass waits 5000 ms and then sends a fresh status request.
                            Thread.sleep(5000);
                        }
                        catch (InterruptedException _ex) {
                            // Restores the interrupt flag before converting to
                            // InterruptedIOException, so callers further up can still see the
                            // interrupt. myAssetImportID stays set, and a later wait resumes
                            // polling the same import.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("Interrupted while waiting for the import to complete.");
                        }
                    }
                }
            }
            // Copied before clearing, so listeners receive the finished ID while
            // getLastAssetImportStatus already returns null.
            String assetImportID = myAssetImportID;
            myAssetImportID = null;
            for (int i = 0; i < myListeners.size(); i++) {
                ((IAssetVaultProtocolListener) myListeners.get(i)).assetVaultAssetImportFinished(this, assetImportID);
            }
            if (!succeeded) {
                throw new ImportFailedException("The last import did not complete successfully.");
            }
        }
    }

    /**
     * Returns the status root element of the stored import, or null when no import is pending.
     */
    public Element getLastAssetImportStatus() throws IOException, JDOMException {
        Element lastAssetImportStatus;
        if (myAssetImportID == null) {
            lastAssetImportStatus = null;
        }
        else {
            lastAssetImportStatus = getAssetImportStatus(myAssetImportID);
        }
        return lastAssetImportStatus;
    }

    /**
     * Posts the credentials and the given ID to xmlGetAssetImportStatus and returns the root
     * element. Its attributes, such as completed, succeeded and the Completed/Enqueued counters,
     * are read by waitForLastAssetImportToComplete.
     */
    public Element getAssetImportStatus(String _assetImportID) throws IOException, JDOMException {
        // Build the proposed URL string
        String url = new StringBuffer(String.valueOf(myServerUrl)).append("/wa/xmlGetAssetImportStatus").toString();

        // Create a new PostMethod
        PostMethod assetImportStatusRequest = new PostMethod(url);

        // Add the loginName
        assetImportStatusRequest.addParameter("loginName", myLoginName);

        // Add the password
        assetImportStatusRequest.addParameter("password", myPassword);

        // Add the AssetImportID
        assetImportStatusRequest.addParameter("assetImportID", _assetImportID);

        try {
            // Create an HTTPClient to talk to AV
            HttpClient client = new HttpClient();

            // Post the request
            int status = client.executeMethod(assetImportStatusRequest);

            // Make sure the request came back ok. or throw an exception.
            if (status != 200) {
                throw new IOException(new StringBuffer("Failed to get asset import status: ").append(
                        assetImportStatusRequest.getResponseBodyAsString()).toString());
            }

            // Parse the document from the response
            Document doc = parseResponseDocument(assetImportStatusRequest);

            // return the root element
            return doc.getRootElement();
        }
        finally {
            // Release the HttpClient
            assetImportStatusRequest.releaseConnection();
        }
    }

    /**
     * Fetches the names from xmlGetRequiredMetadataEntryNames. Every child of the root, whatever
     * its tag, becomes one MetadataEntryName built from its directoryName and name attributes. The
     * cache is replaced only after the whole array is built, so a failure leaves the old cache in
     * place.
     */
    public MetadataEntryName[] getRequiredMetadataEntryNames() throws IOException, JDOMException {
        // Build the proposed URL string
        String url = new StringBuffer(String.valueOf(myServerUrl)).append("/wa/xmlGetRequiredMetadataEntryNames").toString();

        // Create a new PostMethod
        PostMethod requiredMetadataEntryNamesRequest = new PostMethod(url);

        // Add the loginName
        requiredMetadataEntryNamesRequest.addParameter("loginName", myLoginName);

        // Add the password
        requiredMetadataEntryNamesRequest.addParameter("password", myPassword);

        try {
            // Create an HTTPClient to talk to AV
            HttpClient client = new HttpClient();

            // Post the request
            int status = client.executeMethod(requiredMetadataEntryNamesRequest);

            // Make sure the request came back ok. or throw an exception.
            if (status != 200) {
                throw new IOException(new StringBuffer("Failed to get required metadata entry names: ").append(
                        requiredMetadataEntryNamesRequest.getResponseBodyAsString()).toString());
            }

            // Parse the document from the response
            Document metadataEntryNamesDocument = parseResponseDocument(requiredMetadataEntryNamesRequest);

            // get the root element
            Element metadataEntryNamesElement = metadataEntryNamesDocument.getRootElement();
            List metadataEntryNamesList = metadataEntryNamesElement.getChildren();
            // The array size equals the number of children, so three children give three entries.
            MetadataEntryName[] metadataEntryNames = new MetadataEntryName[metadataEntryNamesList.size()];
            for (int i=0; i < metadataEntryNames.length; i++) {
                Element metadataEntryNameElement = (Element)metadataEntryNamesList.get(i);
                metadataEntryNames[i] = new MetadataEntryName(metadataEntryNameElement.getAttributeValue("directoryName"), metadataEntryNameElement.getAttributeValue("name"));
            }
            myMetadataEntryNames = metadataEntryNames;
            // return result
            return metadataEntryNames;
        }
        finally {
            // Release the HttpClient
            requiredMetadataEntryNamesRequest.releaseConnection();
        }
    }

    /*
     * Test Harness for AssetVaultProtocol
     */

    public static void main(String[] args) throws IOException, JDOMException {
        // Creates a protocol with fixed settings and prints the top-level categories. The fetch
        // also fires a connection event, but no listeners are registered here.
        AssetVaultProtocol protocol = new AssetVaultProtocol(
                "https://extranet.assetserver.example/cgi-bin/WebObjects/AssetVault.woa", "admin", "admin");
        CategoryList categoryList = protocol.getTopLevelCategories();
        System.out.println(new StringBuffer("AssetVaultProtocol.main: ").append(categoryList).toString());
    }
}
