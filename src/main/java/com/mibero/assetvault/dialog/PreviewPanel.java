/*
 * Shows a scaled preview of an image file on a bordered canvas, loading images on background
 * threads. setImagePath drops the old image, records the new path and starts an ImageLoader. The
 * loader waits half a second and loads only if the path is still current, so quick changes of path
 * end up loading just the last one. myImageLockObject guards myImage, myLastImagePath and
 * myLoading, which the UI thread and the loaders share. paintControl reads them under that lock to
 * draw the image, a loading note or a message. Disposing the panel calls setImagePath(null) so the
 * image is released.
 */
package com.mibero.assetvault.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class PreviewPanel extends Composite implements PaintListener {

	private Canvas myCanvas;
	private Image myImage;
	private String myLastImagePath;
	/**
	 * Number of loaders started and not yet finished. While it is positive and there is no image,
	 * paint shows the loading text.
	 */
	private int myLoading;
	private Object myImageLockObject = new Object();

	public PreviewPanel(Composite inParent) {
		super(inParent, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		setLayout(new GridLayout(1, true));		
		Composite container = new Composite(this, AssetVaultImporterWindow.PLATFORM_SWT_FLAG);
		container.setLayout(new GridLayout(1, true));		
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		myCanvas = new Canvas(container, SWT.BORDER);
		myCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		myCanvas.addPaintListener(this);		
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent inEvent) {
				setImagePath(null);
			}
		});
	}

	public void setImagePath(final String inImagePath) {
		synchronized (myImageLockObject) {
			// A repeated path does nothing. While the last path is null, every call, null
			// included, runs the reset.
			if (myLastImagePath == null
					|| !myLastImagePath.equals(inImagePath)) {
				if (myImage != null) {
					myImage.dispose();
					myImage = null;
				}
				// Redraw at once so the old image disappears before the new one loads.
				myCanvas.redraw();
				myLastImagePath = inImagePath;
				// The path "AssetVault" is never loaded; paintControl shows the remote-preview
				// message for it instead.
				if (inImagePath != null && !"AssetVault".equals(inImagePath)) {
					myLoading++;
					new Thread(new ImageLoader(getDisplay(), inImagePath))
							.start();
				}
			}
		}
	}

	public void paintControl(PaintEvent inEvent) {

		// The image area is the client area minus a 10-pixel margin on each side.
		int margin = 10;
		Rectangle size = myCanvas.getClientArea();
		final int width = size.width - (2 * margin);
		final int height = size.height - (2 * margin);

		synchronized (myImageLockObject) {
			inEvent.gc.setForeground(myCanvas.getDisplay().getSystemColor(
					SWT.COLOR_BLACK));
			inEvent.gc.setBackground(myCanvas.getDisplay().getSystemColor(
					SWT.COLOR_WHITE));

			inEvent.gc.fillRectangle(0, 0, width + (2 * margin), height
					+ (2 * margin));

			if (myImage != null) {
				Rectangle bounds = myImage.getBounds();

				int scaledWidth;
				int scaledHeight;
				// Images that fit are drawn at their natural size and never enlarged. Example: an
				// 800x400 image in a 420x320 canvas has a 400x300 area, giving factor max(2.0,
				// 1.33) = 2.0. That draws it at 400x200 with x = 10 and y = 10 + (300-200)/2 = 60.
				if (bounds.width <= width && bounds.height <= height) {
					scaledWidth = bounds.width;
					scaledHeight = bounds.height;
				} else {
					double factor = Math.max((double) bounds.width
							/ width, (double) bounds.height
							/ height);
					scaledWidth = (int) (bounds.width / factor);
					scaledHeight = (int) (bounds.height / factor);
				}

				int x = margin + ((width - scaledWidth) / 2);
				int y = margin + ((height - scaledHeight) / 2);
				inEvent.gc.drawImage(myImage, 0, 0, bounds.width,
						bounds.height, x, y, scaledWidth, scaledHeight);
				// The border is drawn one pixel inside the scaled image's edges.
				inEvent.gc.drawRectangle(x, y, scaledWidth - 1,
						scaledHeight - 1);
			} else if (myLoading > 0) {
				inEvent.gc.drawText("Loading Preview ...", 10, 10);
			} else if ("AssetVault".equals(myLastImagePath)) {
				inEvent.gc.setForeground(myCanvas.getDisplay().getSystemColor(
						SWT.COLOR_BLACK));
				inEvent.gc.drawText("Remote Preview\nnot Available.", 10, 10);
			} else if (myLastImagePath != null) {
				inEvent.gc.setForeground(myCanvas.getDisplay().getSystemColor(
						SWT.COLOR_BLACK));
				inEvent.gc
						.drawText(
								"Preview only\nsupports JPG, GIF,\nTIFF, and PNG.",
								10, 10);
			}
		}
	}

	/**
	 * Runs on its own thread per request and captures the path, so each loader can tell whether it
	 * is still wanted.
	 */
	private class ImageLoader implements Runnable {

		private Display myDisplay;
		private String myImagePath;

		public ImageLoader(Display inDisplay, final String inImagePath) {
			myDisplay = inDisplay;
			myImagePath = inImagePath;
		}

		public void run() {
			try {
				// The delay plus the check under the lock let a request that was replaced by a
				// newer path skip loading altogether.
				Thread.sleep(500);
				boolean doLoad;
				synchronized (myImageLockObject) {
					doLoad = (myImagePath.equals(myLastImagePath));
				}
				if (doLoad) {
					long t = System.currentTimeMillis();
					// Decoding happens outside the lock so painting on the UI thread is not held
					// up while a large file loads.
					Image image = new Image(myDisplay, myImagePath);
					System.out.println("ImageLoader.run: image loaded in "
							+ (System.currentTimeMillis() - t) + "ms");
					boolean ok;
					synchronized (myImageLockObject) {
						// The path is checked again because it may have changed during decoding; a
						// stale image is disposed rather than shown.
						ok = (myImagePath.equals(myLastImagePath));
						if (ok) {
							myImage = image;
						} else {
							image.dispose();
						}

					}
					if (ok) {
						// The redraw is posted with asyncExec because SWT widgets may only be
						// touched on the UI thread.
						myDisplay.asyncExec(new Runnable() {
							public void run() {
								myCanvas.redraw();
							}
						});
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				myDisplay.asyncExec(new Runnable() {
					public void run() {
						myCanvas.redraw();
					}
				});
			} finally {
				// Decremented in finally, so the loading text clears even when loading fails or is
				// skipped.
				synchronized (myImageLockObject) {
					myLoading--;
				}
			}
		}
	}
}
