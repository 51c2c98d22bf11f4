/*
 * Builds the importer's main window: a local tree of checkable assets with a preview panel,
 * buttons and a file drop target, above a remote category tree with a metadata editor and upload
 * controls. The constructor creates the menu actions before calling addMenuBar, because JFace
 * calls createMenuManager from addMenuBar and that method adds those fields. The tree viewers
 * exist only once createContents runs, which is why the select and deselect actions receive their
 * viewer late. Both viewers share one AssetVaultImportModel, and listeners registered on its
 * property changes refresh the trees, the metadata fields and the connection labels. open queues
 * the connection dialog so it runs on a later pass of the event loop, after the shell is created.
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
import com.mibero.assetvault.action.RefreshRemoteCategoriesAction;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Main program window.
 */
public class AssetVaultImporterWindow extends ApplicationWindow {

	/**
	 * True only when the mrj.version system property is set; it picks the style flag below and
	 * whether Exit appears in the File menu.
	 */
	public static final boolean MAC_OS_X = System.getProperty("mrj.version") != null;
	/**
	 * Style bits passed to most containers and labels here and in ConnectionDialog and
	 * MetadataEditor: SWT.NO_BACKGROUND when MAC_OS_X is true, otherwise 0, which adds no style.
	 */
	public static final int PLATFORM_SWT_FLAG = MAC_OS_X ? SWT.NO_BACKGROUND
			: 0;

	/**
	 * Single model shared by every action, listener and viewer the window creates.
	 */
	private AssetVaultImportModel myModel;
	private TreeViewer myRemoteViewer;

	private CheckboxTreeViewer myLocalViewer;

	/**
	 * Created in createContents, so setHostName must not be called before the contents exist.
	 */
	private Label myHostNameLabel;

	private RevertAction myRevertAction;

	private SelectAllAction mySelectAllAction;

	private DeselectAllAction myDeselectAllAction;

	private ChangeConnectionAction myChangeConnectionAction;

	/**
	 * The actions must be assigned before addMenuBar, because that call builds the menu
	 * immediately through createMenuManager, which adds them. SelectAll and DeselectAll start with
	 * a null viewer and get the local viewer at the end of createContents.
	 */
	public AssetVaultImporterWindow(final Shell shell,
			AssetVaultImportModel model) {

		super(shell);

		myModel = model;
		myChangeConnectionAction = new ChangeConnectionAction(shell, myModel);
		myRevertAction = new RevertAction(shell, myModel);
		mySelectAllAction = new SelectAllAction(shell, null, myModel);
		myDeselectAllAction = new DeselectAllAction(shell, null, myModel);
		addMenuBar();
	}

	/**
	 * A null host name means not connected. Any other value updates both the shell title and the
	 * bold label, so for "srv" the title becomes "AssetVault Importer - Connected to srv".
	 */
	public void setHostName(String hostName) {
		if (hostName == null) {
			getShell().setText("AssetVault Importer");
			myHostNameLabel.setText("AssetVault Server: Not connected");
		} else {
			getShell().setText("AssetVault Importer - Connected to " + hostName);
			myHostNameLabel.setText("AssetVault Server: " + hostName);
		}
	}

	/**
	 * Exits the JVM with status 0 instead of disposing the window, so closing the window ends the
	 * whole program and the return statement is never reached.
	 */
	public boolean close() {
		System.exit(0);
		return true;
	}

