// Stand-in for the UITopia widget library, which no registry serves: only what this project calls.
package org.deckfour.uitopia.ui.components;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button showing an image and a label.
 */
public class ImageLozengeButton extends JButton {

	private static final long serialVersionUID = 1L;

	public ImageLozengeButton(Image image, String label) {
		super(label, new ImageIcon(image));
	}
}
