/*
 * Sends one file as a multipart upload part and reports progress to an Eclipse progress monitor.
 * send sets a task name giving the file's place in the batch and a sub-task naming the file, then
 * passes the parent's send a wrapping stream. That stream forwards each write, adds its byte count
 * to the monitor's work, and after each block of more than 50000 bytes shows bytes sent, file size
 * and speed.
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
	 * File length read at construction, shown as the total in each speed report.
	 */
	private long myTotalSize;
	/**
	 * Set by send before any bytes are written, because updateSpeed builds every report on it.
	 */
	private String mySubTaskName;
	
	/**
	 * Position of this file in the batch and the batch size, used only in the task name.
	 */
	private int myAssetIndex;
	private int myAssetCount;
	
	public AssetPart(IProgressMonitor progressMonitor, String name, File file, int assetIndex, int assetCount)
			throws FileNotFoundException {
		super(name, file);
		myProgressMonitor = progressMonitor;
		myFile = file;
		
		myTotalSize = file.length();
		myAssetIndex = assetIndex;
		myAssetCount = assetCount;
	}
	
	public void send(OutputStream outputStream) throws IOException {
		myProgressMonitor.setTaskName(new StringBuffer()
			.append("Uploading ")
			.append(myAssetIndex)
			.append(" of ")
			.append(myAssetCount)
			.append(" ...")
			.toString());
		mySubTaskName = new StringBuffer()
			.append("Uploading ")
		    .append(myFile.getName())
			.toString();
		myProgressMonitor.subTask(new StringBuffer()
			.append(mySubTaskName)
			.append(" ...")
			.toString());
		
		// Every byte the parent writes goes through the wrapper, so work and speed follow the real
		// stream.
		super.send(new AssetPartOutputStream(outputStream));
		
		// Clears the speed text so a stale report is not left showing after this file.
		myProgressMonitor.subTask("");
	}
	
	public class AssetPartOutputStream extends OutputStream {
		private OutputStream myOutputStream;
		
		/**
		 * -1 means no block is being timed yet; updateSpeed sets it back to -1 after each report.
		 */
		private long myStartTime = -1;
		private long myTotalBytesSent;
		private int myBlockBytesSent;
		
		public AssetPartOutputStream(OutputStream outputStream) {
			myOutputStream = outputStream;
		}
		
		public void close() throws IOException {
			myOutputStream.close();
		}
		
		public void flush() throws IOException {
			myOutputStream.flush();
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			// The zero-byte call only starts the block timer when needed and never triggers a
			// report.
			updateSpeed(0);
			
			myOutputStream.write(b, off, len);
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
		
		// Reports progress and transfer speed every time more than 50000 bytes have been sent
		private void updateSpeed(int bytesSent) {
			if(myStartTime == -1) {
				myStartTime = System.currentTimeMillis();
			}

			myTotalBytesSent += bytesSent;
			myBlockBytesSent += bytesSent;
			
			// Example: with 4096-byte writes, the 13th write brings the block to 53248 bytes; if
			// that block took 0.5 s, the speed is 106496 bytes/s.
			if(bytesSent != 0 && myBlockBytesSent > 50000) {
				long endTime = System.currentTimeMillis();
				double seconds = (endTime - myStartTime) / 1000.0;
			
				double bytesPerSecond = (double) myBlockBytesSent / seconds;
			
				myProgressMonitor.subTask(new StringBuffer()
				    .append(mySubTaskName)
				    .append(" (")
				    .append(ImportObjectTreeNodeTableLabelProvider.displayFileSize(myTotalBytesSent))
				    .append(" of ")
					.append(ImportObjectTreeNodeTableLabelProvider.displayFileSize(myTotalSize))
					.append(" @ ")
					.append(ImportObjectTreeNodeTableLabelProvider.displayFileSize((long) bytesPerSecond))
					.append("/s) ...")
					.toString());
					
				// Resetting both starts a new block, so each speed covers only the latest block,
				// while myTotalBytesSent keeps the running total.
				myBlockBytesSent = 0;
				myStartTime = -1;
			}
		}
	}
}
