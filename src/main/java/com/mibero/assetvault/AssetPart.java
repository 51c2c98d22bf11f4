/*
 * Wraps a multipart file part so that, while HttpClient streams the file, the Eclipse progress
 * monitor advances by the bytes written and shows which asset of the batch is uploading and at
 * what rate. send sets the task and subtask text, then gives the library an inner stream. That
 * stream forwards every write to the real stream, reports worked units and checks for cancellation
 * around each write. The inner stream reads the outer part's subtask name and total size, so it
 * works as intended only inside send.
 */
package com.mibero.assetvault;

import com.mibero.assetvault.viewer.ImportObjectTreeNodeTableLabelProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.eclipse.core.runtime.IProgressMonitor;

public class AssetPart extends FilePart {
  private IProgressMonitor myProgressMonitor;
  private File myFile;
  /**
   * Read once, at construction. It is used only as the "of" figure in the rate text.
   */
  private long myTotalSize;
  /**
   * Zero-based: send adds one for display, so index 0 of 3 shows "Uploading 1 of 3".
   */
  private int myAssetIndex;
  private int myAssetCount;
  /**
   * Set by send and read by the inner stream as the prefix of each rate update.
   */
  private String mySubTaskName;
  
  public AssetPart(IProgressMonitor progressMonitor, String name, File file, int assetIndex, int assetCount) throws FileNotFoundException {
    super(name, file);
    myProgressMonitor = progressMonitor;
    myFile = file;
    myTotalSize = file.length();
    myAssetIndex = assetIndex;
    myAssetCount = assetCount;
  }
  
  
  public void send(OutputStream out) throws IOException {
    myProgressMonitor.setTaskName("Uploading " + (1 + myAssetIndex) + " of " + myAssetCount + " ...");
    mySubTaskName = "Uploading " + myFile.getName();
    myProgressMonitor.subTask(mySubTaskName + " ...");
    // Everything the part writes passes through the wrapper, so each of those bytes counts toward
    // progress and can be cancelled.
    super.send(new AssetPartOutputStream(out));
    // Clears the per-file line so the next part starts blank. This is not reached if the send
    // throws, for example on cancel.
    myProgressMonitor.subTask("");
  }
  
  public class AssetPartOutputStream extends OutputStream {
    private OutputStream myOutputStream;
    /**
     * -1 means no block is timed yet, and the next updateSpeed call starts the clock.
     */
    private long myStartTime = -1;
    private long myTotalBytesSent;
    /**
     * Bytes since the last rate report, reset to 0 after each report.
     */
    private int myBlockBytesSent;
       
    public AssetPartOutputStream(OutputStream os) {
      myOutputStream = os;
    }

    public void close() throws IOException {
      myOutputStream.close();
    }

    public void flush() throws IOException {
      myOutputStream.flush();
    }

    public void write(byte[] b, int offset, int len) throws IOException {
      // Called with 0 first, to check for cancel and start the clock without counting anything. It
      // is then called with len, so the bytes are counted once.
      updateSpeed(0);
      myOutputStream.write(b, offset, len);
      // Monitor units are bytes, matching the byte total that sendChanges passes to beginTask.
      myProgressMonitor.worked(len);
      updateSpeed(len);
    }

    public void write(byte[] b) throws IOException {
      updateSpeed(0);
      myOutputStream.write(b);
      myProgressMonitor.worked(b.length);
      updateSpeed(b.length);
    }

    public void write(int b) throws IOException {
      updateSpeed(0);
      myOutputStream.write(b);
      myProgressMonitor.worked(1);
      updateSpeed(1);
    }
    
    // Checks for cancellation and reports the transfer rate once enough bytes of a block have been sent.
    private void updateSpeed(int bytes) throws IOException {
      if (myProgressMonitor.isCanceled()) {
        throw new IOException("Upload canceled.");
      } else {
        if (myStartTime == -1) {
          myStartTime = System.currentTimeMillis();
        }
        
        myTotalBytesSent += bytes;
        myBlockBytesSent += bytes;
        
        if (bytes != 0) {
          // Example: 50,001 bytes sent in 0.5 s gives bps 100,002. The subtask shows bytes so far,
          // file size and that rate, then a new block starts timing.
          if (myBlockBytesSent > 50000) {
            double seconds = (System.currentTimeMillis() - myStartTime) / 1000.0D;
            double bps = myBlockBytesSent / seconds;
            myProgressMonitor.subTask(
                mySubTaskName + " (" + 
                ImportObjectTreeNodeTableLabelProvider.displayFileSize(myTotalBytesSent) + " of " + 
                ImportObjectTreeNodeTableLabelProvider.displayFileSize(AssetPart.this.myTotalSize) + " @ " + 
                ImportObjectTreeNodeTableLabelProvider.displayFileSize((long)bps) + 
                "/s) ...");
            myBlockBytesSent = 0;
            myStartTime = -1;
          }              
        }
      }
    }
  }
}
