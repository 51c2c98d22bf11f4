/*
 * Modal JFace dialog for the server host, username, password and auto-login flag. It loads initial
 * values from the model and writes them back on OK before reconnecting. openIfNecessary either
 * connects in the background when auto-login is set or opens the dialog straight away. Any failure
 * is reported through ErrorUtils, and a failed auto-login falls back to showing this dialog on the
 * UI thread.
 */
package com.mibero.assetvault.dialog;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.model.AssetVaultImportModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to enter the connection settings.
 */
public class ConnectionDialog extends Dialog {

	/**
	 * Parent shell passed to the constructor; error messages are shown against it rather than
	 * against the dialog's own shell.
	 */
	private Shell myShell;

	private Text myServerUrl;

	private Text myLoginName;

	private Text myPassword;

	private Button myAutoLogin;

	private AssetVaultImportModel myModel;

	public ConnectionDialog(Shell shell, AssetVaultImportModel model) {
		super(shell);
		this.myShell = shell;
		this.myModel = model;
	}

	/**
	 * Builds a two-column grid of label and field pairs. If a getter throws, or a value is null
	 * (SWT's Text.setText rejects null), the error is shown, the remaining fields keep their
	 * defaults and the area is still returned.
	 */
	protected Control createDialogArea(Composite parent) {

		getShell().setText("Connection Settings");

		Composite container = (Composite) super.createDialogArea(parent);
		Group dialogGroup = new Group(container, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		Layout groupLayout = new GridLayout(2, false);
		dialogGroup.setLayout(groupLayout);

		Label serverUrlLabel = new Label(dialogGroup, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		serverUrlLabel.setText("Host");
		myServerUrl = new Text(dialogGroup, SWT.BORDER);
		myServerUrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label loginNameLabel = new Label(dialogGroup, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		loginNameLabel.setText("Username");
		myLoginName = new Text(dialogGroup, SWT.BORDER);
		myLoginName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label passwordLabel = new Label(dialogGroup, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		passwordLabel.setText("Password");
		myPassword = new Text(dialogGroup, SWT.PASSWORD | SWT.BORDER);
		myPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label autoLoginLabel = new Label(dialogGroup, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		autoLoginLabel.setText("Auto-Login");
		myAutoLogin = new Button(dialogGroup, SWT.CHECK);
		myAutoLogin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		try {
			myServerUrl.setText(myModel.getServerUrl());
			myLoginName.setText(myModel.getLoginName());
			myPassword.setText(myModel.getPassword());
			myAutoLogin.setSelection(myModel.isAutoLogin());
		} catch (Exception e) {
			ErrorUtils.showError(myShell, "Updating Connection Info Failed", e);
		}

		return container;
	}

	/**
	 * With auto-login it returns OK at once without waiting for the connection. The attempt runs
	 * on a new thread; on any Throwable, the error message and open() are posted back through
	 * asyncExec, because SWT widgets may only be touched on the UI thread.
	 */
	public int openIfNecessary() {
		if (myModel.isAutoLogin()) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						myModel.updateProtocolConnection(true);
					} catch (final Throwable e) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								ErrorUtils.showError(myShell, "Connection Failed", e);
								open();
							}
						});
					}
				}
			});
			t.start();
			return OK;
		} else {
			return open();
		}
	}

	/**
	 * The values go into the model before reconnecting. If updateProtocolConnection throws, the
	 * model keeps the new values, the error is shown, and the dialog stays open because
	 * super.okPressed is never reached.
	 */
	protected void okPressed() {
		try {
			myModel.setServerUrl(myServerUrl.getText());
			myModel.setLoginName(myLoginName.getText());
			myModel.setPassword(myPassword.getText());
			myModel.setAutoLogin(myAutoLogin.getSelection());
			myModel.updateProtocolConnection(true);
			super.okPressed();
		} catch (Throwable e) {
			ErrorUtils.showError(myShell, "Saving Connection Info Failed", e);
		}
	}

}
