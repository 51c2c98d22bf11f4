/*
 * Labels tree nodes with their import object's name and, when enabled at construction, styles them
 * by state. Objects that are not editable and unmodified get black text and the tree's font. Those
 * that are not editable but modified get dark red and italic, and editable ones get red and
 * italic. Colours are display system colours that this provider does not own, while the italic
 * font is created here and freed in dispose. A switched-off option returns null, so the viewer
 * keeps its default.
 */
package com.mibero.assetvault.viewer;

import com.mibero.assetvault.model.IImportObject;
import com.mibero.assetvault.model.ImportObjectTreeNode;

import java.io.IOException;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

public class ImportObjectTreeNodeLabelProvider implements ILabelProvider,
		IColorProvider, IFontProvider {

	private Color myExistingColor;

	private Color myModifiedColor;

	private Color myNewColor;

	/**
	 * Borrowed from the tree, so it is never disposed here.
	 */
	private Font myNormalFont;

	/**
	 * Created in the constructor and owned by this provider, so dispose must run to release it.
	 */
	private Font myModifiedFont;

	private boolean myColorModified;

	private boolean myFontModified;

	public ImportObjectTreeNodeLabelProvider(Tree tree,
			boolean colorModified, boolean fontModified) {
		myColorModified = colorModified;
		myFontModified = fontModified;

		Display display = tree.getDisplay();
		myExistingColor = display.getSystemColor(SWT.COLOR_BLACK);
		myModifiedColor = display.getSystemColor(SWT.COLOR_DARK_RED);
		myNewColor = display.getSystemColor(SWT.COLOR_RED);

		myNormalFont = tree.getFont();
		// Only the first FontData entry is used: its name and height are kept while the style
		// becomes italic.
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

				// Editable objects take the italic font whatever their modified flag, so
				// isModified matters only for objects that are not editable.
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
			// Only isModified can raise this IOException (getImportObject and isEditable are
			// called elsewhere without handling one), and it is rethrown unchecked since getFont
			// cannot declare it.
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

			if (myColorModified) {
				IImportObject obj = ((ImportObjectTreeNode) element)
						.getImportObject();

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

	public Image getImage(Object element) {
		return null;
	}

	public String getText(Object element) {
		return ((ImportObjectTreeNode) element).getImportObject().getName();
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

}
