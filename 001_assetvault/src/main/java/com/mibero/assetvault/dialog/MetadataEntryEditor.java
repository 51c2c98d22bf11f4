/*
 * Edits one metadata entry for a set of import objects through a label, a text field and a
 * "default" check box added straight to the parent's grid. With no objects selected the field
 * edits the entry name's default value; with objects selected it shows the value shared by the
 * selected assets, or an empty field when they differ, and writes an edit back to each asset when
 * the field loses focus. Checking the box stores the field text as the default value and disables
 * the field; unchecking writes the field text and restores the last known value.
 */
package com.mibero.assetvault.dialog;

import com.mibero.assetvault.model.IImportAsset;
import com.mibero.assetvault.model.IImportContainer;
import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.MetadataEntryName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MetadataEntryEditor implements FocusListener, SelectionListener {

    private Label           myNameLabel;
    private Text            myValueEditor;
    private Button          myDefaultButton;

    private MetadataEntryName   myMetadataEntryName;
    
    private IImportObject[] myImportObjects;
    
    /**
     * Last value shown for, or written to, the selected assets; null until a selection has been
     * shown, and used to skip writing an unchanged field.
     */
    private String          myValue;

    public MetadataEntryEditor(Composite _parent, MetadataEntryName _metadataEntryName)
    {
        myMetadataEntryName = _metadataEntryName;
        
        myNameLabel = new Label ( _parent, SWT.RIGHT );
        GridData labelLayoutData = new GridData ( GridData.HORIZONTAL_ALIGN_FILL );
        myNameLabel.setLayoutData ( labelLayoutData );
        myNameLabel.setText ( _metadataEntryName.getName () );
        
        myValueEditor = new Text ( _parent, SWT.BORDER );
        GridData textLayoutData = new GridData ( GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL );
        textLayoutData.minimumWidth = 100;
        myValueEditor.setLayoutData ( textLayoutData );
        myValueEditor.addFocusListener ( this );
        
        myDefaultButton = new Button ( _parent, SWT.CHECK );
        myDefaultButton.addSelectionListener ( this );
        GridData buttonLayoutData = new GridData ();
        myDefaultButton.setLayoutData ( buttonLayoutData );
        
        // Each new row resets the entry name's default value to the empty string, so rebuilding
        // the rows clears earlier defaults.
        myMetadataEntryName.setDefaultValue ( "" );
        
    }
    
    
    public void setDefault(boolean _default)
    {
        myMetadataEntryName.setDefault ( _default );
        if ( _default != true )
        {
            // The field still holds the text from while it was disabled; setValue writes it only
            // if it differs from myValue, and the field is then reset to myValue.
            setValue ( myValueEditor.getText () );
            if ( myValue == null )
            {
                myValueEditor.setText ( "" );
            }
            else
            {
                myValueEditor.setText ( myValue );
            }
            myValueEditor.setEnabled ( true );
        }
        else
        {
            // Checking the box captures whatever is in the field as the default value.
            myMetadataEntryName.setDefaultValue ( myValueEditor.getText () );
            myValueEditor.setEnabled ( false );
        }
    }
    
    
    public void dispose()
    {
        myNameLabel.dispose ();
        
        myValueEditor.removeFocusListener ( this );
        myValueEditor.dispose ();
        
        myDefaultButton.removeSelectionListener ( this );
        myDefaultButton.dispose ();
    }
    
    
    public void setEnabled(boolean _enabled)
    {
    }
    
    
    public void setImportObjects(IImportObject[] _importObjects)
    {
        myImportObjects = _importObjects;
        importObjectsChanged ();        
    }
    
    
    public IImportObject[] getImportObjects()
    {
        return myImportObjects;
    }
    

    protected void importObjectsChanged()
    {
        if ( myImportObjects.length > 0 )
        {
            boolean containersSelected = false;
            String commonMetadataValue = "";
            boolean isCommonValue = true;
            // The loop stops at the first container or the first asset whose value differs; null
            // and the empty string count as equal, so values null then "" keep a common value,
            // while "a" then "b" clear it.
            for ( int i = 0; isCommonValue && i < myImportObjects.length; i++ )
            {
                IImportObject importObject = myImportObjects[i];
                if ( importObject instanceof IImportContainer )
                {
                    containersSelected = true;
                    isCommonValue = false;
                }
                else if ( importObject instanceof IImportAsset )
                {
                    IImportAsset importAsset = (IImportAsset)importObject;
                    String metadataValue = importAsset.getMetadata ( myMetadataEntryName );
                    
                    if ( i > 0 ) 
                    {
                        if ( metadataValue == null )
                        {
                            if ( commonMetadataValue == null || commonMetadataValue.equals ( "" ) )
                            {
                            }
                            else
                            {
                                isCommonValue = false;
                            }
                        }    
                        else if ( metadataValue.equals ( commonMetadataValue ) )
                        {
                        }
                        else if ( metadataValue.equals ( "" ) && commonMetadataValue == null )
                        {
                        }
                        else
                        {
                            isCommonValue = false;
                        }
                    }
                    // Remembers this asset's value for comparison with the next one; comparing
                    // only neighbours is enough because the loop stops at the first mismatch.
                    commonMetadataValue = metadataValue;
                }
                
                // This block runs once per object reached, so the field ends with the result after
                // the last object checked; a mixed selection or one containing a container leaves
                // it empty.
                String value = null;
                if ( isCommonValue )
                {
                    if ( commonMetadataValue == null )
                        value = "";
                    else
                        value = commonMetadataValue;
                }
                else
                {
                    value = "";
                }
                // While the default box is checked the field keeps its text and is not overwritten
                // from the selection.
                if ( !myMetadataEntryName.isDefault () )
                {
                    myValueEditor.setText ( value );
                }
                myValue = value;
            }
        }
        else
        {
            // With no objects the field shows the entry name's default value, or empty text when
            // there is none.
            if ( myMetadataEntryName.getDefaultValue () == null )
            {
                myValueEditor.setText ( "" );   
            }
            else
            {
                myValueEditor.setText ( myMetadataEntryName.getDefaultValue () );
            }
        }
    }
    
    
    protected boolean isEditingDefaultValue ()
    {
        // A null selection is treated the same as an empty one.
        if ( myImportObjects == null || myImportObjects.length == 0 )
            return true;
        return false;
    }
    
    
    protected void valueChanged ()
    {
        String newValue = myValueEditor.getText ();
        setValue ( newValue );
    }

    
    protected void setValue(String _value)
    {
        if ( isEditingDefaultValue () )
        {
            myMetadataEntryName.setDefaultValue ( _value );
        }
        else if ( !myMetadataEntryName.isDefault () && !_value.equals ( myValue ) )
        {
            // Values are written only when the default box is unchecked and the text differs from
            // myValue; only IImportAsset objects receive the value, containers are skipped, and
            // _value must not be null since equals is called on it.
            for ( int i = 0; i < myImportObjects.length; i++ )
            {
                IImportObject importObject = myImportObjects[i];
                if ( importObject instanceof IImportAsset )
                {
                    IImportAsset importAsset = (IImportAsset)importObject;
                    importAsset.setMetadata ( myMetadataEntryName, _value );
                }
            }
            myValue = _value;
        }
    }
    
    public void focusGained(FocusEvent _event)
    {
    }

    public void focusLost(FocusEvent _event)
    {
        // A value is committed only when the field loses focus, not on each keystroke.
        valueChanged ();
    }

    public void widgetDefaultSelected(SelectionEvent _event)
    {
        // Both selection callbacks apply the check box's current state.
        setDefault ( myDefaultButton.getSelection () );
    }

    public void widgetSelected(SelectionEvent _event)
    {
        setDefault ( myDefaultButton.getSelection () );
    }
    

}
