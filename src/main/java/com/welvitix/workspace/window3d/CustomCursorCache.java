/*
 * Builds custom mouse cursors for the 3D window from GIF images on the classpath. It keeps one
 * Cursor per CursorType in a static map that is filled on first request and reused afterwards.
 * Each type has its own image and hotspot, and the hotspot is the pixel inside the image that
 * follows the pointer position.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.chemicalsample.MouseMode;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomCursorCache {

	private static Logger m_log = LogManager.getLogger(CustomCursorCache.class);
	
	public enum CursorType {PENCIL, SCALE, ROTATE, TRANSLATE};
	
	/**
	 * Created on the first getCursor call and shared by every caller afterwards.
	 */
	private static Map<CursorType, Cursor> cursorCache;
	
	/**
	 * Returns the cursor for the given type, creating and caching it on first use.
	 */
	public static Cursor getCursor(CursorType type) {
		Cursor cursor = null;
		
		if(cursorCache==null) {
			cursorCache = new HashMap<CursorType, Cursor>();
		}
		
		cursor = cursorCache.get(type);
		
		if(cursor==null) {
			
			// An unknown type leaves the cursor null; with assertions disabled the method then
			// stores and returns null.
			switch (type) {
			case PENCIL:
				cursor = Toolkit.getDefaultToolkit().createCustomCursor(
						loadImage("pencilCursor.gif").getImage() ,
						new Point(0,31),
						"Pencil");
				break;
			case SCALE:
				cursor = Toolkit.getDefaultToolkit().createCustomCursor(
						loadImage("scaleCursor.gif").getImage() ,
						new Point(7,7),
						"Scale");
				break;
			case ROTATE:
				cursor = Toolkit.getDefaultToolkit().createCustomCursor(
						loadImage("rotateCursor.gif").getImage() ,
						new Point(9,9),
						"Rotate");
				break;
			case TRANSLATE:
				cursor = Toolkit.getDefaultToolkit().createCustomCursor(
						loadImage("translateCursor.gif").getImage() ,
						new Point(10,10),
						"Translate");

				break;
			default:
				assert(false);
				break;
			}
			// A null value stored here is never returned from the cache, because the null check
			// above builds the cursor again on the next request.
			cursorCache.put(type, cursor);
		}
		return cursor;
	}

	private static ImageIcon loadImage(String imageName) {
		if (imageName == null) {
			return null;
		}
		ImageIcon theImage = null;

		String fullPath =  "/com/welvitix/chemicalsample/images/" + imageName;
		
		try {
			// The path is absolute, so MouseMode's class loader resolves it from the classpath
			// root. A missing image is logged and yields null.
			URL url = MouseMode.class.getResource(fullPath);

		    if (url == null) {
		    	m_log.warn("Could not find image: " + fullPath);
            }
		    else {            
		         theImage = new ImageIcon(url);
            }
        }
		catch (Exception e) {
			m_log.error("Caught an exception while trying to load image at " + fullPath, e);
		}

		return theImage;
	}
	
}
