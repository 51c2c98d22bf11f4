/*
 * Holds the state behind the import screen. It keeps a remote tree, a fixed root filled with the
 * server's top-level categories, and a local tree that is rebuilt whenever files are selected.
 * Connection settings live in the user's Java preferences. Each change is announced as a JavaBeans
 * property change event under one of the constants declared here. As a protocol listener, it
 * reloads the required metadata names and the remote categories after a connection change or a
 * finished asset import. An upload copies local children into a remote category and sends the
 * remote tree. It then waits for the last import and either moves uploaded local files to a trash
 * folder or clears their upload flags.
 */
package com.mibero.assetvault.model;

import com.mibero.assetvault.AssetVaultImporter;
import com.mibero.assetvault.AssetVaultProtocol;
import com.mibero.assetvault.ImportFailedException;
import com.mibero.assetvault.event.IAssetVaultProtocolListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jdom.JDOMException;

public class AssetVaultImportModel implements IAssetVaultProtocolListener {
	public static final String LOCAL_ROOT_TREE_NODE_PROPERTY = "LocalImportTreeNodes";
	public static final String REMOTE_ROOT_TREE_NODE_PROPERTY = "RemoteImportTreeNodes";
	public static final String SELECTED_FILES_PROPERTY = "SelectedFolder";
	public static final String METADATA_ENTRY_NAMES_PROPERTY = "MetadataEntryNames";
	public static final String SERVER_URL_PROPERTY = "ServerUrl";
	public static final String LOGIN_NAME_PROPERTY = "LoginName";
	public static final String PASSWORD_PROPERTY = "Password";
	public static final String AUTOLOGIN_PROPERTY = "AutoLogin";
	public static final String DELETE_AFTER_UPLOAD_PROPERTY = "DeleteAfterUpload";
	
	private SimpleImportContainer myRemoteRootCategory;
	private ImportObjectTreeNode myRemoteRootTreeNode;
	private IImportContainer myLocalRootCategory;
	private ImportObjectTreeNode myLocalRootTreeNode;
	private AssetVaultProtocol myProtocol;
	/**
	 * Null until setSelectedFiles first runs.
	 */
	private File[] mySelectedFiles;
	/**
	 * Null until names arrive from the server or are set directly.
	 */
	private MetadataEntryName[] myMetadataEntryNames;
  private PropertyChangeSupport myPropertyChangeSupport;
	private Preferences myPreferences;
	/**
	 * Held only in memory; while it is null, getPassword falls back to the value in the
	 * preferences.
	 */
	private String myPassword;
	/**
	 * Copied from CategoryList.hasRole on each remote refresh; false before the first one.
	 */
	private boolean myCanAddTopLevelCategories;
	
	public AssetVaultImportModel() {
		// With no protocol given, the constructor builds one from the stored server URL, login
		// name and password.
		this(null);
	}
	
