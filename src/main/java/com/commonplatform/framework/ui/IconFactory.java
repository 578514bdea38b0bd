package com.commonplatform.framework.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads icons and images from the class path. Paths are absolute resource paths (with a
 * leading '/'); subclasses add constants for their own images. Loaded icons are cached. An
 * image that is not found gives a blank, transparent icon of 16x16 pixels (logged once), so the
 * program runs without its image resources.
 */
public class IconFactory
{
  private static final Logger logger = LogManager.getLogger(IconFactory.class);

  /** the icon of the main frame and of the child windows */
  public static final String FRAME_ICON = "/com/welvitix/workspace/images/frameIcon.jpg";

  /** size of the blank icon used for missing images */
  private static final int BLANK_SIZE = 16;

  /** loaded icons by path */
  private static final Map<String, ImageIcon> m_cache = new HashMap<String, ImageIcon>();

  /**
   * Protected: the factory is used through its static methods; subclasses add constants.
   */
  protected IconFactory()
  {
  }

  /**
   * Returns the icon at a class path resource.
   * 
   * @param path the absolute resource path
   * @return the icon, or a blank icon when the resource does not exist
   */
  public static synchronized ImageIcon getImageIcon(String path)
  {
    String key = path == null ? "" : path;
    ImageIcon icon = m_cache.get(key);
    if (icon == null)
    {
      URL url = path == null ? null : IconFactory.class.getResource(path);
      if (url != null)
      {
        icon = new ImageIcon(url);
      }
      else
      {
        logger.warn("Image not found: " + path);
        icon = new ImageIcon(new BufferedImage(BLANK_SIZE, BLANK_SIZE, BufferedImage.TYPE_INT_ARGB));
      }
      m_cache.put(key, icon);
    }
    return icon;
  }

  /**
   * Returns the image at a class path resource.
   * 
   * @param path the absolute resource path
   * @return the image, or a blank image when the resource does not exist
   */
  public static Image getImage(String path)
  {
    return getImageIcon(path).getImage();
  }
}
