package com.commonplatform.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.idatabase.IDatabaseItem;
import com.commonplatform.idatabase.IProperty;
import com.welvitix.WELVITIXPreferences;

/**
 * A structure database of the user: a structure-data file (SDF) registered with the
 * {@link DatabaseManager}. Its items are the file's records: a structure (molfile) and named
 * fields. Queries on the fields give {@link HitList}s.
 */
public class Database {

	private static final Logger logger = LogManager.getLogger(Database.class);

	private final File m_file;
	private String m_displayName;
	private final List<Item> m_items = new ArrayList<>();
	private boolean m_loaded;
	private String m_loadError;

	/**
	 * @param file the structure-data file
	 * @param displayName the name shown (null: the file name without extension)
	 */
	public Database(File file, String displayName) {
		m_file = file;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		m_displayName = displayName != null && !displayName.isEmpty() ? displayName : dot > 0 ? name.substring(0, dot) : name;
	}

	/** @return the name shown in the explorers */
	public String getDisplayName() {
		return m_displayName;
	}

	/** @return the database file */
	public File getFile() {
		return m_file;
	}

	/** @return true when the file was read */
	public boolean isLoaded() {
		return m_loaded;
	}

	/** @return why the file could not be read, or null */
	public String getLoadError() {
		return m_loadError;
	}

