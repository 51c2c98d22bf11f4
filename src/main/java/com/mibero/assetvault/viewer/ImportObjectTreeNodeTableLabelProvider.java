/*
 * Labels tree nodes in a multi-column tree showing name, a human-readable size and location.
 * Colour and font styling follow the single-column tree label provider. Objects that are not
 * editable get black or dark red, editable ones red, and modified or editable ones italic, each
 * only when enabled by the constructor flags. The italic font is created in the constructor and
 * released in dispose.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;
import java.text.DecimalFormat;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class ImportObjectTreeNodeTableLabelProvider implements
		ITableLabelProvider, IColorProvider, IFontProvider {

	/**
	 * The pattern keeps at most two fraction digits and no grouping, e.g. 1.5 formats as "1.5",
	 * 2.0 as "2" and 1234.5 as "1234.5".
	 */
	private static DecimalFormat SIZE_FORMAT = new DecimalFormat("###.##");

	private Color myExistingColor;

	private Color myModifiedColor;

	private Color myNewColor;

	private Font myNormalFont;

	private Font myModifiedFont;

	private boolean myColorModified;

	private boolean myFontModified;

	public ImportObjectTreeNodeTableLabelProvider(Tree tree,
			boolean colorModified, boolean fontModified) {
		myColorModified = colorModified;
		myFontModified = fontModified;

		Display display = tree.getDisplay();
		myExistingColor = display.getSystemColor(SWT.COLOR_BLACK);
		myModifiedColor = display.getSystemColor(SWT.COLOR_DARK_RED);
		myNewColor = display.getSystemColor(SWT.COLOR_RED);

		myNormalFont = tree.getFont();
		FontData normalFontData = myNormalFont.getFontData()[0];
		myModifiedFont = new Font(display, normalFontData.getName(),
				normalFontData.getHeight(), SWT.ITALIC);
	}

	public Font getFont(Object element) {

		try {
			Font font = null;

			if (myFontModified) {
				IImportObject obj = ((ImportObjectTreeNode) element)
						.getImportObject();

				if (!obj.isEditable()) {
					if (obj.isModified()) {
						font = myModifiedFont;
					} else {
						font = myNormalFont;
					}
				} else {
					font = myModifiedFont;
				}
			}

			return font;
		} catch (IOException ex) {
			throw new RuntimeException(
					"Failed to retrieve information necessary to set the font for "
							+ element + ".", ex);
		}
	}

	public Color getBackground(Object element) {
		return null;
	}

	public Color getForeground(Object element) {

		try {
			Color color = null;

			// Unlike getFont, the object is looked up even when colouring is off. The IOException
			// caught below can only come from isModified.
			IImportObject obj = ((ImportObjectTreeNode) element)
					.getImportObject();

			if (myColorModified) {
				if (!obj.isEditable()) {
					if (obj.isModified()) {
						color = myModifiedColor;
					} else {
						color = myExistingColor;
					}
				} else {
					color = myNewColor;
				}
			}

			return color;
		} catch (IOException ex) {
			throw new RuntimeException(
					"Failed to retrieve information necessary to set the color for "
							+ element + ".", ex);
		}
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		IImportObject obj = ((ImportObjectTreeNode) element).getImportObject();

		// Column 0 is the name, 1 the size and 2 the location; any other index shows "?".
		if (columnIndex == 0)
			return obj.getName();
		else if (columnIndex == 1) {
			long size = obj.getSize();
			// A zero size leaves the cell empty instead of showing "0".
			if (size == 0)
				return "";
			else {
				return displayFileSize(size);
			}
		} else if (columnIndex == 2)
			return obj.getLocation();
		else
			return "?";
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
		myModifiedFont.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		return true;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * Scales a byte count by 1000 per step through no suffix, k, M and G, stopping at the first
	 * value under 1000 or at G, then formats it with up to two decimals. For example, 1536000
	 * becomes 1536 k, then 1.536 M, giving "1.54M", while 999 stays "999" and a negative size is
	 * formatted unscaled.
	 */
	public static String displayFileSize(long size) {

		int factor = 1000;
		String[] units = new String[] { "", "k", "M", "G" };

		StringBuffer sizeBuf = null;
		int unitIndex = 0;
		double scaledSize = size;
		// The loop always ends with sizeBuf set, because reaching the last unit forces the
		// formatting branch.
		while (sizeBuf == null && unitIndex < units.length) {
			// G is the last unit, so values of 1000G and above stay in G, e.g. 5000000000000 ends
			// as "5000G".
			if (scaledSize < factor || unitIndex == units.length - 1) {
				sizeBuf = new StringBuffer();
				sizeBuf.append(SIZE_FORMAT.format(scaledSize));
				sizeBuf.append(units[unitIndex]);
			} else {
				scaledSize /= factor;
				unitIndex++;
			}
		}

		return sizeBuf.toString();
	}

}
