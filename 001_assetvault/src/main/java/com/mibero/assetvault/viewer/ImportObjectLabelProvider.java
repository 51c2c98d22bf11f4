/*
 * Gives the table text for import objects in three columns: the upload flag, the name and the
 * size. Font, color and image return null, so the viewer uses its defaults, and the listener
 * methods do nothing.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.IUploadableImportObject;

import java.text.NumberFormat;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ImportObjectLabelProvider implements ITableLabelProvider,
        IColorProvider, IFontProvider {

    public Font getFont(Object _element) {
        return (null);
    }

    public Color getBackground(Object _element) {
        return (null);
    }

    public Color getForeground(Object _element) {
        return (null);
    }

    public Image getColumnImage(Object _element, int _columnIndex) {
        return (null);
    }

    public String getColumnText(Object _element, int _columnIndex) {
        IImportObject importObject = (IImportObject) _element;
        String text;

        // Column 0 shows "true" or "false"; objects that cannot be uploaded show "false".
        if (_columnIndex == 0) {
            if (importObject instanceof IUploadableImportObject) {
                text = String
                    .valueOf(((IUploadableImportObject) importObject)
                        .shouldUpload());
            } else {
                text = String.valueOf(false);
            }
        } else if (_columnIndex == 1) {
            text = importObject.getName();
        } else if (_columnIndex == 2) {
            long size = importObject.getSize();
            // A size of zero, such as SimpleImportContainer reports, shows as blank; other sizes
            // use locale grouping, for example 1234567 as "1,234,567" in an English locale.
            if (size == 0) {
                text = "";
            } else {
                text = NumberFormat.getNumberInstance().format(size);
            }
        } else {
            // Any other column index shows "?".
            text = "?";
        }

        return (text);
    }

    public void addListener(ILabelProviderListener _labelProviderListener) {
    }

    public void dispose() {
    }

    public boolean isLabelProperty(Object _element, String _property) {
        // Returning true for every property makes the viewer relabel on any property update.
        return (true);
    }

    public void removeListener(ILabelProviderListener _labelProviderListener) {
    }

}
