/*
 * Renders import objects as three table columns (upload flag, name and size) for a JFace table
 * viewer. Colours, fonts and images return null so the viewer uses its defaults, and no listeners
 * are kept.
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

	public Font getFont(Object element) {
		return null;
	}

	public Color getBackground(Object element) {
		return null;
	}

	public Color getForeground(Object element) {
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		IImportObject obj = (IImportObject) element;

		// Column 0 shows "true" or "false", and objects that are not uploadable always show
		// "false".
		if (columnIndex == 0) {
			if (obj instanceof IUploadableImportObject) {
				return String
						.valueOf(((IUploadableImportObject) obj).shouldUpload());
			} else {
				return String.valueOf(false);
			}
		}

		else if (columnIndex == 1)
			return obj.getName();
		else if (columnIndex == 2) {
			long size = obj.getSize();
			// A zero size shows as an empty cell rather than 0. Other sizes use locale grouping,
			// e.g. 1234567 becomes "1,234,567" in an English locale.
			if (size == 0)
				return "";
			else
				return NumberFormat.getNumberInstance().format(size);
		} else
			return "?";
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return true;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