	/**
	 * Reads the file.
	 * @return true when it was read
	 */
	public boolean load() {
		m_items.clear();
		m_loaded = false;
		m_loadError = null;
		if (!m_file.isFile() || !m_file.canRead()) {
			m_loadError = "File not found: " + m_file.getPath();
			return false;
		}
		try (BufferedReader reader = Files.newBufferedReader(m_file.toPath(), StandardCharsets.ISO_8859_1)) {
			StringBuilder mol = new StringBuilder();
			Map<String, String> fields = new LinkedHashMap<>();
			boolean inMol = true;
			String field = null;
			StringBuilder value = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("$$$$")) {
					if (field != null) {
						fields.put(field, value.toString().trim());
					}
					if (mol.length() > 0) {
						m_items.add(new Item(m_items.size(), mol.toString(), fields));
					}
					mol = new StringBuilder();
					fields = new LinkedHashMap<>();
					inMol = true;
					field = null;
					value.setLength(0);
				} else if (inMol) {
					mol.append(line).append('\n');
					if (line.startsWith("M  END")) {
						inMol = false;
					}
				} else if (line.startsWith(">")) {
					if (field != null) {
						fields.put(field, value.toString().trim());
					}
					int lt = line.indexOf('<');
					int gt = line.indexOf('>', lt + 1);
					field = lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(1).trim();
					value.setLength(0);
				} else if (field != null) {
					if (line.isEmpty()) {
						fields.put(field, value.toString().trim());
						field = null;
						value.setLength(0);
					} else {
						value.append(value.length() > 0 ? "\n" : "").append(line);
					}
				}
			}
			if (mol.toString().contains("M  END")) {
				if (field != null) {
					fields.put(field, value.toString().trim());
				}
				m_items.add(new Item(m_items.size(), mol.toString(), fields));
			}
		} catch (IOException e) {
			m_loadError = e.getMessage();
			logger.warn("Cannot read database " + m_file + ": " + e.getMessage());
			return false;
		}
		if (m_items.isEmpty()) {
			m_loadError = "No structures in " + m_file.getPath();
			return false;
		}
		m_loaded = true;
		logger.info("Database " + m_displayName + ": " + m_items.size() + " structures");
		return true;
	}

	/** @return the items, in file order */
	public List<IDatabaseItem> getItems() {
		return Collections.unmodifiableList(new ArrayList<IDatabaseItem>(m_items));
	}

	/** @return the number of items */
	public int getItemCount() {
		return m_items.size();
	}

	/**
	 * @param index a position in the file
	 * @return the item, or null
	 */
	public IDatabaseItem getItem(int index) {
		return index >= 0 && index < m_items.size() ? m_items.get(index) : null;
	}

	/** @return the field names used by the items */
	public List<String> getFieldNames() {
		List<String> names = new ArrayList<>();
		for (Item item : m_items) {
			for (String f : item.m_fields.keySet()) {
				if (!names.contains(f)) {
					names.add(f);
				}
			}
		}
		return names;
	}

	/**
	 * Finds the items whose field contains a text (case-insensitive); a null field searches every
	 * field and the label.
	 * @param field a field name, or null
	 * @param text the text
	 * @return the hit list, labelled by the query
	 */
	public HitList search(String field, String text) {
		String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
		List<IDatabaseItem> hits = new ArrayList<>();
		for (Item item : m_items) {
			boolean match = false;
			if (field == null) {
				match = item.getLabel().toLowerCase(Locale.ROOT).contains(needle);
				for (String v : item.m_fields.values()) {
					match |= v.toLowerCase(Locale.ROOT).contains(needle);
				}
			} else {
				String v = item.m_fields.get(field);
				match = v != null && v.toLowerCase(Locale.ROOT).contains(needle);
			}
			if (match) {
				hits.add(item);
			}
		}
		String label = (field == null ? "" : field + " ") + "contains " + text;
		return new HitList(this, label, hits);
	}

	/** @return the position of an item of this database, or -1 */
	int indexOf(IDatabaseItem item) {
		return item instanceof Item && ((Item) item).getDatabase() == this ? ((Item) item).m_index : -1;
	}

	@Override
	public String toString() {
		return m_displayName;
	}

	/** One record of the database. */
	final class Item implements IDatabaseItem {

		private final int m_index;
		private final String m_molBlock;
		private final Map<String, String> m_fields;

		Item(int index, String molBlock, Map<String, String> fields) {
			m_index = index;
			m_molBlock = molBlock;
			m_fields = new LinkedHashMap<>(fields);
		}

		Database getDatabase() {
			return Database.this;
		}

		@Override
		public String getLabel() {
			String title = m_molBlock.isEmpty() ? "" : m_molBlock.substring(0, Math.max(0, m_molBlock.indexOf('\n'))).trim();
			if (!title.isEmpty()) {
				return title;
			}
			for (String key : new String[] { "Name", "NAME", "name", "ID", "Id", "id" }) {
				String v = m_fields.get(key);
				if (v != null && !v.isEmpty()) {
					return v;
				}
			}
			return String.valueOf(m_index + 1);
		}

		@Override
		public Properties getProperties() {
			final List<IProperty> list = new ArrayList<>();
			for (Map.Entry<String, String> e : m_fields.entrySet()) {
				final String name = e.getKey();
				final String value = e.getValue();
				list.add(new IProperty() {
					@Override
					public Object getValue() {
						return value;
					}

					@Override
					public Attributes getAttributes() {
						return () -> name;
					}
				});
			}
			return new Properties() {
				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public IProperty getAt(int index) {
					return list.get(index);
				}
			};
		}

		@Override
		public String writeStructure() {
			try {
				File dir = new File(WELVITIXPreferences.getCACheUserPath(), "DatabaseItems");
				if (!dir.isDirectory() && !dir.mkdirs()) {
					return "";
				}
				String safe = (getDisplayName() + "_" + (m_index + 1)).replaceAll("[^A-Za-z0-9._-]", "_");
				File f = new File(dir, safe + ".mol");
				Files.write(f.toPath(), m_molBlock.getBytes(StandardCharsets.ISO_8859_1));
				return f.getPath();
			} catch (IOException e) {
				logger.warn("Cannot write structure " + getLabel() + ": " + e.getMessage());
				return "";
			}
		}

		/** Writes the record in SDF form (molfile, fields, terminator). */
		void writeSDF(Writer out) throws IOException {
			out.write(m_molBlock);
			if (!m_molBlock.endsWith("\n")) {
				out.write('\n');
			}
			for (Map.Entry<String, String> e : m_fields.entrySet()) {
				out.write("> <" + e.getKey() + ">\n" + e.getValue() + "\n\n");
			}
			out.write("$$$$\n");
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}
}
