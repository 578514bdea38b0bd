package com.welvitix.chemicalsample;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An entry of the MD-ME conditions template tree: a group of templates, or a template holding
 * a set of conditions.
 */
public class MEMDConditionsTemplItem {

	/** The kind of entry. */
	public enum Type {
		/** A group of templates. */
		GROUP,
		/** A template holding conditions. */
		TEMPLATE
	}

	private final String m_name;
	private final Type m_type;
	private final boolean m_userDefined;
	private final MEMDConditions m_conditions;

	/**
	 * @param name the shown name
	 * @param type group or template
	 * @param userDefined true for an entry the user made (false for shipped ones)
	 * @param conditions the conditions of a template (null for a group)
	 */
	public MEMDConditionsTemplItem(String name, Type type, boolean userDefined, MEMDConditions conditions) {
		m_name = name;
		m_type = type;
		m_userDefined = userDefined;
		m_conditions = conditions;
	}

	/** @return group or template */
	public Type getType() {
		return m_type;
	}

	/** @return the conditions of a template (null for a group) */
	public MEMDConditions getConditions() {
		return m_conditions;
	}

	/** @return the entry's icon: a folder for a group, a sheet for a template (never null) */
	public Icon getIcon() {
		return new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				if (m_type == Type.GROUP) {
					g.setColor(new Color(0xE8C060));
					g.fillRect(x + 1, y + 4, 14, 10);
					g.fillRect(x + 1, y + 2, 6, 3);
					g.setColor(new Color(0x9C7A20));
					g.drawRect(x + 1, y + 4, 14, 10);
				} else {
					g.setColor(Color.WHITE);
					g.fillRect(x + 3, y + 1, 10, 14);
					g.setColor(Color.GRAY);
					g.drawRect(x + 3, y + 1, 10, 14);
					for (int i = 0; i < 3; i++) {
						g.drawLine(x + 5, y + 5 + 3 * i, x + 11, y + 5 + 3 * i);
					}
				}
				if (m_userDefined) {
					g.setColor(new Color(0x3070C0));
					g.fillOval(x + 10, y + 10, 5, 5);
				}
			}

			@Override
			public int getIconWidth() {
				return 16;
			}

			@Override
			public int getIconHeight() {
				return 16;
			}
		};
	}

	@Override
	public String toString() {
		return m_name;
	}
}
