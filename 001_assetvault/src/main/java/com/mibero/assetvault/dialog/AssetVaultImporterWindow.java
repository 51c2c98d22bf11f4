/*
 * Builds the importer's main window: a menu bar, a checkbox tree of local assets with a preview
 * panel, drop target and file buttons, and a remote tree with a metadata editor and category and
 * upload buttons. All of these are wired to one shared AssetVaultImportModel. Most viewers are
 * kept current by listeners that the model notifies of property changes, so this class mainly
 * creates widgets and connects them. The order of calls matters. The constructor must build the
 * menu actions before addMenuBar. createContents must run before setHostName. open queues the
 * connection dialog so that it runs only once the window exists.
 */
package com.mibero.assetvault.dialog;

import com.mibero.assetvault.action.AboutAction;
import com.mibero.assetvault.action.ChangeConnectionAction;
import com.mibero.assetvault.action.ChangeFolderAction;
import com.mibero.assetvault.action.DeleteCategoryAction;
import com.mibero.assetvault.action.DeselectAllAction;
import com.mibero.assetvault.action.ExitAction;
import com.mibero.assetvault.action.MoveToTrashAction;
import com.mibero.assetvault.action.NewCategoryAction;
import com.mibero.assetvault.action.RefreshAction;
import com.mibero.assetvault.action.RevertAction;
import com.mibero.assetvault.action.SelectAllAction;
import com.mibero.assetvault.action.UploadAction;
import com.mibero.assetvault.dnd.ImportDropTargetListener;
import com.mibero.assetvault.event.CheckSubtreeCheckStateAdapter;
import com.mibero.assetvault.event.ConnectionLabelsRefresher;
import com.mibero.assetvault.event.DeleteAfterUploadAdapter;
import com.mibero.assetvault.event.LocalTreeChangedRefresher;
import com.mibero.assetvault.event.MetadataEditorMetadataEntryNameAdapter;
import com.mibero.assetvault.event.MetadataEditorTreeNodeSelectionAdapter;
import com.mibero.assetvault.event.PeriodicTreeRefresher;
import com.mibero.assetvault.event.PreviewPanelTreeNodeSelectionAdapter;
import com.mibero.assetvault.event.RemoteTreeChangedRefresher;
import com.mibero.assetvault.event.TreeEditorListener;
import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.viewer.ImportObjectTreeNodeContentProvider;
import com.mibero.assetvault.viewer.ImportObjectTreeNodeLabelProvider;
import com.mibero.assetvault.viewer.ImportObjectTreeNodeTableLabelProvider;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Keeps the viewers, the host label and the menu actions in fields. The menu is built in the
 * constructor, but the viewers only exist after createContents, which then hands the local viewer
 * to the select and deselect actions.
 */
public class AssetVaultImporterWindow extends ApplicationWindow
{
	/**
	 * Evaluated once at class load. It is true when the JVM defines the mrj.version system
	 * property. It removes Exit from the File menu and picks the style flag below.
	 */
	public static final boolean MAC_OS_X = (System.getProperty("mrj.version") != null);
	/**
	 * Extra style bits given to the composites, groups and labels built here and in
	 * ConnectionDialog: SWT.NO_BACKGROUND when MAC_OS_X is true, otherwise none.
	 */
	public static final int PLATFORM_SWT_FLAG = (MAC_OS_X ? SWT.NO_BACKGROUND : SWT.NONE);
	private AssetVaultImportModel myModel;
	private TreeViewer myRemoteViewer;
	private CheckboxTreeViewer myLocalViewer;
	private Label myHostNameLabel;
	private RevertAction myRevertAction;
	private SelectAllAction mySelectAllAction;
	private DeselectAllAction myDeselectAllAction;
	private ChangeConnectionAction myChangeConnectionAction;

