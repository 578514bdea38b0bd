package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.PDBDictionary;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The colour legend of a sequence window's residue colouring: for a residue-class scheme the
 * colour of each residue class, for a sequence property (protocol) the colour of each value
 * range. The user may pick another colouring; {@link #getChangedColors()} applies it to the
 * sequence window and to the samples shown in 3D windows.
 */
public class PropertyLegend extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Number of value ranges shown for a sequence property. */
	private static final int PROTOCOL_STEPS = 5;

	private final SequenceWindow m_window;
	private final JComboBox<String> m_coloring = new JComboBox<>();
	private final JPanel m_legend = new JPanel();
	private final String[] m_schemes;
	private final String[] m_protocols;
	private boolean m_cancelled = true;

	/**
	 * @param window the sequence window whose colouring is shown
	 */
	public PropertyLegend(SequenceWindow window) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("PROPERTY_LEGEND_TITLE"), true);
		m_window = window;
		PDBDictionary dictionary = PDBDictionary.getInstance();
		m_schemes = dictionary.cpu_GetCGFColorSchemeNames();
		m_protocols = dictionary.getEpitopeProtocolNames();
		for (String scheme : m_schemes) {
			m_coloring.addItem(scheme);
		}
		for (String protocol : m_protocols) {
			m_coloring.addItem(protocol);
		}
		boolean bySequence = window.getResBoxColor() == 1 && window.getSeqProtocol() >= 0;
		int selected = bySequence ? m_schemes.length + Math.min(window.getSeqProtocol(), m_protocols.length - 1)
				: Math.max(0, Math.min(window.getResTypeMethod(), m_schemes.length - 1));
		if (selected >= 0 && selected < m_coloring.getItemCount()) {
			m_coloring.setSelectedIndex(selected);
		}
		m_coloring.addActionListener(e -> fillLegend());

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(ResourceManager.getResource("PROPERTY_LEGEND_COLOR_BY")));
		top.add(m_coloring);

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		ok.addActionListener(e -> {
			m_cancelled = false;
			setVisible(false);
		});
		cancel.addActionListener(e -> {
			m_cancelled = true;
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);

		JScrollPane scroll = new JScrollPane(m_legend);
		scroll.setPreferredSize(new Dimension(340, 260));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		fillLegend();
		pack();
	}

	private boolean isProtocolSelected() {
		return m_coloring.getSelectedIndex() >= m_schemes.length;
	}

	private int selectedProtocol() {
		return m_coloring.getSelectedIndex() - m_schemes.length;
	}

	/** Shows the colour and label of each class or value range of the selected colouring. */
	private void fillLegend() {
		m_legend.removeAll();
		PDBDictionary dictionary = PDBDictionary.getInstance();
		String[] labels;
		Color[] colors;
		if (isProtocolSelected()) {
			int protocol = selectedProtocol();
			Color[] ramp = dictionary.getSeqProtocolColors(protocol);
			double[] thresholds = m_window.getProtocolThreshold(PROTOCOL_STEPS);
			labels = new String[PROTOCOL_STEPS];
			colors = new Color[PROTOCOL_STEPS];
			for (int i = 0; i < PROTOCOL_STEPS; i++) {
				double t = thresholds[i];
				labels[i] = Double.isNaN(t) || Double.isInfinite(t) ? "-" : String.format("\u2264 %.2f", t);
				colors[i] = ramp[(ramp.length - 1) - i * (ramp.length - 1) / Math.max(1, PROTOCOL_STEPS - 1)];
			}
		} else {
			int scheme = Math.max(0, m_coloring.getSelectedIndex());
			labels = dictionary.cpu_GetCGFColorSchemeTypeNames(scheme);
			colors = dictionary.getCGFResidueColors(scheme);
		}
		m_legend.setLayout(new GridLayout(0, 1, 2, 2));
		m_legend.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		for (int i = 0; i < labels.length && i < colors.length; i++) {
			JLabel swatch = new JLabel("      ");
			swatch.setOpaque(true);
			swatch.setBackground(colors[i]);
			swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
			row.add(swatch);
			row.add(new JLabel(labels[i]));
			m_legend.add(row);
		}
		m_legend.revalidate();
		m_legend.repaint();
	}

	/** @return true when the dialog was left with Cancel */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Applies the selected colouring to the sequence window and to the samples in 3D windows.
	 * @return the colours of the legend now in use
	 */
	public Color[] getChangedColors() {
		PDBDictionary dictionary = PDBDictionary.getInstance();
		Color[] colors;
		if (isProtocolSelected()) {
			int protocol = selectedProtocol();
			m_window.setResidueColorScheme(1, m_window.getResTypeMethod(), protocol,
					dictionary.getEpitopeProtocolWindowSize(protocol));
			colors = dictionary.getSeqProtocolColors(protocol);
		} else {
			int scheme = Math.max(0, m_coloring.getSelectedIndex());
			m_window.setResidueColorScheme(0, scheme, -1, m_window.getSeqWindow());
			colors = dictionary.getCGFResidueColors(scheme);
		}
		m_window.updateChemicalSampleColors();
		m_window.repaint();
		return colors;
	}
}
