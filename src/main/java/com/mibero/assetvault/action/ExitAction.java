package com.mibero.assetvault.action;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * ExitAction exits the application.
 * 
 */
public class ExitAction extends Action {

	/**
	 * Current shell.
	 */
	private Shell myShell;

	/**
	 * Create a new ExitAction.
	 * 
	 * @param shell
	 *            Current shell.
	 */
	public ExitAction(Shell shell) {
		super("&Exit");
		myShell = shell;
	}

	public void run() {
		if (myShell != null) {
			myShell.close();
		}

		// The process ends even when there is no shell to close.
		System.exit(0);
	}
}
