/*
 * Modal dialog that shows and edits the server host, login name, password and auto-login flag held
 * in the import model, and reconnects through it. openIfNecessary connects in the background when
 * auto-login is set and opens the dialog only if that attempt fails; otherwise it opens the dialog
 * at once. okPressed writes the fields back and reconnects, and the dialog closes only on success.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *
 * Dialog for editing the server connection settings
 *
 */
public class ConnectionDialog extends Dialog
{
	/**
	 * Shell passed to the constructor, used as the parent of error dialogs instead of the dialog's
	 * own shell.
	 */
	private Shell myShell;
	private Text myServerUrl;
	private Text myLoginName;
	private Text myPassword;
	private Button myAutoLogin;
	private AssetVaultImportModel myModel;
	
	public ConnectionDialog(Shell _shell, AssetVaultImportModel _model)
	{
		super(_shell);
		myShell = _shell;
		myModel = _model;
	}
	
	protected Control createDialogArea(Composite _parent)
	{
		getShell().setText("Connection Settings");
		Composite composite = (Composite) super.createDialogArea(_parent);

		Label label;
		
		Group group = new Group(composite, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		group.setLayout(new GridLayout(2, false));
		label = new Label(group, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		label.setText ("Host");
		myServerUrl = new Text (group, SWT.BORDER);
		myServerUrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(group, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		label.setText ("Username");
		myLoginName = new Text (group, SWT.BORDER);
		myLoginName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(group, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		label.setText ("Password");
		myPassword = new Text (group, SWT.PASSWORD|SWT.BORDER);
		myPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(group, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		label.setText ("Auto-Login");
		myAutoLogin = new Button (group, SWT.CHECK);
		myAutoLogin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// SWT Text.setText rejects null, so a null model value lands in the catch. Fields after
		// the failing one then stay empty, and the dialog still opens.
		try
		{
			myServerUrl.setText(myModel.getServerUrl());
			myLoginName.setText(myModel.getLoginName());
			myPassword.setText(myModel.getPassword());
			myAutoLogin.setSelection(myModel.isAutoLogin());
		}
		catch(Exception e)
		{
			ErrorUtils.showError(myShell,"Updating Connection Info Failed", e);
		}

		return composite;
	}

	public int openIfNecessary()
	{
		int retval = OK;
		
		if (myModel.isAutoLogin())
		{
			// Returns OK at once without waiting, so the caller cannot tell whether the connection
			// worked. On failure the error and the dialog are posted to the UI thread with
			// asyncExec, because SWT widgets may only be created there, and open's result is
			// dropped.
			Thread connectionThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						myModel.updateProtocolConnection(true);
					}
					catch (final Throwable t)
					{
						Display.getDefault().asyncExec(new Runnable()
						{
							public void run()
							{
								ErrorUtils.showError(myShell,"Connection Failed", t);
								open();
							}
						});
					}
				}
			});

			// connect in the background; the dialog only opens if that fails
			connectionThread.start();
		}
		else
		{
			retval = open();
		}
		
		return retval;
	}
	
	protected void okPressed()
	{
		try
		{
			myModel.setServerUrl(myServerUrl.getText());
			myModel.setLoginName(myLoginName.getText());
			myModel.setPassword(myPassword.getText());
			myModel.setAutoLogin(myAutoLogin.getSelection());
			// The model setters run before connecting, so a failed connection leaves the new
			// values in the model. super.okPressed, which closes the dialog, runs only if every
			// step succeeds; otherwise the dialog stays open for another try.
			myModel.updateProtocolConnection(true);
			super.okPressed();
		}
		catch (Throwable t)
		{
			ErrorUtils.showError(myShell,"Saving Connection Info Failed",t);
		}
	}
}