	public int open() {
		// asyncExec defers the dialog until the event loop runs, which happens after super.open
		// has created the shell and its contents; the dialog then connects or prompts as needed.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				new ConnectionDialog(AssetVaultImporterWindow.this.getShell(),
						myModel).openIfNecessary();
			}
		});
		return super.open();
	}

	protected Control createToolBarControl(Composite parent) {
		return super.createToolBarControl(parent);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Initial title; setHostName(null) at the end of createContents writes the same text.
		newShell.setText("AssetVault Importer");
	}

	protected StatusLineManager createStatusLineManager() {
		return super.createStatusLineManager();
	}

	protected MenuManager createMenuManager() {
		MenuManager menuManager = super.createMenuManager();
		MenuManager fileMenu = new MenuManager("&File");
		menuManager.add(fileMenu);

		fileMenu.add(myChangeConnectionAction);
		fileMenu.add(myRevertAction);

		// When MAC_OS_X is true, the separator and the Exit item are left out of the File menu.
		if (!MAC_OS_X) {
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

	/**
	 * Lays out the window top to bottom: the local group, then the remote composite. Listeners are
	 * attached before the viewers receive their inputs, and the shell is packed last so the
	 * minimum sizes are measured from fully built widgets.
	 */
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, PLATFORM_SWT_FLAG);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 1;
		container.setLayout(mainLayout);

		Group localGroup = new Group(container, PLATFORM_SWT_FLAG);
		localGroup.setText("Local Assets");
		GridData localGroupData = new GridData(GridData.FILL_BOTH);
		localGroup.setLayoutData(localGroupData);
		// Two columns: the tree fills the left column, and the preview panel and the button column
		// stack in the right one.
		GridLayout localGroupLayout = new GridLayout();
		localGroupLayout.numColumns = 2;
		localGroupLayout.verticalSpacing = 10;
		localGroupLayout.marginTop = 5;
		localGroupLayout.marginLeft = 5;
		localGroupLayout.marginBottom = 5;
		localGroupLayout.marginRight = 5;
		localGroup.setLayout(localGroupLayout);

		myLocalViewer = new CheckboxTreeViewer(localGroup, SWT.BORDER | SWT.MULTI
				| SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Tree localTree = myLocalViewer.getTree();
		GridData localTreeData = new GridData();
		localTreeData.grabExcessHorizontalSpace = true;
		localTreeData.grabExcessVerticalSpace = true;
		localTreeData.horizontalAlignment = GridData.FILL;
		localTreeData.verticalAlignment = GridData.FILL;
		localTreeData.widthHint = 440;
		localTreeData.heightHint = 260;
		// Spanning two rows keeps the tree beside both the preview panel in the first row and the
		// buttons in the second.
		localTreeData.verticalSpan = 2;
		localTree.setLayoutData(localTreeData);
		localTree.setHeaderVisible(true);

		// One adapter serves both as the check-state listener and as the expand/collapse listener
		// of the local tree.
		CheckSubtreeCheckStateAdapter localCheckStateAdapter = new CheckSubtreeCheckStateAdapter(
				getParentShell());
		myLocalViewer.addCheckStateListener(localCheckStateAdapter);
		myLocalViewer.addTreeListener(localCheckStateAdapter);
		// Refreshes the local viewer when the model reports a property change.
		myModel.addPropertyChangeListener(new LocalTreeChangedRefresher(
				getParentShell(), myLocalViewer));

		TreeColumn nameColumn = new TreeColumn(localTree, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.setWidth(200);
		TreeColumn sizeColumn = new TreeColumn(localTree, SWT.RIGHT);
		sizeColumn.setText("Size");
		sizeColumn.setWidth(100);

		String[] columnNames = new String[] { "Name", "Size", "Location" };
		myLocalViewer.setColumnProperties(columnNames);
		myLocalViewer.setContentProvider(new ImportObjectTreeNodeContentProvider());
		myLocalViewer.setLabelProvider(new ImportObjectTreeNodeTableLabelProvider(
				localTree, false, false));
		// Accepts files dragged in from the desktop, through FileTransfer, with copy, move or
		// default operations; ImportDropTargetListener puts the dropped files into the model.
		DropTarget target = new DropTarget(myLocalViewer.getTree(),
				DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		target.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		target.addDropListener(new ImportDropTargetListener(myLocalViewer,
				myModel));

		// In-place cell editor for the local tree; TreeEditorListener places it when a tree item
		// is selected.
		final TreeEditor localTreeEditor = new TreeEditor(localTree);
		localTreeEditor.horizontalAlignment = SWT.LEFT;
		localTreeEditor.grabHorizontal = true;
		localTreeEditor.minimumWidth = 50;

		localTree.addSelectionListener(new TreeEditorListener(localTreeEditor, myLocalViewer));

		PreviewPanel previewPanel = new PreviewPanel(localGroup);
		GridData previewPanelData = new GridData();
		previewPanelData.horizontalAlignment = GridData.FILL;
		previewPanelData.widthHint = 175;
		previewPanelData.heightHint = 175;
		previewPanel.setLayoutData(previewPanelData);

		// Each selection change in the local viewer updates the preview panel.
		myLocalViewer.addSelectionChangedListener(new PreviewPanelTreeNodeSelectionAdapter(
				previewPanel));

		Composite localButtons = new Composite(localGroup, PLATFORM_SWT_FLAG);
		GridData buttonsLayoutData = new GridData();
		buttonsLayoutData.horizontalAlignment = GridData.CENTER;
		buttonsLayoutData.verticalAlignment = GridData.END;
		localButtons.setLayoutData(buttonsLayoutData);

		// Vertical, non-wrapping row. With pack set to false every button gets the size of the
		// largest one, and GridData.END pins the column to the bottom of its cell.
		RowLayout buttonsLayout = new RowLayout();
		buttonsLayout.wrap = false;
		buttonsLayout.pack = false;
		buttonsLayout.justify = true;
		buttonsLayout.type = SWT.VERTICAL;
		buttonsLayout.marginLeft = 0;
		buttonsLayout.marginTop = 0;
		buttonsLayout.marginRight = 0;
		buttonsLayout.marginBottom = 0;
		buttonsLayout.spacing = 0;
		localButtons.setLayout(buttonsLayout);

		Button refreshButton = new Button(localButtons, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.addSelectionListener(new RefreshAction(getParentShell(),
				myLocalViewer));

		Button changeFolderButton = new Button(localButtons, SWT.PUSH);
		changeFolderButton.setText("Change Folder...");
		changeFolderButton.addSelectionListener(new ChangeFolderAction(
				getShell(), myModel));

		Button moveToTrashButton = new Button(localButtons, SWT.PUSH);
		moveToTrashButton.setText("Move to Trash");
		moveToTrashButton.addSelectionListener(new MoveToTrashAction(getParentShell(), myLocalViewer,
				myModel));

		// The checkbox starts from the model's current delete-after-upload flag, and the adapter
		// writes each toggle back to the model.
		Button shouldDeleteButton = new Button(localButtons, SWT.CHECK);
		shouldDeleteButton.setText("Trash After Upload?");
		shouldDeleteButton.setSelection(myModel.isDeleteAfterUpload());
		shouldDeleteButton.addSelectionListener(new DeleteAfterUploadAdapter(
				myModel));

		// Packing computes the group's natural size, which then becomes its minimum, so GridLayout
		// never shrinks the group below its content when the window is resized.
		localGroup.pack();

		localGroupData.minimumWidth = localGroup.getSize().x;
		localGroupData.minimumHeight = localGroup.getSize().y;

		Composite remoteComposite = new Composite(container, PLATFORM_SWT_FLAG);
		GridData remoteCompositeData = new GridData(GridData.FILL_BOTH);
		remoteComposite.setLayoutData(remoteCompositeData);

		GridLayout remoteCompositeLayout = new GridLayout(2, false);
		remoteCompositeLayout.verticalSpacing = 10;
		remoteCompositeLayout.marginTop = 5;
		remoteCompositeLayout.marginLeft = 5;
		remoteCompositeLayout.marginBottom = 5;
		remoteCompositeLayout.marginRight = 5;
		remoteComposite.setLayout(remoteCompositeLayout);

		myHostNameLabel = new Label(remoteComposite, PLATFORM_SWT_FLAG);
		// The bold font is derived from the label's own font data by setting SWT.BOLD on every
		// entry.
		FontData[] fontData = myHostNameLabel.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
		}
		final Font bold = new Font(getShell().getDisplay(), fontData);
		myHostNameLabel.setFont(bold);
		// A Font is an operating-system resource not owned by the label, so it is released when
		// the label is disposed.
		myHostNameLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				bold.dispose();
			}
		});

		GridData hostNameData = new GridData();
		hostNameData.grabExcessHorizontalSpace = true;
		hostNameData.grabExcessVerticalSpace = false;
		hostNameData.verticalAlignment = SWT.FILL;
		hostNameData.horizontalAlignment = SWT.FILL;
		myHostNameLabel.setLayoutData(hostNameData);

		myRemoteViewer = new TreeViewer(remoteComposite, SWT.BORDER | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL);
		Tree importTree = myRemoteViewer.getTree();
		GridData importTreeData = new GridData(GridData.FILL_BOTH);
		importTreeData.widthHint = 300;
		importTreeData.heightHint = 175;
		importTreeData.verticalSpan = 2;
		importTree.setLayoutData(importTreeData);

		// Separate in-place editor for the remote tree. Its listener is also handed to
		// NewCategoryAction so the action can work with the same editor.
		final TreeEditor editor = new TreeEditor(importTree);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;

		TreeEditorListener importTreeListener = new TreeEditorListener(editor, myRemoteViewer);
		importTree.addSelectionListener(importTreeListener);

		MetadataEditor metadataPanel = new MetadataEditor(remoteComposite);
		GridData metadataPanelData = new GridData();
		metadataPanelData.grabExcessHorizontalSpace = true;
		metadataPanelData.grabExcessVerticalSpace = true;
		metadataPanelData.verticalAlignment = SWT.FILL;
		metadataPanelData.horizontalAlignment = SWT.FILL;
		metadataPanelData.widthHint = 300;
		metadataPanelData.verticalSpan = 2;
		metadataPanelData.heightHint = 175;
		metadataPanelData.minimumWidth = 300;

		metadataPanel.setLayoutData(metadataPanelData);

		// The metadata fields are rebuilt when the model reports new entry names and are refilled
		// when the local selection changes; selection in the remote tree does not reach this
		// panel.
		myModel.addPropertyChangeListener(new MetadataEditorMetadataEntryNameAdapter(getParentShell(), metadataPanel));
		myLocalViewer.addSelectionChangedListener(new MetadataEditorTreeNodeSelectionAdapter(metadataPanel));

		Composite remoteButtons = new Composite(remoteComposite, PLATFORM_SWT_FLAG);
		GridData buttonData = new GridData();
		buttonData.horizontalAlignment = GridData.CENTER;
		buttonData.verticalAlignment = GridData.END;
		remoteButtons.setLayoutData(buttonData);

		// Same settings as the local button column, but horizontal.
		RowLayout buttonLayout = new RowLayout();
		buttonLayout.wrap = false;
		buttonLayout.pack = false;
		buttonLayout.justify = true;
		buttonLayout.type = SWT.HORIZONTAL;
		buttonLayout.marginLeft = 0;
		buttonLayout.marginTop = 0;
		buttonLayout.marginRight = 0;
		buttonLayout.marginBottom = 0;
		buttonLayout.spacing = 0;
		remoteButtons.setLayout(buttonLayout);

		// NewCategoryAction receives the remote viewer and its editor listener along with the
		// model.
		NewCategoryAction newCategoryAction = new NewCategoryAction(
				getParentShell(), myModel, myRemoteViewer, importTreeListener);
		Button addCategoryButton = new Button(remoteButtons, SWT.PUSH);
		addCategoryButton.setText("New Category");
		addCategoryButton.addSelectionListener(newCategoryAction);

		DeleteCategoryAction deleteCategoryAction = new DeleteCategoryAction(
				getParentShell(), myRemoteViewer);
		Button deleteCategoryButton = new Button(remoteButtons, SWT.PUSH);
		deleteCategoryButton.setText("Delete Category");
		deleteCategoryButton.addSelectionListener(deleteCategoryAction);

		UploadAction uploadAction = new UploadAction(myRemoteViewer,
				myModel);
		Button importButton = new Button(remoteButtons, SWT.PUSH);
		importButton.setText("Upload");
		importButton.addSelectionListener(uploadAction);

		// Built with the local viewer and the argument 5000L, and started as soon as the contents
		// are built, before the window opens. The remote Refresh action also receives it.
		PeriodicTreeRefresher periodicTreeRefresher = new PeriodicTreeRefresher(getParentShell(), myLocalViewer, 5000L);
		periodicTreeRefresher.start();

		Button refreshRemoteButton = new Button(remoteButtons, SWT.PUSH);
		refreshRemoteButton.setText("Refresh");
		refreshRemoteButton.addSelectionListener(new RefreshRemoteCategoriesAction(myRemoteViewer, myModel, periodicTreeRefresher));

		// Same minimum-size step as for the local group, applied to the remote half.
		remoteComposite.pack();

		remoteCompositeData.minimumWidth = remoteComposite.getSize().x;
		remoteCompositeData.minimumHeight = remoteComposite.getSize().y;

		myRemoteViewer.setContentProvider(new ImportObjectTreeNodeContentProvider());
		myRemoteViewer.setLabelProvider(new ImportObjectTreeNodeLabelProvider(importTree, false, true));
		String[] remoteColumnNames = new String[] { "Name" };
		myRemoteViewer.setColumnProperties(remoteColumnNames);
		myModel.addPropertyChangeListener(new RemoteTreeChangedRefresher(getParentShell(), myRemoteViewer));
		myModel.addPropertyChangeListener(new ConnectionLabelsRefresher(getParentShell(), this));

		// Inputs are set only after the content and label providers and all model listeners are in
		// place; each viewer shows the matching root node of the model.
		myRemoteViewer.setInput(myModel.getRemoteRootTreeNode());
		myLocalViewer.setInput(myModel.getLocalRootTreeNode());

		// The local viewer exists only now, so the menu actions built in the constructor receive
		// it here.
		mySelectAllAction.setTreeViewer(myLocalViewer);
		myDeselectAllAction.setTreeViewer(myLocalViewer);

		// The label exists now, so the window starts in the not-connected state.
		setHostName(null);

		// Packs the shell to its preferred size and makes that size the minimum, so the window can
		// grow but never shrink below its content.
		getShell().pack();
		getShell().setMinimumSize(getShell().getSize());

		return container;
	}

}
