/*
 * Shows one row of editors per metadata entry name and keeps every row in step with the currently
 * selected import objects. metadataEntryNamesChanged rebuilds the rows inside a three-column grid,
 * setImportObjects stores the selection and pushes it into each existing row, and setEnabled
 * forwards the enabled state to each row before applying it to itself. The stored selection is
 * shared so that rows built later start with the same objects as rows built earlier.
 */
package com.mibero.assetvault.dialog;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.MetadataEntryName;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MetadataEditor extends Composite {

    private Composite               myMetadataGroup;
    /**
     * Starts as an empty array rather than null, so rows built before any selection arrives see
     * zero objects and edit default values instead.
     */
    private IImportObject[]         myImportObjects = new IImportObject[0];
    private List                    myMetadataEntryEditors;
    
    
    public  MetadataEditor ( Composite _parent )
    {
        super ( _parent, AssetVaultImporterWindow.PLATFORM_SWT_FLAG );
        GridLayout metadataCompositeLayout = new GridLayout (1, false );
        setLayout ( metadataCompositeLayout );

        Composite   metadataGroup = new Composite ( this, AssetVaultImporterWindow.PLATFORM_SWT_FLAG );
        
        GridLayout metadataGroupLayout = new GridLayout ();
        // Three columns match the label, text field and check box that each MetadataEntryEditor
        // adds directly to this group, so each entry fills exactly one grid row.
        metadataGroupLayout.numColumns = 3;
        metadataGroupLayout.verticalSpacing = 5;
        metadataGroup.setLayout ( metadataGroupLayout );
        metadataGroup.setLayoutData ( new GridData ( GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH ) );
        myMetadataGroup = metadataGroup;
        
        myMetadataEntryEditors = new LinkedList ();
    }
    
    
    public void metadataEntryNamesChanged(MetadataEntryName [] _metadataEntryNames)
    {
        Iterator metadataEntryEditorsIter = myMetadataEntryEditors.iterator ();
        while ( metadataEntryEditorsIter.hasNext () )
        {
            MetadataEntryEditor entryEditor = (MetadataEntryEditor)metadataEntryEditorsIter.next ();
            // Each row owns three widgets in the group; disposing them removes the old rows before
            // the new set is built.
            entryEditor.dispose ();
        }
        
        myMetadataEntryEditors.clear ();
        
        for ( int i = 0; i < _metadataEntryNames.length; i++ )
        {
            MetadataEntryEditor entryEditor = new MetadataEntryEditor ( myMetadataGroup, _metadataEntryNames[i] );
            // New rows get the last stored selection, so changing the entry names does not lose
            // what is selected.
            entryEditor.setImportObjects ( myImportObjects );
            myMetadataEntryEditors.add ( entryEditor );
        }
        
        // Lays the group out again so the newly created children get positions and sizes.
        myMetadataGroup.layout ();
    }
    

    public void setImportObjects(IImportObject[] _importObjects)
    {
        // Kept so rows created by later calls to metadataEntryNamesChanged receive the same
        // selection.
        myImportObjects = _importObjects;
        
        Iterator metadataEntryEditorsIter = myMetadataEntryEditors.iterator ();
        while ( metadataEntryEditorsIter.hasNext () )
        {
            MetadataEntryEditor entryEditor = (MetadataEntryEditor)metadataEntryEditorsIter.next ();
            entryEditor.setImportObjects ( _importObjects );
        }
    }
    
    
    public void setEnabled(boolean _enabled)
    {
        Iterator metadataEntryEditorsIter = myMetadataEntryEditors.iterator ();
        while ( metadataEntryEditorsIter.hasNext () )
        {
            MetadataEntryEditor entryEditor = (MetadataEntryEditor)metadataEntryEditorsIter.next ();
            entryEditor.setEnabled ( _enabled );
        }
        
        super.setEnabled ( _enabled );
    }


}
