/*
 * Prints the stack trace, then shows an error dialog whose text joins one sentence per exception
 * along the cause chain.
 */
package com.mibero.assetvault;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ErrorUtils {
  public static void showError(Shell shell, String title, Throwable e) {
    e.printStackTrace();
    StringBuffer errorMessage = new StringBuffer();
    Throwable error = e;
    while (error != null) {
      String errorMessageLine = error.getMessage();
      // An exception with no message is shown by its class name.
      if (errorMessageLine == null) {
        errorMessageLine = error.getClass().getName();
      }
      // strip markup tags from the message
      errorMessageLine = errorMessageLine.replaceAll("<[^\\>]+\\>", "").trim();
      errorMessage.append(errorMessageLine);
      // Each line ends in a period, so "Timeout" followed by "Bad reply." gives "Timeout. Bad
      // reply. ".
      if (errorMessageLine.endsWith(".") == false) {
        errorMessage.append(". ");
      } else {
        errorMessage.append(" ");
      }
      
      Throwable newError = error.getCause();
      if (newError == error) {
        break;
      }
      error = newError;
    }
    
    // A null shell still gets a dialog, but a disposed one gets none.
    if ((shell == null) || (!shell.isDisposed())) {
      MessageDialog.openError(shell, title, errorMessage.toString());
    }
  }
}
