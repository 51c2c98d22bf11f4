/*
 * Shows a preview of an image file scaled to fit a bordered canvas, loading the file on a
 * background thread. setImagePath, which must run on the UI thread because it redraws the canvas,
 * drops the old image and starts a loader; the loader waits half a second, loads only if the path
 * is still current, and queues a redraw on the UI thread. myImage, myLastImagePath and myLoading
 * are shared between these threads and are read or changed only while holding myImageLockObject.
 * paintControl draws the image, or text saying it is loading, unavailable remotely or unsupported.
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

public class PreviewPanel extends Composite implements PaintListener 
{

    private Canvas  myCanvas;
    private Image   myImage;
    private String  myLastImagePath;
    /**
     * Count of loader threads started and not yet finished; paintControl shows the loading text
     * while it is above zero.
     */
    private int     myLoading;
    
    private Object  myImageLockObject = new Object(); 
    
    
    public PreviewPanel(Composite _parent)
    {
        super ( _parent, AssetVaultImporterWindow.PLATFORM_SWT_FLAG );
        
        GridLayout layout = new GridLayout ( 1, true );
        setLayout ( layout );
        
        Composite group = new Composite ( this, AssetVaultImporterWindow.PLATFORM_SWT_FLAG );
        group.setLayout ( new GridLayout ( 1, true ) );
        group.setLayoutData ( new GridData ( GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH ) );

        myCanvas = new Canvas ( group, SWT.BORDER );
        myCanvas.setLayoutData ( new GridData ( GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH ) );
        myCanvas.addPaintListener ( this );
        addDisposeListener ( new DisposeListener ()
        {
            public void widgetDisposed(DisposeEvent _event)
            {
                // Passing null disposes the current image when the panel goes away and starts no
                // loader.
                setImagePath ( null );
            }
        } );
    }
    
    
    public void setImagePath(String _imagePath)
    {   
        synchronized ( myImageLockObject )
        {
        
            // A repeated call with the same path does nothing, so an image already loading or
            // loaded is kept.
            if ( myLastImagePath == null || !myLastImagePath.equals ( _imagePath ) )
            {
                if ( myImage != null )
                {
                    myImage.dispose ();
                    myImage = null;
                }
                
                // Redraws so the old image disappears at once, before the new one has loaded.
                myCanvas.redraw ();
                myLastImagePath = _imagePath;
                
                // The path "AssetVault" is never loaded; paintControl shows the remote-preview
                // text for it instead.
                if ( _imagePath != null && !"AssetVault".equals ( _imagePath ) )
                {
                    myLoading++;
                    Thread imageLoaderThread = new Thread ( new ImageLoader ( getDisplay (), _imagePath ) );
                    imageLoaderThread.start ();
                }
            }
        
        }
        
        
    }


    public void paintControl(PaintEvent _event)
    {
        int margin = 10;
        
        // Both sizes leave a 10-pixel margin on each side of the client area.
        int controlWidth = myCanvas.getClientArea ().width - 2 * margin;
        int controlHeight = myCanvas.getClientArea ().height - 2 * margin;

        synchronized ( myImageLockObject )
        {
            _event.gc.setForeground ( myCanvas.getDisplay ().getSystemColor ( SWT.COLOR_BLACK ) );
            _event.gc.setBackground ( myCanvas.getDisplay ().getSystemColor ( SWT.COLOR_WHITE ) );
            _event.gc.fillRectangle ( 0, 0, controlWidth + 2 * margin, controlHeight + 2 * margin );
            
            if ( myImage != null )
            {
                Rectangle imageBounds = myImage.getBounds ();
                
                int width, height;
                if ( imageBounds.width > controlWidth || imageBounds.height > controlHeight )
                {
                    // Only images larger than the area are shrunk, keeping the aspect ratio by
                    // dividing both sides by the larger ratio; a 400x200 image in a 220x220 canvas
                    // has a 200x200 area, ratios 2.0 and 1.0, so it is drawn 200x100 at x 10, y
                    // 60.
                    double widthScale = (double)imageBounds.width / (double)controlWidth;
                    double heightScale = (double)imageBounds.height / (double)controlHeight;
                    double maxScale = Math.max ( widthScale, heightScale );
                    
                    width = (int)((double)imageBounds.width / maxScale);
                    height = (int)((double)imageBounds.height / maxScale);
                }
                else
                {
                    width = imageBounds.width;
                    height = imageBounds.height;
                }
                
                int x = margin + (controlWidth - width) / 2;
                int y = margin + (controlHeight - height) / 2;
                
                _event.gc.drawImage ( myImage, 0, 0, imageBounds.width, imageBounds.height, x, y, width, height );
                _event.gc.drawRectangle ( x, y, width - 1, height - 1 );
            }
            else
            {
                // The loading text takes precedence while any loader is still running.
                if ( myLoading > 0 )
                {
                    _event.gc.drawText ( "Loading Preview ...", 10, 10 );
                }
                else if ( "AssetVault".equals ( myLastImagePath ) )
                {
                    _event.gc.setForeground ( myCanvas.getDisplay ().getSystemColor ( SWT.COLOR_BLACK ) );
                    _event.gc.drawText ( "Remote Preview\nnot Available.", 10, 10 );
                }
                else if ( myLastImagePath != null )
                {
                    // A path that is set, with no loader running and no image, means the load did
                    // not produce an image, for example for an unsupported format.
                    _event.gc.setForeground ( myCanvas.getDisplay ().getSystemColor ( SWT.COLOR_BLACK ) );
                    _event.gc.drawText ( "Preview only\nsupports JPG, GIF,\nTIFF, and PNG." , 10, 10 );
                }
            }
        } 
    }

    private class ImageLoader implements Runnable 
    {
        private Display myDisplay;
        private String  myImagePath;
        
        public ImageLoader(Display _display, String _imagePath)
        {
            myDisplay = _display;
            myImagePath = _imagePath;
        }
        
        public void run()
        {
            try 
            {
                // The half-second delay lets quick successive selections pass; a loader whose path
                // is no longer current by then loads nothing.
                Thread.sleep ( 500 );
                boolean shouldLoad;
                synchronized ( myImageLockObject )
                {
                    shouldLoad = myImagePath.equals ( myLastImagePath );
                }
                if ( shouldLoad )
                {
                    long b = System.currentTimeMillis ();
                    // Loading happens outside the lock so painting and setImagePath are not
                    // blocked meanwhile; the SWT Image constructor throws if the file cannot be
                    // read as an image.
                    Image image = new Image ( myDisplay, myImagePath );
                    System.out.println ( "ImageLoader.run: image loaded in " + (System.currentTimeMillis () - b) + "ms" );
                    
                    synchronized ( myImageLockObject )
                    {
                        // The path may have changed while loading, so it is checked again; an
                        // image no longer wanted is disposed here since nothing else refers to it.
                        shouldLoad = myImagePath.equals ( myLastImagePath );
                        if ( shouldLoad )
                        {
                            myImage = image;
                        }
                        else
                        {
                            image.dispose ();
                        }
                    }
                    
                    if ( shouldLoad )
                    {
                        // redraw must run on the UI thread, so it is queued with asyncExec rather
                        // than called from this loader thread.
                        myDisplay.asyncExec ( new Runnable ()
                        {
                            public void run()
                            {
                                myCanvas.redraw ();
                            }
                        } );
                    }
                }
            }
            catch ( Throwable t )
            {
                t.printStackTrace ();
                // On failure the canvas is redrawn as well, so it can replace the loading text
                // with a message.
                myDisplay.asyncExec ( new Runnable ()
                {
                    public void run()
                    {
                        myCanvas.redraw ();
                    }
                } );
            }
            finally
            {
                synchronized ( myImageLockObject )
                {
                    // Decremented in finally so every started loader is counted down, whether it
                    // loaded, skipped or failed.
                    myLoading--;
                }
            }
        }
    }
    
}
