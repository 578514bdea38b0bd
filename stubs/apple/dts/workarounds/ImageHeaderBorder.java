/*
 * Stand-in for apple.dts.workarounds.ImageHeaderBorder, a table-header border from Apple's old
 * developer-support sample code (not served by any registry; used only on macOS).
 */
package apple.dts.workarounds;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A plain table-header cell border: a light top edge, and a darker line at the bottom and the
 * right that separates the header cells.
 */
public class ImageHeaderBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;

	private static final Insets INSETS = new Insets(1, 4, 2, 4);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color shadow = UIManager.getColor("controlShadow");
		Color highlight = UIManager.getColor("controlLtHighlight");
		g.setColor(highlight != null ? highlight : Color.WHITE);
		g.drawLine(x, y, x + width - 1, y);
		g.setColor(shadow != null ? shadow : Color.GRAY);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y + 2, x + width - 1, y + height - 3);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return (Insets) INSETS.clone();
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.set(INSETS.top, INSETS.left, INSETS.bottom, INSETS.right);
		return insets;
	}
}
