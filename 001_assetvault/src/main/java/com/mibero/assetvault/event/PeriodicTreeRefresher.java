/*
 * Runs a daemon thread that wakes every myUpdateFrequencyMillis and queues
 * RefreshAction.refreshAll for the tree viewer on the SWT UI thread, until stop is called. start
 * launches the loop, and stop sets a flag shared with that thread. Refresh errors are shown in a
 * dialog instead of ending the loop.
 */
package com.mibero.assetvault.event;

import com.mibero.assetvault.ErrorUtils;
import com.mibero.assetvault.action.RefreshAction;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Refreshes a TreeViewer periodically.
 */
public class PeriodicTreeRefresher implements Runnable {
    
    private Shell myShell;
    private TreeViewer myTreeViewer;
    private long myUpdateFrequencyMillis;
    /**
     * stop writes this flag under the lock, and the loop re-reads it inside the lock before
     * queueing. As a result, no new refresh is queued once stop has returned.
     */
    private boolean myStopped;

    public PeriodicTreeRefresher (Shell _shell, TreeViewer _treeViewer, 
                                  long _updateFrequencyMillis) {
        
        myShell = _shell;
        myTreeViewer = _treeViewer;
        myUpdateFrequencyMillis = _updateFrequencyMillis;
    }
    
    public synchronized void stop () {
        
        myStopped = true;
    }
    
    public void start () {
        
        Thread refreshThread = new Thread(this);
        // A daemon thread does not keep the JVM running if stop is never called.
        refreshThread.setDaemon(true);
        refreshThread.start();
    }
    
    public void run () {
        
        while (!myStopped) {

            // sleep
            try { Thread.sleep(myUpdateFrequencyMillis); 
            } catch (InterruptedException e1) { }
            
            // refresh on UI thread
            synchronized (this) {
                if (!myStopped) {
                    Display.getDefault().asyncExec(
                        new Runnable() {
                            public void run () {
                                
                                try {
                                    // Any Throwable is caught, so a failing refresh shows an error
                                    // and later cycles still run.
                                    RefreshAction.refreshAll(myTreeViewer);
                                } catch (Throwable e) {
                                    ErrorUtils.showError(myShell, "Refresh Failed", e);
                                }
                            }
                        });
                }
            }
        }
    }
}
