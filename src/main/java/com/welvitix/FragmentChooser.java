package com.welvitix;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FragmentChooser is a modal dialog that lists the fragments (.csf entries) of
 * a fragment library archive; the user picks one or more.
 */
public class FragmentChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(FragmentChooser.class);

	private final DefaultListModel<String> m_model = new DefaultListModel<>();

	private final JList<String> m_list = new JList<>(m_model);

	private boolean m_cancelled = true;

	/**
	 * @param owner the owner frame
	 * @param zipFile the fragment library archive
	 */
	public FragmentChooser(Frame owner, String zipFile) {
		super(owner, ResourceManager.getResource("FRAGMENT_CHOOSER_TITLE"), true);
		readEntries(zipFile);
		m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && !m_list.isSelectionEmpty()) {
					m_cancelled = false;
					dispose();
				}
			}
		});
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(e -> {
			m_cancelled = m_list.isSelectionEmpty();
			dispose();
		});
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(e -> {
			m_cancelled = true;
			dispose();
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(new JScrollPane(m_list), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(owner);
	}

	private void readEntries(String zipFile) {
		if (zipFile == null || !new File(zipFile).isFile()) {
			logger.warn("No fragment library at " + zipFile);
			return;
		}
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory() && CACheFileType.CSF.matches(entry.getName())) {
					m_model.addElement(entry.getName());
				}
			}
		} catch (IOException e) {
			logger.error("Cannot read fragment library " + zipFile, e);
		}
	}

	/**
	 * @return true when the dialog was cancelled or nothing was picked
	 */
	public boolean cancelled() {
		return m_cancelled;
	}

	/**
	 * @return the picked entries (paths inside the archive)
	 */
	public String[] getSelectedEntries() {
		List<String> selected = new ArrayList<>(m_list.getSelectedValuesList());
		return selected.toArray(new String[0]);
	}
}
