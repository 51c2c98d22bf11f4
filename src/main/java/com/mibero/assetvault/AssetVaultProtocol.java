/*
 * Client for the asset server's web actions. Most calls post the stored login name and password to
 * a path under the server URL, parse the XML reply, and turn it into categories, assets, metadata
 * names or import status. testConnection probes the base URL, keeps the URL reached after
 * redirects, then loads the top-level categories, which marks the client connected and notifies
 * listeners. sendChanges walks a tree of import objects to pick what to upload and sends four XML
 * descriptions plus every asset file in one multipart POST. It keeps the returned import ID, which
 * waitForLastAssetImportToComplete later polls until the server reports the import finished.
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
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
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

public class AssetVaultProtocol {
  private String myLoginName;
  private String myPassword;
  private String myServerUrl;
  /**
   * ID of the server import started by the last sendChanges. While it is non-null, that import has
   * not yet been waited for.
   */
  private String myAssetImportID;
  /**
   * Cleared by setConnectionInfo and set again only after a category fetch succeeds.
   */
  private boolean myConnected;
  /**
   * Told of connection changes and of finished imports, in the order they were added.
   */
  private List<IAssetVaultProtocolListener> myListeners;
  /**
   * Cached by getRequiredMetadataEntryNames and merged into every asset's metadata in sendChanges.
   * It is null until that call succeeds.
   */
  private MetadataEntryName[] myMetadataEntryNames;
  
  public AssetVaultProtocol(String serverUrl, String loginName, String password) {
    myServerUrl = serverUrl;
    myLoginName = loginName;
    myPassword = password;
    myListeners = new LinkedList<IAssetVaultProtocolListener>();
  }
  
  public void addProtocolListener(IAssetVaultProtocolListener listener) {
    myListeners.add(listener);
  }
  
  public void removeProtocolListener(IAssetVaultProtocolListener listener) {
    myListeners.remove(listener);
  }
  
  public boolean isConnected() {
    return myConnected;
  }
  
  /**
   * Any settings change drops the connected flag. With testConnection true the new settings are
   * probed at once; a failure propagates and leaves the flag false.
   */
  public void setConnectionInfo(String serverUrl, String loginName, String password, boolean testConnection) throws IOException, JDOMException {
    myServerUrl = serverUrl;
    myLoginName = loginName;
    myPassword = password;
    
    myConnected = false;
    if (testConnection) {
      testConnection();
    }
  }
  
  /**
   * Returns null when no URL is set. A URL with an unknown protocol throws MalformedURLException.
   */
  public String getHostName() throws MalformedURLException {
    String hostName;
    if (myServerUrl == null) {
      hostName = null;
    } else {
      URL url = new URL(myServerUrl);
      hostName = url.getHost();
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
   * Sends a plain GET to the base URL with a 7.5 s connect timeout. On 200 the URL is replaced by
   * the final one after redirects, and later paths such as /wa/xmlGetCategories are appended to
   * it. Any other status throws. The category fetch that follows sends the credentials and sets
   * the connected state.
   */
  public void testConnection() throws IOException, JDOMException {
    GetMethod testConnectionGet = new GetMethod(myServerUrl);
    try {
      testConnectionGet.setFollowRedirects(true);
      HttpClient client = new HttpClient();
      client.getHttpConnectionManager().getParams().setConnectionTimeout(7500);
      int statusCode = client.executeMethod(testConnectionGet);
      if (statusCode == HttpStatus.SC_OK) {
        myServerUrl = testConnectionGet.getURI().getURI();
      } else {
        throw new IOException("Failed to connect to " + myServerUrl + ".");
      }
    } finally {
      // Releasing in finally returns the connection even when executeMethod or the status check
      // throws.
      testConnectionGet.releaseConnection();
    }
    getTopLevelCategories();
  }
  
  private void setConnected(boolean connected) {
    // Listeners are notified only when the flag goes from false to true, so repeated successful
    // fetches notify once.
    if (!myConnected) {
      myConnected = true;
      fireConnectionChanged();
    }
  }
  
  public void fireConnectionChanged() {
    for (int i = 0; i < myListeners.size(); i++) {
      IAssetVaultProtocolListener listener = myListeners.get(i);
      listener.assetVaultConnectionChanged(this);
    }
  }
  
  /**
   * The parser does not resolve external general or parameter entities and does not load an
   * external DTD, so it reads only the response body. Whitespace the parser reports as ignorable
   * is dropped.
   */
  protected Document parseResponseDocument(PostMethod method) throws IOException, JDOMException {
    SAXBuilder builder = new SAXBuilder();
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    builder.setIgnoringElementContentWhitespace(true);
    return builder.build(method.getResponseBodyAsStream());
  }
  
  public CategoryList getTopLevelCategories() throws IOException, JDOMException {
    // A null ID sends no categoryID parameter.
    CategoryList categoryList = getChildCategoriesForCategoryWithID(null);
    setConnected(true);
    return categoryList;
  }
  
  /**
   * Posts with the CategoryAdmin role. On 200, each category child of the root becomes an
   * ImportRemoteFolder that holds this protocol, in document order. It is returned with the root's
   * hasRole flag. Any other status throws an IOException carrying the response body.
   */
  public CategoryList getChildCategoriesForCategoryWithID(String categoryID) throws IOException, JDOMException {
    String url = myServerUrl + "/wa/xmlGetCategories";
    PostMethod method = new PostMethod(url);
    method.addParameter("loginName", myLoginName);
    method.addParameter("password", myPassword);
    method.addParameter("roleName", "CategoryAdmin");
    if (categoryID != null) {
      method.addParameter("categoryID", categoryID);
    }
    try {
      HttpClient client = new HttpClient();
      client.getHttpConnectionManager().getParams().setConnectionTimeout(7500);
      int statusCode = client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        Document document = parseResponseDocument(method);
        List<ImportRemoteFolder> files = new LinkedList<>();
        Element rootElement = document.getRootElement();
        // The root is expected to carry hasRole, and its boolean value is returned with the list.
        boolean hasRole = rootElement.getAttribute("hasRole").getBooleanValue();
        Iterator<Element> iterator = rootElement.getChildren("category").iterator();
        while (iterator.hasNext()) {
          Element element = iterator.next();
          String id = element.getAttributeValue("id");
          String name = element.getAttributeValue("name");
          files.add(new ImportRemoteFolder(this, id, name));
        }
        return new CategoryList(hasRole, files);
      }
      throw new IOException("Failed to retrieve categories: " + method.getResponseBodyAsString());
    } finally {
      method.releaseConnection();
    }
  }
  
  /**
   * Works like the category call but returns ImportRemoteFile entries, each with its ID, name and
   * byte size.
   */
  public List getChildAssetsForCategoryWithID(String categoryID) throws IOException, JDOMException {
    String url = myServerUrl + "/wa/xmlGetAssets";
    PostMethod method = new PostMethod(url);
    method.addParameter("loginName", myLoginName);
    method.addParameter("password", myPassword);
    method.addParameter("roleName", "CategoryAdmin");
    method.addParameter("categoryID", categoryID);
    try {
      HttpClient client = new HttpClient();
      int statusCode = client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        Document document = parseResponseDocument(method);
        List<ImportRemoteFile> files = new LinkedList<>();
        Element categoryElement = document.getRootElement();
        Iterator<Element> iterator = categoryElement.getChildren("asset").iterator();
        while (iterator.hasNext()) {
          Element element = iterator.next();
          String id = element.getAttributeValue("id");
          String name = element.getAttributeValue("name");
          // A missing or non-numeric size makes Long.parseLong throw NumberFormatException out of
          // the method.
          long size = Long.parseLong(element.getAttributeValue("size"));
          files.add(new ImportRemoteFile(id, name, size));
        }
        return files;
      } 
      throw new IOException("Failed to retrieve categories: " + method.getResponseBodyAsString());
    } finally {
      method.releaseConnection();
    }
  }
  
  /**
   * Recursively fills four sets. Editable containers to create go into containers, and editable
   * assets into assets. The nodes whose parent link must be sent go into the two node sets. A
   * child's node is added here when the container lists it as added; its own recursion may add it
   * again, and the set keeps one copy.
   */
  protected void identifyChanges(ImportObjectTreeNode treeNode, Set<IImportContainer> containers, Set<IImportObject> assets, Set<ImportObjectTreeNode> containerTreeNodes, Set<ImportObjectTreeNode> assetTreeNodes) throws IOException {
    IImportObject importObject = treeNode.getImportObject();
    if (importObject instanceof IImportContainer) {
      IImportContainer importContainer = (IImportContainer)importObject;
      boolean shouldProcessChildren = false;
      if (importContainer.isEditable()) {
        if (ImportObjectUtils.shouldUpload(importContainer)) {
          containers.add(importContainer);
          containerTreeNodes.add(treeNode);
          shouldProcessChildren = true;
        }
      } else {
        // A read-only container adds nothing itself. It is walked only if its children are loaded,
        // to find new content inside existing remote folders.
        shouldProcessChildren = importContainer.isLoaded();
      }
      if (shouldProcessChildren) {
        List addedChildren = importContainer.getAddedChildren();
        Iterator childIterator = treeNode.getChildrenTreeNodes().iterator();
        while (childIterator.hasNext()) {
          ImportObjectTreeNode childTreeNode = (ImportObjectTreeNode)childIterator.next();
          IImportObject childImportObject = childTreeNode.getImportObject();
          // Children that shouldUpload rejects are skipped together with their whole subtree.
          if (ImportObjectUtils.shouldUpload(childImportObject)) {
            if (addedChildren.contains(childImportObject)) {
              if (childImportObject instanceof IImportContainer) {
                containerTreeNodes.add(childTreeNode);
              } else if (childImportObject instanceof IImportAsset) {
                assetTreeNodes.add(childTreeNode);
              }
            }
            identifyChanges(childTreeNode, containers, assets, containerTreeNodes, assetTreeNodes);
          }
        }
      }
    } else if (importObject.isEditable() && ImportObjectUtils.shouldUpload(importObject)) {
      assets.add(importObject);
      assetTreeNodes.add(treeNode);
    }
  }
  
  /**
   * First blocks until any earlier import finishes; that wait may throw ImportFailedException
   * before anything is sent. It then builds the four XML strings, adds the file parts and sends
   * one request. On 200 the reply's assetImportID is kept. The sets are LinkedHashSets, so the XML
   * elements and file parts follow the order of the tree walk.
   */
  public synchronized void sendChanges(ImportObjectTreeNode treeNode, IProgressMonitor progressMonitor) throws HttpException, IOException, JDOMException, ImportFailedException {
    waitForLastAssetImportToComplete(progressMonitor);
    progressMonitor.beginTask("Processing changes ...", IProgressMonitor.UNKNOWN);
    Set containers = new LinkedHashSet<IImportContainer>();
    Set assets = new LinkedHashSet<IImportObject>();
    Set containerTreeNodes = new LinkedHashSet<ImportObjectTreeNode>();
    Set assetTreeNodes = new LinkedHashSet<ImportObjectTreeNode>();
    identifyChanges(treeNode, containers, assets, containerTreeNodes, assetTreeNodes);
    XMLOutputter outputter = new XMLOutputter();
    outputter.setFormat(Format.getCompactFormat());
    
    Element categories = new Element("categories");
    Iterator iterator = containers.iterator();
    while (iterator.hasNext()) {
      IImportContainer container = (IImportContainer)iterator.next();
      Element category = new Element("category");
      category.setAttribute("id", container.getID());
      category.setAttribute("name", container.getName());
      categories.addContent(category);
    }
    // Dropping each element tree after it is serialised lets it be collected during the long
    // upload; only the strings are sent.
    String categoriesXML = outputter.outputString(new Document(categories));
    categories = null;
    
    Element categoryStructures = new Element("categoryStructures");
    Iterator containerTreeNodesIterator = containerTreeNodes.iterator();
    while (containerTreeNodesIterator.hasNext()) {
      ImportObjectTreeNode containerTreeNode = (ImportObjectTreeNode)containerTreeNodesIterator.next();
      Element categoryStructure = new Element("categoryStructure");
      // Nodes directly under the walked root get no parent attributes. Deeper nodes name their
      // parent and say whether it already exists on the server (an ImportRemoteFolder) or is
      // created in this import.
      if (!containerTreeNode.getParentTreeNode().equals(treeNode)) {
        ImportObjectTreeNode parentTreeNode = containerTreeNode.getParentTreeNode();
        IImportContainer parentContainer = (IImportContainer)parentTreeNode.getImportObject();
        categoryStructure.setAttribute("parentExists", String.valueOf(parentContainer instanceof ImportRemoteFolder));
        categoryStructure.setAttribute("parentID", parentContainer.getID());
      }
      IImportContainer container = (IImportContainer)containerTreeNode.getImportObject();
      // childExists is true only for a folder that already exists on the server.
      categoryStructure.setAttribute("childExists", String.valueOf(container instanceof ImportRemoteFolder));
      categoryStructure.setAttribute("childID", container.getID());
      categoryStructures.addContent(categoryStructure);
    }
    String categoryStructuresXML = outputter.outputString(new Document(categoryStructures));
    categoryStructures = null;
    
    Element assetsElement = new Element("assets");
    Iterator assetIterator = assets.iterator();
    while (assetIterator.hasNext()) {
      IImportAsset asset = (IImportAsset)assetIterator.next();
      Element assetElement = new Element("asset");
      assetElement.setAttribute("id", asset.getID());
      assetElement.setAttribute("name", asset.getName());
      // Union of the cached required names and the asset's own names. A HashSet is used, so names
      // equal under MetadataEntryName.equals are written once.
      Set fullMetadataEntryNames = new HashSet();
      if (myMetadataEntryNames != null) {
        for (int i = 0; i < myMetadataEntryNames.length; i++) {
          fullMetadataEntryNames.add(myMetadataEntryNames[i]);
        }
      }
      fullMetadataEntryNames.addAll(asset.getMetadataEntryNames());
      Iterator metadataEntryNameIterator = fullMetadataEntryNames.iterator();
      while (metadataEntryNameIterator.hasNext()) {
        MetadataEntryName metadataEntryName = (MetadataEntryName)metadataEntryNameIterator.next();
        String metadataValue;
        // A default entry always sends its fixed value, not the asset's own. A null value produces
        // no element at all.
        if (metadataEntryName.isDefault()) {
          metadataValue = metadataEntryName.getDefaultValue();
        } else {
          metadataValue = asset.getMetadata(metadataEntryName);
        }
        if (metadataValue != null) {
          Element assetMetadata = new Element("assetMetadata");
          assetMetadata.setAttribute("directoryName", metadataEntryName.getDirectoryName());
          assetMetadata.setAttribute("name", metadataEntryName.getName());
          assetMetadata.setAttribute("value", metadataValue);
          assetElement.addContent(assetMetadata);
        }
      }
      assetsElement.addContent(assetElement);
    }
    String assetsXML = outputter.outputString(new Document(assetsElement));
    assetsElement = null;
    
    Element categoryAssets = new Element("categoryAssets");
    Iterator assetTreeNodesIterator = assetTreeNodes.iterator();
    while (assetTreeNodesIterator.hasNext()) {
      ImportObjectTreeNode assetTreeNode = (ImportObjectTreeNode)assetTreeNodesIterator.next();
      Element categoryAsset = new Element("categoryAsset");
      if (!assetTreeNode.getParentTreeNode().equals(treeNode)) {
        ImportObjectTreeNode parentTreeNode = assetTreeNode.getParentTreeNode();
        IImportContainer parentContainer = (IImportContainer)parentTreeNode.getImportObject();
        categoryAsset.setAttribute("parentExists", String.valueOf(parentContainer instanceof ImportRemoteFolder));
        categoryAsset.setAttribute("parentID", parentContainer.getID());
      }
      IImportObject asset = assetTreeNode.getImportObject();
      // Assets are sent as new children, so childExists is always false here.
      categoryAsset.setAttribute("childExists", String.valueOf(false));
      categoryAsset.setAttribute("childID", asset.getID());
      categoryAssets.addContent(categoryAsset);
    }
    String categoryAssetsXML = outputter.outputString(new Document(categoryAssets));
    categoryAssets = null;
    outputter = null;
    
    String url = myServerUrl + "/wa/xmlImport";
    PostMethod method = new PostMethod(url);
    try {
      List parts = new LinkedList();
      // Credentials travel as plain form parts in the same multipart body as the files.
      parts.add(new StringPart("loginName", myLoginName));
      parts.add(new StringPart("password", myPassword));
      parts.add(new StringPart("categories", categoriesXML));
      parts.add(new StringPart("assets", assetsXML));
      parts.add(new StringPart("categoryStructures", categoryStructuresXML));
      parts.add(new StringPart("categoryAssets", categoryAssetsXML));
      
      // The counter gives each AssetPart a zero-based position, so the monitor reads "Uploading 1
      // of N" through "N of N".
      int assetCounter = 0;
      int assetCount = assets.size();
      long totalUploadSize = 0L;
      Iterator itr = assets.iterator();
      while (itr.hasNext()) {
        IImportObject asset = (IImportObject)itr.next();
        // Sizes are summed in bytes to set the monitor total below.
        totalUploadSize += asset.getSize();
        parts.add(new AssetPart(
            progressMonitor, 
            asset.getID(), 
            new File(asset.getLocation()), 
            assetCounter++, 
            assetCount));
      }
      assets = null;
      assetTreeNodes = null;
      assetTreeNodesIterator = null;
      
      // The total is capped because beginTask takes an int; for example, 3,000,000,000 bytes of
      // files becomes 2,147,483,647 units.
      progressMonitor.beginTask("Uploading " + assetCount + " assets ...", (int)Math.min(totalUploadSize, Integer.MAX_VALUE));
      
      Part[] partsArray = (Part[])parts.toArray(new Part[parts.size()]);
      // The entity writes the parts in list order, so the form fields go before the files. Each
      // AssetPart's send, and so its progress reporting, runs on this thread during executeMethod.
      method.setRequestEntity(new MultipartRequestEntity(partsArray, method.getParams()));
      HttpClient client = new HttpClient();
      int statusCode = client.executeMethod(method);
      
      if (statusCode == HttpStatus.SC_OK) {
        Document document = parseResponseDocument(method);
        // Kept so the next sendChanges, or an explicit wait, polls this import. A reply without
        // the attribute leaves it null, and the next wait then returns at once.
        myAssetImportID = document.getRootElement().getAttributeValue("assetImportID");
      } else {
        throw new IOException("Failed to send import to server: " + method.getResponseBodyAsString());
      }
    } finally {
      method.releaseConnection();
    } 
  }
  
  /**
   * Does nothing when no import is pending, and accepts a null monitor. Otherwise it polls every 5
   * s until the server reports completed, showing file, folder and thumbnail counts on the
   * monitor. It then clears the ID and notifies listeners even if the import failed. Only after
   * that does it throw ImportFailedException when succeeded was not true.
   */
  public synchronized void waitForLastAssetImportToComplete(IProgressMonitor progressMonitor) throws IOException, JDOMException, ImportFailedException {
    if (myAssetImportID != null) {
      if (progressMonitor != null) {
        progressMonitor.beginTask("Importing ...", IProgressMonitor.UNKNOWN);
      }
      boolean success = true;
      boolean completed = false;
      while (!completed) {
        Element assetImportElement = getLastAssetImportStatus();
        if (assetImportElement == null) {
          completed = true;
        } else {
          // A missing completed attribute parses as false, so polling goes on. Likewise, a missing
          // succeeded attribute counts as failure.
          boolean recordCompleted = Boolean.valueOf(assetImportElement.getAttributeValue("completed")).booleanValue();
          if (recordCompleted) {
            success = Boolean.valueOf(assetImportElement.getAttributeValue("succeeded")).booleanValue();
            completed = true;
          } else {
            if (progressMonitor != null) {
              StringBuffer subTaskName = new StringBuffer();
              subTaskName.append("Imported ");
              subTaskName.append(assetImportElement.getAttributeValue("filesCompleted"));
              subTaskName.append(" of ");
              subTaskName.append(assetImportElement.getAttributeValue("filesEnqueued"));
              subTaskName.append(" Files, ");
              subTaskName.append(assetImportElement.getAttributeValue("foldersCompleted"));
              subTaskName.append(" of ");
              subTaskName.append(assetImportElement.getAttributeValue("foldersEnqueued"));
              subTaskName.append(" Folders, ");
              subTaskName.append(assetImportElement.getAttributeValue("thumbnailsCompleted"));
              subTaskName.append(" of ");
              subTaskName.append(assetImportElement.getAttributeValue("thumbnailsEnqueued"));
              subTaskName.append(" Thumbnails");
              progressMonitor.subTask(subTaskName.toString());
            }
            try {
              Thread.sleep(5000L);
            } catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              throw new InterruptedIOException("Interrupted while waiting for the import to complete.");
            } 
          }
        } 
      }
      // The ID is cleared before listeners run, so a listener that calls back into this object
      // sees no pending import.
      String importID = myAssetImportID;
      myAssetImportID = null;
      for (int i = 0; i < myListeners.size(); i++) {
        IAssetVaultProtocolListener listener = myListeners.get(i);
        listener.assetVaultAssetImportFinished(this, importID);
      }
      if (!success) {
        throw new ImportFailedException("The last import did not complete successfully.");
      }
    }
  }
  
  /**
   * Returns null when no import is pending; otherwise it asks the server for that import's status.
   */
  public Element getLastAssetImportStatus() throws IOException, JDOMException {
    Element assetImportElement = null;
    if (myAssetImportID != null) {
      assetImportElement = getAssetImportStatus(myAssetImportID);
    }
    return assetImportElement;
  }
  
  public Element getAssetImportStatus(String assetImportID) throws IOException, JDOMException {
    String url = myServerUrl + "/wa/xmlGetAssetImportStatus";
    PostMethod method = new PostMethod(url);
    method.addParameter("loginName", myLoginName);
    method.addParameter("password", myPassword);
    method.addParameter("assetImportID", assetImportID);
    try {
      HttpClient client = new HttpClient();
      int statusCode = client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        Document document = parseResponseDocument(method);
        return document.getRootElement();
      }
      // Any status other than 200 throws, and the exception carries the response body.
      throw new IOException("Failed to get asset import status: " + method.getResponseBodyAsString());
    } finally {
      method.releaseConnection();
    }
  }
  
  /**
   * Each child of the reply's root becomes one name built from its directoryName and name
   * attributes, in document order. The array is cached, so required names are merged into uploads
   * only after this call has succeeded once.
   */
  public MetadataEntryName[] getRequiredMetadataEntryNames() throws IOException, JDOMException {
    String url = myServerUrl + "/wa/xmlGetRequiredMetadataEntryNames";
    PostMethod method = new PostMethod(url);
    method.addParameter("loginName", myLoginName);
    method.addParameter("password", myPassword);
    try {
      HttpClient client = new HttpClient();
      int statusCode = client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        Document document = parseResponseDocument(method);
        List requiredMetadataEntriesElements = document.getRootElement().getChildren();
        MetadataEntryName[] requiredMetadataEntryNames = new MetadataEntryName[requiredMetadataEntriesElements.size()];
        for (int i = 0; i < requiredMetadataEntryNames.length; i++) {
          Element element = (Element)requiredMetadataEntriesElements.get(i);
          String directoryName = element.getAttributeValue("directoryName");
          String name = element.getAttributeValue("name");
          requiredMetadataEntryNames[i] = new MetadataEntryName(directoryName, name);
        }
        myMetadataEntryNames = requiredMetadataEntryNames;
        return requiredMetadataEntryNames;
      } 
      throw new IOException("Failed to get required metadata entry names: " + method.getResponseBodyAsString());
    } finally {
      method.releaseConnection();
    }
  }
  
  /**
   * Command-line check: loads the top-level categories from the URL in the first argument, or a
   * built-in default, and prints them.
   */
  public static void main(String[] args) throws IOException, JDOMException {
    String serverUrl = args.length > 0 ? args[0] : "https://assets.example/cgi-bin/WebObjects/AssetVault.woa";
    AssetVaultProtocol protocol = new AssetVaultProtocol(serverUrl, "admin", "PASSWORD");
    CategoryList categoryList = protocol.getTopLevelCategories();
    System.out.println("AssetVaultProtocol.main: " + categoryList);
  }
}
