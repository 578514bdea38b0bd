package com.welvitix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ExtractChooser is a file chooser for zip archives of samples: beside the
 * file list it shows the samples (.csf entries) of the chosen archive, and
 * {@link #getSelectedEntries()} returns those the user picked.
 */
public class ExtractChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(ExtractChooser.class);

	private final DefaultListModel<String> m_entries = new DefaultListModel<>();

	private final JList<String> m_entryList = new JList<>(m_entries);

	/**
	 * Creates the chooser.
	 */
	public ExtractChooser() {
		super();
		m_entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JPanel accessory = new JPanel(new BorderLayout());
		accessory.setBorder(BorderFactory.createTitledBorder(ResourceManager.getResource("ARCHIVE_CONTENTS")));
		JScrollPane scroll = new JScrollPane(m_entryList);
		scroll.setPreferredSize(new Dimension(180, 200));
		accessory.add(scroll, BorderLayout.CENTER);
		setAccessory(accessory);
		addPropertyChangeListener(SELECTED_FILE_CHANGED_PROPERTY, e -> listEntries(getSelectedFile()));
	}

	@Override
	public void setMultiSelectionEnabled(boolean b) {
		super.setMultiSelectionEnabled(b);
		if (m_entryList != null) {
			m_entryList.setSelectionMode(b ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		}
	}

	/** Lists the sample entries of an archive. */
	private void listEntries(File archive) {
		m_entries.clear();
		if (archive == null || !archive.isFile()) {
			return;
		}
		try (ZipFile zip = new ZipFile(archive)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory() && CACheFileType.CSF.matches(entry.getName())) {
					m_entries.addElement(entry.getName());
				}
			}
		} catch (IOException e) {
			logger.warn("Cannot read archive " + archive + ": " + e.getMessage());
		}
		if (!m_entries.isEmpty()) {
			m_entryList.setSelectedIndex(0);
		}
	}

	@Override
	public void approveSelection() {
		if (getSelectedEntries().length == 0) {
			JOptionPane.showMessageDialog(this, ResourceManager.getResource("NO_ARCHIVE_ENTRY_SELECTED"),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		super.approveSelection();
	}

	/**
	 * @return the archive entries the user picked (paths inside the archive)
	 */
	public String[] getSelectedEntries() {
		List<String> selected = new ArrayList<>(m_entryList.getSelectedValuesList());
		return selected.toArray(new String[0]);
	}
}
