/*
 * Labels tree nodes with their object's name and, if enabled at construction, styles them by
 * state. Editable objects are shown as new, and non-editable ones are split by isModified into
 * modified or unchanged. Two flags turn the color and font styling on separately. The italic font
 * is made here from the tree's font and is released in dispose, so the viewer must call dispose.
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

	/**
	 * System colors belong to the display and are not disposed here.
	 */
	private Color myExistingColor;
	private Color myModifiedColor;
	private Color myNewColor;
	
	private Font myNormalFont;
	private Font myModifiedFont;
	
	private boolean myColorModified;
	private boolean myFontModified;
	
	public ImportObjectTreeNodeLabelProvider(Tree _tree, boolean _colorModified, boolean _fontModified) {
		myColorModified = _colorModified;
		myFontModified = _fontModified;
		
		Display display = _tree.getDisplay();
		myExistingColor = display.getSystemColor(SWT.COLOR_BLACK);
		myModifiedColor = display.getSystemColor(SWT.COLOR_DARK_RED);
		myNewColor = display.getSystemColor(SWT.COLOR_RED);
		
		myNormalFont = _tree.getFont();
		
		FontData[] fontData = myNormalFont.getFontData();
		// Only the first FontData is used, and the new style is exactly SWT.ITALIC, so a bold tree
		// font loses its boldness in the modified font.
		FontData bestFontData = fontData[0];
		myModifiedFont = new Font(display, bestFontData.getName(), bestFontData.getHeight(), SWT.ITALIC);
	}
	
	public Font getFont(Object _element) {
		try {
			Font font;
			// Returning null lets the tree use its own font.
			if (myFontModified) {
				ImportObjectTreeNode treeNode = (ImportObjectTreeNode) _element;
				IImportObject importObject = treeNode.getImportObject();
				
				// Editable objects and modified non-editable objects get italic; unmodified
				// non-editable objects get the tree's font.
				if (importObject.isEditable() == false) {
					if (importObject.isModified() == true) {
						font = myModifiedFont;
					} else {
						font = myNormalFont;
					}
				} else {
					font = myModifiedFont;
				}
			} else {
				font = null;
			}
			
			return(font);
		} catch (IOException e) {
			// isModified can throw IOException, which the interface does not allow, so it is
			// wrapped.
			throw(new RuntimeException("Failed to retrieve information necessary to set the font for " + _element + ".", e));
		}
	}

	public Color getBackground(Object _element) {
		return(null);
	}

	public Color getForeground(Object _element) {
		try {
			Color foreground;
			if (myColorModified) {
				ImportObjectTreeNode treeNode = (ImportObjectTreeNode) _element;
				IImportObject importObject = treeNode.getImportObject();
				
				// Modified non-editable objects are dark red, unmodified ones black and editable
				// ones red; isModified is asked only of non-editable objects.
				if (importObject.isEditable() == false) {
					if (importObject.isModified() == true) {
						foreground = myModifiedColor;
					} else {
						foreground = myExistingColor;
					}
				} else {
					foreground = myNewColor;
				}
			} else {
				foreground = null;
			}
			
			return(foreground);
		} catch (IOException e) {
			throw(new RuntimeException("Failed to retrieve information necessary to set the color for " + _element + ".", e));
		}
	}

	public Image getImage(Object _element) {
		return(null);
	}

	public String getText(Object _element) {
		ImportObjectTreeNode treeNode = (ImportObjectTreeNode) _element;
		IImportObject importObject = treeNode.getImportObject();
		
		String text = importObject.getName();
		
		return(text);
	}

	public void addListener(ILabelProviderListener _labelProviderListener) {
	}

	public void dispose() {
		// Only the italic font was created by this class, so it is the only resource released.
		myModifiedFont.dispose();
	}

	public boolean isLabelProperty(Object _element, String _property) {
		// Returning true for every property makes the viewer relabel on any property update.
		return(true);
	}

	public void removeListener(ILabelProviderListener _labelProviderListener) {
	}

}
