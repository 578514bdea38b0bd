/*
 * Loads Swing icons from a fixed folder on the classpath. The one-argument method logs a warning
 * and returns null when the image cannot be found, and both methods return null after logging any
 * exception.
 */
package com.welvitix.workspace.chemicalspreadsheet.images;

import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IconUtil {

	private static Logger log = LogManager.getLogger(IconUtil.class);

	/**
	 * The leading slash makes Class.getResource resolve the path from the classpath root, not from
	 * this class's package.
	 */
	private static final String m_imagesPath = "/com/welvitix/workspace/images/";

	public static ImageIcon loadImage(String imageName) {
		ImageIcon theImage = null;
		String fullPath = IconUtil.m_imagesPath + imageName;

		try {
			URL url = IconUtil.class.getResource(fullPath);

			// A missing resource is logged as a warning and null is returned, rather than building
			// an icon with no image.
			if (url == null) {
				log.warn("Could not find image: " + fullPath);
			} else {
				theImage = new ImageIcon(url);
			}
		}

		catch (Exception e) {
			log.error(
					"Caught an exception while trying to load image at "
							+ fullPath, e);
		}

		return theImage;
	}

	public static ImageIcon loadImage(String imageName, String description) {
		ImageIcon theImage = null;
		String fullPath = IconUtil.m_imagesPath + imageName;

		try {
			URL url = IconUtil.class.getResource(fullPath);

			// This variant does not check the URL before building the icon, so a missing image
			// shows up as a logged exception or an icon without an image.
			theImage = new ImageIcon(url, description);
		}

		catch (Exception e) {
			log.error(
					"Caught an exception while trying to load image at "
							+ fullPath, e);
		}

		return theImage;
	}
}
