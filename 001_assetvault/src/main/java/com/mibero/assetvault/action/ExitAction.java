/*
 * Closes the given shell, if there is one, and then ends the JVM with status 0.
 */
package com.mibero.assetvault.action;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class ExitAction extends Action
{
    private Shell myShell;
    
    public ExitAction(Shell _shell)
    {
        // The ampersand marks E as the mnemonic in the menu label.
        super("&Exit");
        
        myShell = _shell;
    }
        
    public void run()
    {
        if (myShell != null)
        {
            myShell.close();
        }
        
        System.exit(0);
    }
}