  public AssetVaultImportModel(AssetVaultProtocol protocol) {
		// Both roots start as non-editable containers. The local pair is replaced by
		// setSelectedFiles, while the remote pair stays for the model's lifetime and only has its
		// children swapped.
		myRemoteRootCategory = new SimpleImportContainer("Remote Root", false);
		myRemoteRootCategory.setEditable(false);
		myRemoteRootTreeNode = new ImportObjectTreeNode(null, myRemoteRootCategory);

		myLocalRootCategory = new SimpleImportContainer("Local Root", false);
		((SimpleImportContainer)myLocalRootCategory).setEditable(false);
		myLocalRootTreeNode = new ImportObjectTreeNode(null, myLocalRootCategory);
    myPropertyChangeSupport = new PropertyChangeSupport(this);
    // The getters read this node again on every call, so a setter's new value is seen at once.
    myPreferences = Preferences.userNodeForPackage(AssetVaultImporter.class);
    if (protocol == null) {
      myProtocol = new AssetVaultProtocol(getServerUrl(), getLoginName(), getPassword());    	
    }
    else {
    	myProtocol = protocol;
    }
    myProtocol.addProtocolListener(this);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		myPropertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		myPropertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	/**
	 * Listener methods cannot throw checked exceptions, so failures from the server calls are
	 * rethrown unchecked.
	 */
	public void assetVaultAssetImportFinished(AssetVaultProtocol protocol, String assetImportID) {
		try {
			refreshRemoteDependencies();
		}
		catch (Throwable t) {
			throw new RuntimeException("Failed to update metadata entry names.", t);
		}
	}
	
	public void assetVaultConnectionChanged(AssetVaultProtocol protocol) {
		try {
			refreshRemoteDependencies();
		}
		catch (Throwable t) {
			throw new RuntimeException("Failed to update metadata entry names.", t);
		}
	}
	
	public boolean canAddTopLevelCategories() {
		return myCanAddTopLevelCategories;
	}
	
	/**
	 * Metadata names are published first. The remote root's children and its child tree nodes are
	 * then cleared and refilled from the server list, and resetAddedChildren is called once they
	 * are in. The event carries a null old value, so PropertyChangeSupport always delivers it.
	 */
	protected void refreshRemoteDependencies() throws IOException, JDOMException {
		MetadataEntryName[] metadataEntryNames = myProtocol.getRequiredMetadataEntryNames();
		setMetadataEntryNames(metadataEntryNames);
				
		CategoryList categoryList = myProtocol.getTopLevelCategories();
		myCanAddTopLevelCategories = categoryList.hasRole();
		myRemoteRootCategory.removeAllChildren();
		myRemoteRootTreeNode.clearChildrenTreeNodes();
		List<IImportObject> children = categoryList.getCategories();
		for (IImportObject child : children) {
			myRemoteRootCategory.addChild(child);
		}
		myRemoteRootCategory.resetAddedChildren();
		myPropertyChangeSupport.firePropertyChange(REMOTE_ROOT_TREE_NODE_PROPERTY, null, myRemoteRootTreeNode);
	}
		
	public void setDeleteAfterUpload(boolean deleteAfterUpload) {
		// Reads the stored value before and after the write; PropertyChangeSupport drops the event
		// when they are equal, so repeating a value is silent.
		boolean oldDeleteAfterUpload = isDeleteAfterUpload();
		myPreferences.putBoolean(DELETE_AFTER_UPLOAD_PROPERTY, deleteAfterUpload);
		myPropertyChangeSupport.firePropertyChange(DELETE_AFTER_UPLOAD_PROPERTY, oldDeleteAfterUpload, isDeleteAfterUpload());
	}
	
	public boolean isDeleteAfterUpload() {
		return myPreferences.getBoolean(DELETE_AFTER_UPLOAD_PROPERTY, false);
	}
	
	public IImportContainer getLocalRootCategory() {
		return myLocalRootCategory;
	}
	
	public ImportObjectTreeNode getLocalRootTreeNode() {
		return myLocalRootTreeNode;
	}
	
	public IImportContainer getRemoteRootCategory() {
		return myRemoteRootCategory;
	}
	
	public ImportObjectTreeNode getRemoteRootTreeNode() {
		return myRemoteRootTreeNode;
	}
	
	public AssetVaultProtocol getProtocol() {
		return myProtocol;
	}
	
	/**
	 * Only the remote tree is checked; what counts as modified is decided by the remote root
	 * container.
	 */
	public boolean hasChanges() throws IOException {
		return myRemoteRootCategory.isModified();
	}
	
	/**
	 * Synchronized on the model, so calls through here run one at a time; force is passed straight
	 * to the protocol.
	 */
	public synchronized void updateProtocolConnection(boolean force) throws IOException, JDOMException {
		myProtocol.setConnectionInfo(getServerUrl(), getLoginName(), getPassword(), force);
	}
	
	public void setServerUrl(String url) {
		String oldUrl = getServerUrl();
		myPreferences.put(SERVER_URL_PROPERTY, url);
		myPropertyChangeSupport.firePropertyChange(SERVER_URL_PROPERTY, oldUrl, getServerUrl());
	}
	
	public String getServerUrl() {
		return myPreferences.get(SERVER_URL_PROPERTY, "http://www.yourhost.com/cgi-bin/WebObjects/AssetVault.woa");
	}

	public void setLoginName(String loginName) {
		String oldLoginName = getLoginName();
		myPreferences.put(LOGIN_NAME_PROPERTY, loginName);
		myPropertyChangeSupport.firePropertyChange(LOGIN_NAME_PROPERTY, oldLoginName, getLoginName());
	}
	
	/**
	 * An empty string when nothing is stored.
	 */
	public String getLoginName() {
		return myPreferences.get(LOGIN_NAME_PROPERTY, "");
	}
	
	public void setPassword(String password) {
		// Read before myPassword changes, so the event's old value may be the one from the
		// preferences.
		String oldPassword = getPassword();
		myPassword = password;
		storePassword();
		myPropertyChangeSupport.firePropertyChange(PASSWORD_PROPERTY, oldPassword, getPassword());
	}
	
	public String getPassword() {
		// Once set in this session, the in-memory value wins even when empty.
		return myPassword != null ? myPassword : myPreferences.get(PASSWORD_PROPERTY, "");
	}

	// The password stays in memory; only Auto-Login, which needs it on the next start, keeps it in the preferences.
	private void storePassword() {
		if (isAutoLogin()) {
			myPreferences.put(PASSWORD_PROPERTY, getPassword());
		} else {
			myPreferences.remove(PASSWORD_PROPERTY);
		}
	}

	public void setAutoLogin(boolean autoLogin) {
		boolean oldAutoLogin = isAutoLogin();
		// The flag is written before storePassword, which reads it to choose between saving and
		// erasing the stored password.
		myPreferences.putBoolean(AUTOLOGIN_PROPERTY, autoLogin);
		storePassword();
		myPropertyChangeSupport.firePropertyChange(AUTOLOGIN_PROPERTY, oldAutoLogin, isAutoLogin());
	}
	
	public boolean isAutoLogin() {
		return myPreferences.getBoolean(AUTOLOGIN_PROPERTY, false);
	}
	
	public MetadataEntryName[] getMetadataEntryNames() {
		return myMetadataEntryNames;
	}

	public void setMetadataEntryNames(MetadataEntryName[] metadataEntryNames) {
		MetadataEntryName[] oldMetadataEntryNames = myMetadataEntryNames;
		// No copy is kept, and arrays compare by identity in the event, so passing the same array
		// again fires nothing.
		myMetadataEntryNames = metadataEntryNames;
		myPropertyChangeSupport.firePropertyChange(METADATA_ENTRY_NAMES_PROPERTY, oldMetadataEntryNames, myMetadataEntryNames);
	}
	
  public void setSelectedFolder(File file) throws IOException {
    // A plain file or a missing path is rejected; a folder becomes a one-element selection.
    if (!file.isDirectory()) {
      throw new IllegalArgumentException("The given parameter must be a folder.");
    }
    setSelectedFiles(new File[] { file });
  }
  
	public void setSelectedFiles(File[] selectedFiles) throws IOException {
		File[] oldSelectedFiles = mySelectedFiles;
		IImportContainer oldLocalRootCategory = myLocalRootCategory;
		ImportObjectTreeNode oldLocalRootTreeNode = myLocalRootTreeNode;

		// A single folder, e.g. {photos}, becomes the local root itself, with its contents as
		// children. Anything else, e.g. {a.jpg, b.jpg}, two folders or an empty array, is wrapped
		// in a new non-editable Local Root.
		if (selectedFiles.length == 1 && selectedFiles[0].isDirectory()) {
			IImportContainer localRootCategory = (IImportContainer)ImportLocalFile.createImportObject(selectedFiles[0], true);
			ImportObjectTreeNode localRootTreeNode = new ImportObjectTreeNode(null, localRootCategory);
			myLocalRootCategory = localRootCategory;
			myLocalRootTreeNode = localRootTreeNode;
			mySelectedFiles = selectedFiles;
		}
		else {
			SimpleImportContainer localRootCategory = new SimpleImportContainer("Local Root", false);
			localRootCategory.setEditable(false);
			ImportObjectTreeNode localRootTreeNode = new ImportObjectTreeNode(null, localRootCategory);
			for (int i = 0; i < selectedFiles.length; i++) {
				ILocalImportObject localImportObject = ImportLocalFile.createImportObject(selectedFiles[i], true);
				// Paths that are neither a file nor a folder, such as ones that no longer exist,
				// yield null and are skipped.
				if (localImportObject != null) {
					localRootCategory.addChild(localImportObject);
				}
			}
			myLocalRootCategory = localRootCategory;
			myLocalRootTreeNode = localRootTreeNode;
			mySelectedFiles = selectedFiles;
		}

    myPropertyChangeSupport.firePropertyChange(SELECTED_FILES_PROPERTY, oldSelectedFiles, mySelectedFiles);
    myPropertyChangeSupport.firePropertyChange(LOCAL_ROOT_TREE_NODE_PROPERTY, oldLocalRootTreeNode, myLocalRootTreeNode);
  }
  
  public File[] getSelectedFiles() {
    return mySelectedFiles;
  }
  
  /**
   * The node's object must be a container. Every local root child is added to it, and its child
   * tree nodes are cleared so they are built again. The whole remote tree is then sent through
   * uploadChanges.
   */
  public void uploadIntoCategory(ImportObjectTreeNode parentCategoryTreeNode, IProgressMonitor progressMonitor) throws HttpException, IOException, JDOMException, ImportFailedException {
		IImportContainer parentCategory = (IImportContainer)parentCategoryTreeNode.getImportObject();
  	List<IImportObject> localRootCategoryChildren = myLocalRootCategory.getChildren();
  	for (IImportObject child : localRootCategoryChildren) {
  		parentCategory.addChild(child);
  	}
  	parentCategoryTreeNode.clearChildrenTreeNodes();
  	uploadChanges(progressMonitor);
  }

  public void uploadChanges(IProgressMonitor progressMonitor) throws HttpException, IOException, JDOMException, ImportFailedException {
    // The call blocks until the protocol reports the last asset import complete, and only then is
    // the local side changed.
    myProtocol.sendChanges(myRemoteRootTreeNode, progressMonitor);
		myProtocol.waitForLastAssetImportToComplete(progressMonitor);
    if (isDeleteAfterUpload()) {
      moveUploadedImportObjectsToTrash();      
    }
    else {
      deselectUploadedImportObjects();      
    }
    // A null old value makes the event fire even though the local root node itself is unchanged.
    myPropertyChangeSupport.firePropertyChange(LOCAL_ROOT_TREE_NODE_PROPERTY, null, myLocalRootTreeNode);
  }

  /**
   * Prefers a .AssetVaultTrash folder beside the object's file. It falls back to one in
   * java.io.tmpdir when the object is not local or that folder cannot be made, and only a failure
   * there throws.
   */
  protected File getTrashFolder(IImportObject importObject) throws IOException {
    File trashFolder = null;
    if (importObject instanceof ILocalImportObject) {
      File trashParentFolder = ((ILocalImportObject)importObject).getFile().getParentFile();

      trashFolder = new File(trashParentFolder, ".AssetVaultTrash");
      if (!trashFolder.exists() && !trashFolder.mkdirs()) {
        trashFolder = null;
      }
    }

    if (trashFolder == null) {
      File trashParentFolder = new File(System.getProperty("java.io.tmpdir"));

      trashFolder = new File(trashParentFolder, ".AssetVaultTrash");
      if (!trashFolder.exists() && !trashFolder.mkdirs()) {
        throw new IOException("Unable to create trash folder '" + trashFolder.getAbsolutePath() + "'.");
      }        
    }

    return trashFolder;
  }

  public void moveAllImportObjectsToTrash() throws IOException {
    moveImportObjectsToTrash(false);
  }

  public void moveUploadedImportObjectsToTrash() throws IOException {
    moveImportObjectsToTrash(true);
  }
  
  public void deselectUploadedImportObjects() throws IOException {
    // Only direct children of the local root are cleared; a folder passes the flag on to its own
    // loaded children.
    List<IImportObject> childrenImportObjects = myLocalRootCategory.getChildren();
    for (IImportObject importObject : childrenImportObjects) {
      if (importObject instanceof IUploadableImportObject) {
        if (((IUploadableImportObject)importObject).shouldUpload()) {
          ((IUploadableImportObject)importObject).setShouldUpload(false);
        }
      }
    }
  }
  
  public void setShouldUploadAllImportObjects(boolean newShouldUpload) throws IOException {
    setShouldUploadAllImportObjects(myLocalRootCategory, newShouldUpload);
  }

  /**
   * Recurses only into uploadable containers that are already loaded, so unopened folders are not
   * read from disk; their children take the folder's flag when first listed.
   */
  protected void setShouldUploadAllImportObjects(IImportContainer localCategory, boolean newShouldUpload) throws IOException {
  	if (localCategory.isLoaded()) {
  		List<IImportObject> childrenImportObjects = localCategory.getChildren();
  		for (IImportObject importObject : childrenImportObjects) {
  			if (importObject instanceof IUploadableImportObject) {
  				((IUploadableImportObject)importObject).setShouldUpload(newShouldUpload);
  				if (importObject instanceof IImportContainer) {
  					setShouldUploadAllImportObjects((IImportContainer)importObject, newShouldUpload);
  				}
  			}
  		}
  	}
  }
	
  public void moveImportObjectsToTrash(boolean uploadOnly) throws IOException {
    // Only the local root's direct children are examined; moving a folder moves its contents with
    // it.
    List<IImportObject> childrenImportObjects = myLocalRootCategory.getChildren();
    moveImportObjectsToTrash(childrenImportObjects.iterator(), uploadOnly);
  }
  
  public void moveImportObjectsToTrash(Iterator importObjects, boolean uploadOnly) throws IOException {
    while (importObjects.hasNext()) {
      IImportObject importObject = (IImportObject)importObjects.next();
      
      boolean uploadedImportObject = false;
      // With uploadOnly, an object qualifies only when it is uploadable and flagged; otherwise
      // every object does. Either way, only local objects are moved.
      if (uploadOnly) {
        if (importObject instanceof IUploadableImportObject) {
          IUploadableImportObject uploadImportObject = (IUploadableImportObject)importObject;
          if (uploadImportObject.shouldUpload()) {
            uploadedImportObject = true;
          }
        }
      }
      else {
        uploadedImportObject = true;
      }
      
      if (uploadedImportObject) {
        if (importObject instanceof ILocalImportObject) {
          File trashFolder = getTrashFolder(importObject);

          File fromFile = ((ILocalImportObject)importObject).getFile();
          File toFile = new File(trashFolder, fromFile.getName());
          // an item of the same name already in the trash keeps its place: this one gets a number
          for (int copy = 2; toFile.exists(); copy++) {
            // The number goes before the last extension, e.g. clip.mov becomes clip 2.mov, then
            // clip 3.mov; a name with no dot, e.g. notes, becomes notes 2.
            toFile = new File(trashFolder, fromFile.getName().replaceFirst("(\\.[^.]*)?$", " " + copy + "$1"));
          }
          // A failed rename ends the pass with an IOException; objects already moved stay in the
          // trash and the local root is not refreshed.
          if (!fromFile.renameTo(toFile)) {
            throw new IOException("Failed to move '" + fromFile.getAbsolutePath() + "' to '" + toFile.getAbsolutePath() + "'.");
          }
        }        
      }
    }
    // Runs after every move, so the local tree is refreshed once rather than per object.
    myLocalRootCategory.refresh();
  }
}