	public AssetVaultImporterWindow(Shell _parentShell, AssetVaultImportModel _model)
	{
		super(_parentShell);
		myModel = _model;
		myChangeConnectionAction = new ChangeConnectionAction(_parentShell, myModel);
		myRevertAction = new RevertAction(_parentShell,myModel);
		// Built with a null viewer because no tree exists yet. createContents later calls
		// setTreeViewer with the local checkbox viewer.
		mySelectAllAction = new SelectAllAction(_parentShell, null, myModel);
		myDeselectAllAction = new DeselectAllAction(_parentShell, null, myModel);
		// ApplicationWindow.addMenuBar calls createMenuManager while no shell exists yet, so the
		// four action fields must already be assigned by this point.
		addMenuBar();
	}
	
	/**
	 * Sets the shell title and the bold host label, and null means not connected. It uses
	 * myHostNameLabel, which is created in createContents, so calling it earlier throws
	 * NullPointerException. Example: "host1" gives the title "AssetVault Importer - Connected to
	 * host1" and the label "AssetVault Server: host1".
	 */
	public void setHostName(String _hostName)
	{
		if (_hostName == null)
		{
			getShell().setText("AssetVault Importer");
			myHostNameLabel.setText("AssetVault Server: Not connected");
		}
		else
		{
			getShell().setText(new StringBuffer("AssetVault Importer - Connected to ").append(_hostName).toString());
			myHostNameLabel.setText(new StringBuffer("AssetVault Server: ").append(_hostName).toString());
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#open()
	 */
	public int open()
	{
		// Display.getCurrent is non-null only on the UI thread, so open must be called there. The
		// runnable is queued rather than run now, so the connection dialog runs only after
		// super.open has created the shell that getShell returns as its parent.
		Display.getCurrent().asyncExec(new Runnable()
		{
			public void run()
			{
				new ConnectionDialog(getShell(),myModel).openIfNecessary();
			}
		});
		return super.open();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.ApplicationWindow#createToolBarControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createToolBarControl(Composite _parent)
	{
		// When no top separator is shown, a Canvas is created in the parent ahead of the toolbar.
		// Because its computeSize always reports 0x0, it takes no layout space.
		if (!showTopSeperator())
		{
			new Canvas(_parent, PLATFORM_SWT_FLAG)
			{
				public Point computeSize(int _wHint, int _hHint, boolean _changed)
				{
					return new Point(0,0);
				}
			};
		}
		return super.createToolBarControl(_parent);
	}
	
	protected void configureShell(Shell _shell)
	{
		super.configureShell(_shell);
		// Default title only; setHostName overwrites it at the end of createContents and on later
		// connection changes it is called for.
		_shell.setText("AssetVault Importer");
	}
	
	protected StatusLineManager createStatusLineManager()
	{
		StatusLineManager statusLineManager = super.createStatusLineManager();
		return statusLineManager;
	}

	protected MenuManager createMenuManager()
	{
		MenuManager menuManager = super.createMenuManager();
		// The & marks each menu's mnemonic letter. The connection, revert and select actions are
		// the instances built in the constructor, while Exit and About are created here with the
		// parent shell.
		MenuManager fileMenu = new MenuManager("&File");
		menuManager.add(fileMenu);
		fileMenu.add(myChangeConnectionAction);
		fileMenu.add(myRevertAction);
		if (!MAC_OS_X)
		{
			fileMenu.add(new Separator());
			fileMenu.add(new ExitAction(getParentShell()));
		}
		MenuManager editMenu = new MenuManager("&Edit");
		menuManager.add(editMenu);
		editMenu.add(mySelectAllAction);
		editMenu.add(myDeselectAllAction);
		MenuManager helpMenu = new MenuManager("&Help");
		menuManager.add(helpMenu);
		helpMenu.add(new AboutAction(getParentShell()));
		return menuManager;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.ApplicationWindow#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite _parent)
	{
		// Single-column grid that stacks the "Local Assets" group above the remote composite, and
		// both fill and grow with the window.
		Composite mainComposite = new Composite(_parent, PLATFORM_SWT_FLAG);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		mainComposite.setLayout(mainLayout);
		
		Group fileComposite = new Group(mainComposite, PLATFORM_SWT_FLAG);
		fileComposite.setText("Local Assets");
		
		GridData fileLayoutData = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL);
		fileComposite.setLayoutData(fileLayoutData);
		
		GridLayout fileCompositeLayout = new GridLayout();
		fileCompositeLayout.numColumns = 2;
		fileCompositeLayout.verticalSpacing = 10;
		fileCompositeLayout.marginTop = 5;
		fileCompositeLayout.marginLeft = 5;
		fileCompositeLayout.marginBottom = 5;
		fileCompositeLayout.marginRight = 5;
		fileComposite.setLayout(fileCompositeLayout);
		
		myLocalViewer = new CheckboxTreeViewer(fileComposite,SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION );
		Tree localTree = myLocalViewer.getTree();
		GridData localTreeLayoutData = new GridData();
		localTreeLayoutData.grabExcessHorizontalSpace = true;
		localTreeLayoutData.grabExcessVerticalSpace = true;
		localTreeLayoutData.horizontalAlignment = GridData.FILL;
		localTreeLayoutData.verticalAlignment = GridData.FILL;
		localTreeLayoutData.widthHint = 440;
		localTreeLayoutData.heightHint = 260;
		// Spanning two rows of the two-column group puts the preview panel in the second column of
		// the first row and the button column in the second column of the second row.
		localTreeLayoutData.verticalSpan = 2;
		localTree.setLayoutData(localTreeLayoutData);
		localTree.setHeaderVisible(true);
		// One adapter serves as both check-state listener and tree expand/collapse listener, so
		// the same object sees check clicks and subtree expansion.
		CheckSubtreeCheckStateAdapter localCheckStateAdapter = new CheckSubtreeCheckStateAdapter(getParentShell());
		myLocalViewer.addCheckStateListener(localCheckStateAdapter);
		myLocalViewer.addTreeListener(localCheckStateAdapter);
		// Refreshes the local viewer when the model fires a property change. It is registered
		// before the viewer has input, which is only set near the end of this method.
		myModel.addPropertyChangeListener(new LocalTreeChangedRefresher(getParentShell(), myLocalViewer));
		TreeColumn localNameColumn = new TreeColumn(localTree, SWT.LEFT);
		localNameColumn.setText("Name");
		localNameColumn.setWidth(200);	
		TreeColumn localSizeColumn = new TreeColumn(localTree, SWT.RIGHT);
		localSizeColumn.setText("Size");
		localSizeColumn.setWidth(100);

		String[] columnProperties = { "Name", "Size", "Location" };
		myLocalViewer.setColumnProperties(columnProperties);
					
		//	=================================================================================
		//	configure the provider that maps the domain model to the viewer
		//	=================================================================================
		myLocalViewer.setContentProvider(new ImportObjectTreeNodeContentProvider());
		myLocalViewer.setLabelProvider(new ImportObjectTreeNodeTableLabelProvider(localTree, false, false));
		
		// Accepts only FileTransfer data (dragged file paths) for move, copy or default drops.
		// Each drop is handed to ImportDropTargetListener together with the viewer and the model.
		DropTarget target = new DropTarget(myLocalViewer.getTree(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { FileTransfer.getInstance() } );
		target.addDropListener(new ImportDropTargetListener(myLocalViewer,myModel));
		
		// The TreeEditor places an in-place edit control over a tree item, left-aligned, filling
		// the row and at least 50 pixels wide. The tree's selection events drive it through
		// TreeEditorListener.
		TreeEditor localTreeEditor = new TreeEditor(localTree);
		localTreeEditor.horizontalAlignment = SWT.LEFT;
		localTreeEditor.grabHorizontal = true;
		localTreeEditor.minimumWidth = 50;
		localTree.addSelectionListener(new TreeEditorListener(localTreeEditor,myLocalViewer));
		
		PreviewPanel previewPanel = new PreviewPanel(fileComposite);
		GridData previewLayoutData = new GridData();
		previewLayoutData.horizontalAlignment = GridData.FILL;
		previewLayoutData.widthHint = 175;
		previewLayoutData.heightHint = 175;
		previewPanel.setLayoutData(previewLayoutData);
		// The preview follows the local viewer's selection only; the remote tree does not feed it.
		myLocalViewer.addSelectionChangedListener(new PreviewPanelTreeNodeSelectionAdapter(previewPanel));
		
		Composite fileButtonComposite = new Composite(fileComposite, PLATFORM_SWT_FLAG);
		GridData fileButtonLayoutData = new GridData();
		fileButtonLayoutData.horizontalAlignment = GridData.CENTER;
		fileButtonLayoutData.verticalAlignment = GridData.END;
		fileButtonComposite.setLayoutData(fileButtonLayoutData);
		RowLayout fileButtonLayout = new RowLayout();
		fileButtonLayout.wrap = false;
		fileButtonLayout.pack = false;
		fileButtonLayout.justify = true;
		// Vertical column with no margins or spacing. pack=false gives every button the size of
		// the largest, and justify spreads them over the column height.
		fileButtonLayout.type = SWT.VERTICAL;
		fileButtonLayout.marginLeft = 0;
		fileButtonLayout.marginTop = 0;
		fileButtonLayout.marginRight = 0;
		fileButtonLayout.marginBottom = 0;
		fileButtonLayout.spacing = 0;
		fileButtonComposite.setLayout(fileButtonLayout);
		Button refreshButton = new Button(fileButtonComposite, SWT.PUSH);
		refreshButton.setText("Refresh");
		// Each button action is itself a SelectionListener, so a click runs the action directly
		// with the shell, viewer or model it was built with.
		refreshButton.addSelectionListener(new RefreshAction(getParentShell(),myLocalViewer));

		Button changeFolderButton = new Button(fileButtonComposite, SWT.PUSH);
		changeFolderButton.setText("Change Folder...");
		changeFolderButton.addSelectionListener(new ChangeFolderAction(getShell(),myModel));

		Button moveToTrashButton = new Button(fileButtonComposite, SWT.PUSH);
		moveToTrashButton.setText("Move to Trash");
		moveToTrashButton.addSelectionListener(new MoveToTrashAction(getParentShell(),myLocalViewer,myModel));
		
		Button deleteAfterUploadButton = new Button(fileButtonComposite, SWT.CHECK);
		deleteAfterUploadButton.setText("Trash After Upload?");
		// The initial check state is read from the model once, and later toggles are written back
		// through DeleteAfterUploadAdapter.
		deleteAfterUploadButton.setSelection(myModel.isDeleteAfterUpload());
		deleteAfterUploadButton.addSelectionListener(new DeleteAfterUploadAdapter(myModel));

		// Packs the group to its natural size, then records that size as its grid minimum, so
		// shrinking the window never squeezes the group below it.
		fileComposite.pack();
		fileLayoutData.minimumWidth = fileComposite.getSize().x;
		fileLayoutData.minimumHeight = fileComposite.getSize().y;
		
		//	=================================================================================
		//	remote object group
		//	=================================================================================
		
		Composite remoteComposite = new Composite(mainComposite, PLATFORM_SWT_FLAG);
		
		GridData remoteLayoutData = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL);
		remoteComposite.setLayoutData(remoteLayoutData);
		
		GridLayout remoteCompositeLayout = new GridLayout(2,false);
		remoteCompositeLayout.verticalSpacing = 10;
		remoteCompositeLayout.marginTop = 5;
		remoteCompositeLayout.marginLeft = 5;
		remoteCompositeLayout.marginBottom = 5;
		remoteCompositeLayout.marginRight = 5;

		remoteComposite.setLayout(remoteCompositeLayout);
		
		myHostNameLabel = new Label(remoteComposite, PLATFORM_SWT_FLAG);
		Font initialFont = myHostNameLabel.getFont();
		FontData [] fontData = initialFont.getFontData();
		// Copies every FontData entry of the label's current font with SWT.BOLD set, producing a
		// bold variant of whatever font the platform chose.
		for (int i = 0; i < fontData.length; i++) fontData[i].setStyle(SWT.BOLD);
		final Font newFont = new Font(getShell().getDisplay(),fontData);
		myHostNameLabel.setFont(newFont);
		// A Font created by this code is owned by it and must be disposed. The listener frees it
		// when the label is disposed, which is why newFont is final.
		myHostNameLabel.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent _event)
			{
				newFont.dispose();
			}
		});
		GridData hostNameLabelLayoutData = new GridData();
		hostNameLabelLayoutData.grabExcessHorizontalSpace = true;
		hostNameLabelLayoutData.grabExcessVerticalSpace = false;
		hostNameLabelLayoutData.verticalAlignment = GridData.FILL;
		hostNameLabelLayoutData.horizontalAlignment = GridData.FILL;
		myHostNameLabel.setLayoutData(hostNameLabelLayoutData);
		
		myRemoteViewer = new TreeViewer(remoteComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
		Tree remoteTree = myRemoteViewer.getTree();
		GridData treeLayoutData = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL);
		treeLayoutData.widthHint = 300;
		treeLayoutData.heightHint = 175;
		treeLayoutData.verticalSpan = 2;
		remoteTree.setLayoutData(treeLayoutData);
		
		TreeEditor remoteTreeEditor = new TreeEditor(remoteTree);
		remoteTreeEditor.horizontalAlignment = SWT.LEFT;
		remoteTreeEditor.grabHorizontal = true;
		remoteTreeEditor.minimumWidth = 50;
		// Kept in a variable because NewCategoryAction below is given the same listener instance
		// for the remote tree.
		TreeEditorListener remoteTreeEditorListener = new TreeEditorListener(remoteTreeEditor,myRemoteViewer);
		remoteTree.addSelectionListener(remoteTreeEditorListener);
		
		MetadataEditor metadataEditor = new MetadataEditor(remoteComposite);
		GridData metadataLayoutData = new GridData();
		metadataLayoutData.grabExcessHorizontalSpace = true;
		metadataLayoutData.grabExcessVerticalSpace = true;
		metadataLayoutData.verticalAlignment = GridData.FILL;
		metadataLayoutData.horizontalAlignment = GridData.FILL;
		metadataLayoutData.widthHint = 300;
		metadataLayoutData.verticalSpan = 2;
		metadataLayoutData.heightHint = 175;
		metadataLayoutData.minimumWidth = 300;
		metadataEditor.setLayoutData(metadataLayoutData);
		// The metadata editor has two inputs: model property changes through
		// MetadataEditorMetadataEntryNameAdapter, and selection changes in the local viewer rather
		// than the remote one.
		myModel.addPropertyChangeListener(new MetadataEditorMetadataEntryNameAdapter(getParentShell(),metadataEditor));
		myLocalViewer.addSelectionChangedListener(new MetadataEditorTreeNodeSelectionAdapter(metadataEditor));
		
		Composite remoteButtonComposite = new Composite(remoteComposite, PLATFORM_SWT_FLAG);
		GridData remoteButtonLayoutData = new GridData();
		remoteButtonLayoutData.horizontalAlignment = GridData.CENTER;
		remoteButtonLayoutData.verticalAlignment = GridData.END;
		remoteButtonComposite.setLayoutData(remoteButtonLayoutData);
		RowLayout remoteButtonLayout = new RowLayout();
		remoteButtonLayout.wrap = false;
		remoteButtonLayout.pack = false;
		remoteButtonLayout.justify = true;
		// Same zero-margin, equal-size, justified row as the local buttons, but laid out
		// horizontally.
		remoteButtonLayout.type = SWT.HORIZONTAL;
		remoteButtonLayout.marginLeft = 0;
		remoteButtonLayout.marginTop = 0;
		remoteButtonLayout.marginRight = 0;
		remoteButtonLayout.marginBottom = 0;
		remoteButtonLayout.spacing = 0;
		remoteButtonComposite.setLayout(remoteButtonLayout);
					
		NewCategoryAction newRemoteCategoryAction = new NewCategoryAction(getParentShell(),myModel,myRemoteViewer,remoteTreeEditorListener);
		Button newCategoryButton = new Button(remoteButtonComposite, SWT.PUSH);
		newCategoryButton.setText("New Category");
		newCategoryButton.addSelectionListener(newRemoteCategoryAction);
		DeleteCategoryAction deleteRemoteCategoryAction = new DeleteCategoryAction(getParentShell(),myRemoteViewer);
		Button deleteCategoryButton = new Button(remoteButtonComposite, SWT.PUSH);
		deleteCategoryButton.setText("Delete Category");
		deleteCategoryButton.addSelectionListener(deleteRemoteCategoryAction);
		UploadAction uploadAction = new UploadAction(myRemoteViewer,myModel);
		Button uploadButton = new Button(remoteButtonComposite, SWT.PUSH);
		uploadButton.setText("Upload");
		uploadButton.addSelectionListener(uploadAction);
		
		// Same pack-then-minimum step as the local group, so the remote area keeps its natural
		// size as a floor.
		remoteComposite.pack();
		remoteLayoutData.minimumWidth = remoteComposite.getSize().x;
		remoteLayoutData.minimumHeight = remoteComposite.getSize().y;
		
		// Providers are set before setInput below, because a JFace viewer needs a content provider
		// when its input is assigned. The remote tree uses a single Name property and a plain
		// label provider.
		myRemoteViewer.setContentProvider(new ImportObjectTreeNodeContentProvider());
		myRemoteViewer.setLabelProvider(new ImportObjectTreeNodeLabelProvider(remoteTree, false, true));
		String[] remoteColumnProperties = { "Name" };
		myRemoteViewer.setColumnProperties(remoteColumnProperties);
		// Both refreshers are registered only after the remote viewer and the host label exist.
		// ConnectionLabelsRefresher receives this window itself rather than a viewer.
		myModel.addPropertyChangeListener(new RemoteTreeChangedRefresher(getParentShell(),myRemoteViewer));
		myModel.addPropertyChangeListener(new ConnectionLabelsRefresher(getParentShell(),this));

		// Both viewers take their root nodes from the model here. After that, changes arrive
		// through the property-change refreshers and the periodic refresher.
		myRemoteViewer.setInput(myModel.getRemoteRootTreeNode());
		myLocalViewer.setInput(myModel.getLocalRootTreeNode());
		
		// Completes the select and deselect actions built in the constructor with a null viewer;
		// from here on they target the local checkbox tree.
		mySelectAllAction.setTreeViewer(myLocalViewer);
		myDeselectAllAction.setTreeViewer(myLocalViewer);
		
		//	poll the local tree for changes
		PeriodicTreeRefresher localWatcher = new PeriodicTreeRefresher(getParentShell(),myLocalViewer,5000);
		// Started only after the local viewer has its input. It gets the parent shell, the local
		// viewer and 5000 as its interval argument.
		localWatcher.start();
		
		// Shows the not-connected title and label until a connection supplies a host name. The
		// call is valid here because the host label now exists.
		setHostName(null);
		
		getShell().pack();
		// The packed size becomes the shell's minimum, so the window can be enlarged but never
		// shrunk below what both groups need.
		getShell().setMinimumSize(getShell().getSize());
		return mainComposite;		
	}
}
