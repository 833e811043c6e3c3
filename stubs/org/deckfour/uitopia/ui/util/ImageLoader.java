// Stand-in for the UITopia widget library, which no registry serves: only what this project calls.
package org.deckfour.uitopia.ui.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Loads the images that lie beside this class on the classpath.
 */
public class ImageLoader {

	public static BufferedImage load(String name) {
		try {
			return ImageIO.read(ImageLoader.class.getResource(name));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
