package com.welvitix.workspace.md.visualization;

import com.welvitix.chemicalsample.TrajectoryView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders a molecule type (supergroup) of the trajectory list with a swatch of the colour its
 * trajectories are drawn in (the colour of its list position).
 */
public class MoleculeTypeCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the renderer.
	 */
	public MoleculeTypeCellRenderer() {
		setIconTextGap(6);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(index >= 0 ? new Swatch(TrajectoryView.getColorByMolecule(index)) : null);
		return label;
	}

	/** A small filled square. */
	private static final class Swatch implements Icon {
		private final Color m_color;

		Swatch(Color color) {
			m_color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(m_color != null ? m_color : Color.WHITE);
			g.fillRect(x, y, 12, 12);
			g.setColor(Color.DARK_GRAY);
			g.drawRect(x, y, 11, 11);
		}

		@Override
		public int getIconWidth() {
			return 12;
		}

		@Override
		public int getIconHeight() {
			return 12;
		}
	}
}
