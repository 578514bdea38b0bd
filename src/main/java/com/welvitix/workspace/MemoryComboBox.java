/*
 * Editable combo box whose entries live in a ListPreference under the given system and key; each
 * add rebuilds the whole model from that list and selects the new item.
 */
package com.welvitix.workspace;

import com.welvitix.util.ListPreference;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class MemoryComboBox extends JComboBox
{

	private ListPreference m_model;

	public MemoryComboBox(int system, String key, int size)
	{
		super();
		setEditable(true);
		m_model = new ListPreference(system, key, size);
		setModel(new DefaultComboBoxModel<>(m_model.toArray()));
	}

	public void add(String item)
	{
		m_model.addElement(item);
		setModel(new DefaultComboBoxModel<>(m_model.toArray()));
		setSelectedItem(item);
	}

}
