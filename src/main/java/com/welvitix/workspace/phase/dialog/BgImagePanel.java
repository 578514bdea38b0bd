package com.welvitix.workspace.phase.dialog;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A panel that paints an explanatory picture (e.g. of the charge mixing or solver settings)
 * scaled to its size.
 */
public class BgImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(BgImagePanel.class);

	private Image m_image;

	/**
	 * An empty panel; {@link #bgImagePanelShow(URL)} gives it its picture.
	 */
	public BgImagePanel() {
		setOpaque(true);
	}

	/**
	 * Loads and shows a picture (BMP, PNG, GIF or JPEG).
	 * @param url the picture (null: none)
	 */
	public void bgImagePanelShow(URL url) {
		m_image = null;
		if (url != null) {
			try {
				m_image = ImageIO.read(url);
			} catch (IOException e) {
				logger.warn("cannot read " + url + ": " + e.getMessage());
			}
			if (m_image == null) {
				ImageIcon icon = new ImageIcon(url);
				m_image = icon.getIconWidth() > 0 ? icon.getImage() : null;
			}
		} else {
			logger.warn("no picture to show");
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (m_image != null) {
			g.drawImage(m_image, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
