/*
 * Checked exception for a failed asset import, carrying a message and optionally its cause.
 */
package com.mibero.assetvault;

public class ImportFailedException extends Exception {
    public ImportFailedException(String _message) {
        super(_message);
    }
    
    public ImportFailedException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
