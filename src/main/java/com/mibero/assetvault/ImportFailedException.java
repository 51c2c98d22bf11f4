/*
 * Checked exception thrown when the server reports that an import did not succeed.
 */
package com.mibero.assetvault;

public class ImportFailedException extends Exception {
  public ImportFailedException(String message) {
    super(message);
  }
  
  public ImportFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
