/*
 * Keeps two trees of import objects and reports their changes to listeners as property change
 * events: a local tree built from the selected files or folder, and a remote tree of top-level
 * categories loaded from the server through the protocol. The server URL, login name, auto-login
 * and delete-after-upload settings live in user preferences, while the password is held in memory
 * and written to preferences only while auto-login is on. The model listens to its own protocol,
 * so each connection change or finished asset import reloads the required metadata entry names and
 * the remote categories. An upload adds the local children to a remote target container, sends the
 * remote tree, waits for the last import, then either moves the uploaded local items to a trash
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
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.HttpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jdom.JDOMException;

public class AssetVaultImportModel implements IAssetVaultProtocolListener {
	public static final String LOCAL_ROOT_TREE_NODE_PROPERTY = "LocalImportTreeNodes";
	public static final String REMOTE_ROOT_TREE_NODE_PROPERTY = "RemoteImportTreeNodes";
	public static final String SELECTED_FILES_PROPERTY = "SelectedFolder";
	public static final String METADATA_ENTRY_NAMES_PROPERTY = "MetadataEntryNames";
	
	/**
	 * These names are both preference keys and property change event names; the password key holds
	 * a value only while auto-login is on.
	 */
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
	
	private File[] mySelectedFiles;
	private MetadataEntryName[] myMetadataEntryNames;
	private PropertyChangeSupport myPropertyChangeSupport;
	private Preferences myPreferences;
	private String myPassword;

	/**
	 * Taken from the role flag of the category list on each remote refresh, so it stays false
	 * until the first refresh.
	 */
	private boolean myCanAddTopLevelCategories;
	
	public AssetVaultImportModel() {
		this(null);
	}
	
	/**
	 * Without a protocol, one is built from the stored URL, login name and password; the listener
	 * is registered last so that a callback always finds myProtocol assigned.
	 */
	public AssetVaultImportModel(AssetVaultProtocol _protocol) {
		// Remote placeholder root; the server's top-level categories become its children in
		// refreshRemoteDependencies.
		myRemoteRootCategory = new SimpleImportContainer("Remote Root", false);
		myRemoteRootCategory.setEditable(false);
		
		myRemoteRootTreeNode = new ImportObjectTreeNode(null, myRemoteRootCategory);

		// Local placeholder root that setSelectedFiles replaces on each new selection.
		myLocalRootCategory = new SimpleImportContainer("Local Root", false);
		((SimpleImportContainer)myLocalRootCategory).setEditable(false);
		
		myLocalRootTreeNode = new ImportObjectTreeNode(null, myLocalRootCategory);
		
		myPropertyChangeSupport = new PropertyChangeSupport(this);
		
		// A single preferences node keyed by the importer class's package, so every model instance
		// reads and writes the same settings.
		myPreferences = Preferences.userNodeForPackage(AssetVaultImporter.class);
		
		if(_protocol == null) {
			myProtocol = new AssetVaultProtocol(getServerUrl(), getLoginName(), getPassword());
		} else {
			myProtocol = _protocol;
		}
		myProtocol.addProtocolListener(this);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener _listener) {
		myPropertyChangeSupport.addPropertyChangeListener(_listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener _listener) {
		myPropertyChangeSupport.removePropertyChangeListener(_listener);
	}

	/**
	 * Refresh failures are rethrown unchecked, so they propagate to whatever code notified this
	 * listener.
	 */
	public void assetVaultAssetImportFinished(AssetVaultProtocol _protocol, String _assetImportID) {
		try {
			refreshRemoteDependencies();
		} catch(Throwable t) {
			throw new RuntimeException("Failed to update metadata entry names.", t);
		}
	}

	public void assetVaultConnectionChanged(AssetVaultProtocol _protocol) {
		try {
			refreshRemoteDependencies();
		} catch(Throwable t) {
			throw new RuntimeException("Failed to update metadata entry names.", t);
		}
	}
	
	public boolean canAddTopLevelCategories() {
		return myCanAddTopLevelCategories;
	}

	/**
	 * Sets the metadata names first, which fires their own event, then replaces the remote
	 * categories and fires the tree event last. The tree event passes null as the old value, so
	 * listeners are notified even though the node object is the same.
	 */
	protected void refreshRemoteDependencies() throws IOException, JDOMException {
		MetadataEntryName[] metadataEntryNames = myProtocol.getRequiredMetadataEntryNames();
		setMetadataEntryNames(metadataEntryNames);

		CategoryList topLevelCategoryList = myProtocol.getTopLevelCategories();
		myCanAddTopLevelCategories = topLevelCategoryList.hasRole();
		// Both the container children and the tree node children are cleared, so the nodes are
		// rebuilt from the new categories.
		myRemoteRootCategory.removeAllChildren();
		myRemoteRootTreeNode.clearChildrenTreeNodes();
		Iterator importObjectsIter = topLevelCategoryList.getCategories().iterator();
		while(importObjectsIter.hasNext()) {
			IImportObject importObj = (IImportObject)importObjectsIter.next();
			myRemoteRootCategory.addChild(importObj);
		}
		// Runs only after every server category has been added and before listeners hear of the
		// new tree.
		myRemoteRootCategory.resetAddedChildren();
		
		myPropertyChangeSupport.firePropertyChange(REMOTE_ROOT_TREE_NODE_PROPERTY, null, myRemoteRootTreeNode);
	}
	
	/**
	 * Old and new values are both read back from preferences, so the event reports what is
	 * actually stored; PropertyChangeSupport fires nothing when they are equal.
	 */
	public void setDeleteAfterUpload(boolean _deleteAfterUpload) {
		boolean oldDeleteAfterUpload = isDeleteAfterUpload();
		myPreferences.putBoolean(DELETE_AFTER_UPLOAD_PROPERTY, _deleteAfterUpload);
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
	 * Only the remote tree is checked; the local tree has no say in this result.
	 */
	public boolean hasChanges() throws IOException {
		return myRemoteRootCategory.isModified();
	}
	
	/**
	 * Passes the stored settings and the in-memory password to the protocol; _testConnection is
	 * forwarded unchanged.
	 */
	public synchronized void updateProtocolConnection(boolean _testConnection) throws IOException, JDOMException {
		myProtocol.setConnectionInfo(getServerUrl(), getLoginName(), getPassword(), _testConnection);
	}
	
	public void setServerUrl(String _serverUrl) {
		String oldServerUrl = getServerUrl();
		myPreferences.put(SERVER_URL_PROPERTY, _serverUrl);
		myPropertyChangeSupport.firePropertyChange(SERVER_URL_PROPERTY, oldServerUrl, getServerUrl());
	}

	public String getServerUrl() {
		// This default is returned until a server URL has been stored.
		String serverUrl = myPreferences.get(SERVER_URL_PROPERTY, "http://www.yourhost.com/cgi-bin/WebObjects/AssetVault.woa");
		return serverUrl;
	}

	public void setLoginName(String _loginName) {
		String oldLoginName = getLoginName();
		myPreferences.put(LOGIN_NAME_PROPERTY, _loginName);
		myPropertyChangeSupport.firePropertyChange(LOGIN_NAME_PROPERTY, oldLoginName, getLoginName());
	}

	public String getLoginName() {
		String loginName = myPreferences.get(LOGIN_NAME_PROPERTY, "");
		return loginName;	
	}
	
	/**
	 * The field must be set before storePassword, because storePassword reads the value back
	 * through getPassword.
	 */
	public void setPassword(String _password) {
		String oldPassword = getPassword();
		myPassword = _password;
		storePassword();
		myPropertyChangeSupport.firePropertyChange(PASSWORD_PROPERTY, oldPassword, getPassword());
	}

	/**
	 * A password set in this session wins; otherwise the stored one is used, or "" when none is
	 * stored.
	 */
	public String getPassword() {
		String password = (myPassword != null ? myPassword : myPreferences.get(PASSWORD_PROPERTY, ""));
		return password;	
	}
	
	// The password stays in memory; only Auto-Login, which needs it on the next start, keeps it in the preferences.
	private void storePassword() {
		if(isAutoLogin()) {
			myPreferences.put(PASSWORD_PROPERTY, getPassword());
		} else {
			myPreferences.remove(PASSWORD_PROPERTY);
		}
	}
	
	/**
	 * The flag is written before storePassword, which reads it, so turning auto-login off removes
	 * the stored password while the in-memory one is kept.
	 */
	public void setAutoLogin(boolean _autologin) {
		boolean oldAutoLogin = isAutoLogin();
		myPreferences.putBoolean(AUTOLOGIN_PROPERTY, _autologin);
		storePassword();
		myPropertyChangeSupport.firePropertyChange(AUTOLOGIN_PROPERTY, oldAutoLogin, isAutoLogin());
	}
	
	public boolean isAutoLogin() {
		return myPreferences.getBoolean(AUTOLOGIN_PROPERTY, false);
	}
	
	public MetadataEntryName[] getMetadataEntryNames() {
		return myMetadataEntryNames;
	}
	
	public void setMetadataEntryNames(MetadataEntryName[] _metadataEntryNames) {
		MetadataEntryName[] oldMetadataEntryNames = myMetadataEntryNames;
		myMetadataEntryNames = _metadataEntryNames;
		// Arrays compare by reference, so a new array always fires the event and only the same
		// array instance does not.
		myPropertyChangeSupport.firePropertyChange(METADATA_ENTRY_NAMES_PROPERTY, oldMetadataEntryNames, myMetadataEntryNames);
	}
	
	/**
	 * A missing path also fails isDirectory and is rejected here.
	 */
	public void setSelectedFolder(File _selectedFolder) throws IOException {
		if(!_selectedFolder.isDirectory()) {
			throw new IllegalArgumentException("The given parameter must be a folder.");
		}
		setSelectedFiles(new File[] { _selectedFolder });
	}
	
	public void setSelectedFiles(File[] _selectedFiles) throws IOException {
		File[] oldSelectedFiles = mySelectedFiles;
		IImportContainer oldRootCategory = myLocalRootCategory;
		ImportObjectTreeNode oldRootTreeNode = myLocalRootTreeNode;
		
		// A single folder becomes the local root itself; any other selection gets a non-editable
		// placeholder root. Example: [a.jpg, missing.png, photos] gives a root with two children,
		// because the missing path yields null and is skipped.
		if(_selectedFiles.length == 1 && _selectedFiles[0].isDirectory()) {
			// The factory returns an ImportLocalFolder for a directory, so the cast holds.
			IImportContainer rootContainer = (IImportContainer)ImportLocalFile.createImportObject(_selectedFiles[0], true);
			ImportObjectTreeNode rootTreeNode = new ImportObjectTreeNode(null, rootContainer);
			
			myLocalRootCategory = rootContainer;
			myLocalRootTreeNode = rootTreeNode;
			mySelectedFiles = _selectedFiles;
		} else {
			SimpleImportContainer rootContainer = new SimpleImportContainer("Local Root", false);
			rootContainer.setEditable(false);

			ImportObjectTreeNode rootTreeNode = new ImportObjectTreeNode(null, rootContainer);
			
			for(int i = 0; i < _selectedFiles.length; i++) {
				ILocalImportObject fileImportObject = ImportLocalFile.createImportObject(_selectedFiles[i], true);
				if(fileImportObject != null) {
					rootContainer.addChild(fileImportObject);
				}
			}
			myLocalRootCategory = rootContainer;
			myLocalRootTreeNode = rootTreeNode;
			mySelectedFiles = _selectedFiles;
		}
		
		// Selected files are announced first, then the new local tree node together with the one
		// it replaced.
		myPropertyChangeSupport.firePropertyChange(SELECTED_FILES_PROPERTY, oldSelectedFiles, mySelectedFiles);
		myPropertyChangeSupport.firePropertyChange(LOCAL_ROOT_TREE_NODE_PROPERTY, oldRootTreeNode, myLocalRootTreeNode);
	}
	
	public File[] getSelectedFiles() {
		return mySelectedFiles;
	}
	
	/**
	 * The target node must hold a container. All local top-level children are added to it, its
	 * tree node children are cleared so they are rebuilt, and the upload then goes through the
	 * remote root.
	 */
	public void uploadIntoCategory(ImportObjectTreeNode _targetCategory, IProgressMonitor _progressMonitor) throws HttpException, IOException, JDOMException, ImportFailedException {
		IImportContainer targetContainer = (IImportContainer)_targetCategory.getImportObject();
		Iterator localChildrenIter = myLocalRootCategory.getChildren().iterator();
		while(localChildrenIter.hasNext()) {
			IImportObject localImportObject = (IImportObject)localChildrenIter.next();
			targetContainer.addChild(localImportObject);
		}
		_targetCategory.clearChildrenTreeNodes();
		
		uploadChanges(_progressMonitor);
	}
	
	/**
	 * Post-upload handling waits for the last asset import, so nothing is trashed or deselected
	 * before the server has finished. The closing event passes null as the old value to force a
	 * redraw of the unchanged node.
	 */
	public void uploadChanges(IProgressMonitor _progressMonitor) throws HttpException, IOException, JDOMException, ImportFailedException {
		myProtocol.sendChanges(myRemoteRootTreeNode, _progressMonitor);
		myProtocol.waitForLastAssetImportToComplete(_progressMonitor);
		if(isDeleteAfterUpload()) {
			moveUploadedImportObjectsToTrash();
		} else {
			deselectUploadedImportObjects();
		}
		myPropertyChangeSupport.firePropertyChange(LOCAL_ROOT_TREE_NODE_PROPERTY, null, myLocalRootTreeNode);
	}
	
	/**
	 * Example: /photos/a.jpg uses /photos/.AssetVaultTrash. A non-local object, or a folder that
	 * can't be created, falls back to .AssetVaultTrash under java.io.tmpdir, and only a failure
	 * there throws IOException.
	 */
	protected File getTrashFolder(IImportObject _importObject) throws IOException {
		File trashFolder;
		if(_importObject instanceof ILocalImportObject) {
			File localFile = ((ILocalImportObject)_importObject).getFile();
			File trashFolderParent = localFile.getParentFile();
			trashFolder = new File(trashFolderParent, ".AssetVaultTrash");
			if(!trashFolder.exists()) {
				if(!trashFolder.mkdirs()) {
					trashFolder = null;
				}
			}
		} else {
			trashFolder = null;
		}
		
		if(trashFolder == null) {
			File tempFolder = new File(System.getProperty("java.io.tmpdir"));
			trashFolder = new File(tempFolder, ".AssetVaultTrash");
			if(!trashFolder.exists()) {
				if(!trashFolder.mkdirs()) {
					throw new IOException(new StringBuffer("Unable to create trash folder '").append(trashFolder.getAbsolutePath()).append("'.").toString());
				}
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
	
	/**
	 * Only the local root's direct children are touched; a folder's setShouldUpload passes the
	 * cleared flag on to its loaded children.
	 */
	public void deselectUploadedImportObjects() throws IOException {
		Iterator localChildrenIter = myLocalRootCategory.getChildren().iterator();
		while(localChildrenIter.hasNext()) {
			IImportObject localImportObject = (IImportObject)localChildrenIter.next();
			if(localImportObject instanceof IUploadableImportObject) {
				if(((IUploadableImportObject)localImportObject).shouldUpload()) {
					((IUploadableImportObject)localImportObject).setShouldUpload(false);
				}
			}
		}
	}

	public void setShouldUploadAllImportObjects(boolean _shouldUpload) throws IOException {
		setShouldUploadAllImportObjects(myLocalRootCategory, _shouldUpload);
	}
	
	/**
	 * Recurses only into loaded containers. An unloaded folder keeps just its own flag, which its
	 * children inherit when they are first listed in _refresh.
	 */
	protected void setShouldUploadAllImportObjects(IImportContainer _container, boolean _shouldUpload) throws IOException {
		if(_container.isLoaded()) {
			Iterator localChildrenIter = _container.getChildren().iterator();
			while(localChildrenIter.hasNext()) {
				IImportObject localImportObject = (IImportObject)localChildrenIter.next();
				if(localImportObject instanceof IUploadableImportObject) {
					((IUploadableImportObject)localImportObject).setShouldUpload(_shouldUpload);
					if(localImportObject instanceof IImportContainer) {
						setShouldUploadAllImportObjects((IImportContainer)localImportObject, _shouldUpload);
					}
				}
			}
		}
	}

	/**
	 * Only the local root's direct children are moved; a moved folder carries its whole contents
	 * along.
	 */
	public void moveImportObjectsToTrash(boolean _moveUploadedObjectsOnly) throws IOException {
		Iterator localChildrenIter = myLocalRootCategory.getChildren().iterator();
		moveImportObjectsToTrash(localChildrenIter, _moveUploadedObjectsOnly);
	}
	
	public void moveImportObjectsToTrash(Iterator _importObjectsIter, boolean _moveUploadedObjectsOnly) throws IOException {
		while(_importObjectsIter.hasNext()) {
			IImportObject localImportObject = (IImportObject)_importObjectsIter.next();
			// Everything moves when _moveUploadedObjectsOnly is false; otherwise only uploadable
			// objects whose flag is still set move.
			boolean shouldMove = !_moveUploadedObjectsOnly
								 || (localImportObject instanceof IUploadableImportObject
								     && ((IUploadableImportObject)localImportObject).shouldUpload());
			if(shouldMove && (localImportObject instanceof ILocalImportObject)) {
				File trashFolder = getTrashFolder(localImportObject);
				File originalFile = ((ILocalImportObject)localImportObject).getFile();
				File trashFile = new File(trashFolder, originalFile.getName());
				// an item of the same name already in the trash keeps its place: this one gets a number
				for(int copy = 2; trashFile.exists(); copy++) {
					// Puts " N" before the last extension: "a.jpg" becomes "a 2.jpg", then "a
					// 3.jpg"; "a.b.jpg" becomes "a.b 2.jpg"; "README" becomes "README 2".
					trashFile = new File(trashFolder, originalFile.getName().replaceFirst("(\\.[^.]*)?$", " " + copy + "$1"));
				}
				// A failed rename stops the loop with IOException, and items moved before it stay
				// in the trash.
				if(!originalFile.renameTo(trashFile)) {
					throw new IOException(new StringBuffer("Failed to move '").append(originalFile.getAbsolutePath())
						.append("' to '").append(trashFile.getAbsolutePath()).append("'.").toString());
				}
			}
		}
	}
}
