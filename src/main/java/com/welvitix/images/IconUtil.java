package com.welvitix.images;

import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IconUtil loads the images of the workspace from the classpath folder
 * /com/welvitix/workspace/images/ (shared with the spreadsheet's own IconUtil).
 */
public class IconUtil {

	private static final Logger logger = LogManager.getLogger(IconUtil.class);

	/** The classpath folder of the images. */
	private static final String m_imagesPath = "/com/welvitix/workspace/images/";

	private IconUtil() {
	}

	/**
	 * Loads an image; a missing one gives null after a warning.
	 * 
	 * @param imageName the file name of the image
	 * @return the image, or null
	 */
	public static ImageIcon loadImage(String imageName) {
		if (imageName == null || imageName.isEmpty()) {
			return null;
		}
		String fullPath = imageName.startsWith("/") ? imageName : m_imagesPath + imageName;
		URL url = IconUtil.class.getResource(fullPath);
		if (url == null) {
			logger.warn("Could not find image: " + fullPath);
			return null;
		}
		return new ImageIcon(url);
	}
}
