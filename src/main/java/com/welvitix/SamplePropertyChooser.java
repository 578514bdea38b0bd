package com.welvitix;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;

/**
 * SamplePropertyChooser is a modal dialog to pick properties to add to a
 * sample part: it offers the properties of the sample's other parts that the
 * part lacks, and a field to type any other property name.
 */
public class SamplePropertyChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<String> m_model = new DefaultListModel<>();

	private final JList<String> m_list = new JList<>(m_model);

	private final JTextField m_otherField = new JTextField(20);

	private boolean m_cancelled = true;

	/**
	 * @param owner the owner frame
	 * @param title the title
	 * @param part the part that gets the properties
	 */
	public SamplePropertyChooser(Frame owner, String title, SamplePart part) {
		super(owner, title, true);
		fillCandidates(part);
		m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(e -> {
			m_cancelled = false;
			dispose();
		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(e -> {
			m_cancelled = true;
			dispose();
		});
		JPanel other = new JPanel(new BorderLayout(4, 4));
		other.add(new JLabel(ResourceManager.getResource("OTHER_PROPERTY")), BorderLayout.WEST);
		other.add(m_otherField, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		JPanel south = new JPanel(new BorderLayout(4, 4));
		south.add(other, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(new JScrollPane(m_list), BorderLayout.CENTER);
		panel.add(south, BorderLayout.SOUTH);
		setContentPane(panel);
		getRootPane().setDefaultButton(ok);
		pack();
	}

	/** Lists the property names of the sample's other parts that the part lacks. */
	private void fillCandidates(SamplePart part) {
		if (part == null) {
			return;
		}
		TreeSet<String> own = new TreeSet<>();
		for (int i = 0; i < part.getColumnCount(); i++) {
			own.add(part.getColumnName(i));
		}
		TreeSet<String> candidates = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		ChemicalSample sample = part.getChemicalSample();
		if (sample != null) {
			for (Object key : sample.getObjectClassKeys()) {
				SamplePart other = sample.getSamplePart((String) key);
				if (other == null || other == part) {
					continue;
				}
				for (int i = 0; i < other.getColumnCount(); i++) {
					String name = other.getColumnName(i);
					if (name != null && !own.contains(name)) {
						candidates.add(name);
					}
				}
			}
		}
		for (String name : candidates) {
			m_model.addElement(name);
		}
	}

	/**
	 * @return true when the dialog was cancelled
	 */
	public boolean cancelled() {
		return m_cancelled;
	}

	/**
	 * @return the picked property names, with the typed one (if any) last
	 */
	public String[] getSelectedEntries() {
		List<String> selected = new ArrayList<>(m_list.getSelectedValuesList());
		String typed = m_otherField.getText().trim();
		if (!typed.isEmpty() && !selected.contains(typed)) {
			selected.add(typed);
		}
		return selected.toArray(new String[0]);
	}
}
