package com.commonplatform.database;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.idatabase.IDatabaseItem;

/**
 * The result of a query on one {@link Database}: a labelled list of its items. The list can be
 * exported as a structure-data file and is kept by the {@link DatabaseManager} between sessions.
 */
public class HitList {

	private static final Logger logger = LogManager.getLogger(HitList.class);

	private final Database m_database;
	private final String m_label;
	private final ItemList m_list;

	/**
	 * @param database the database searched
	 * @param label the label shown (the query)
	 * @param items the items found
	 */
	public HitList(Database database, String label, List<IDatabaseItem> items) {
		m_database = database;
		m_label = label;
		m_list = new ItemList(items);
	}

	/** @return the label shown in the explorers */
	public String getDisplayLabel() {
		return m_label;
	}

	/** @return the database searched */
	public Database getDatabase() {
		return m_database;
	}

	/** @return the items found */
	public ItemList getList() {
		return m_list;
	}

	@Override
	public String toString() {
		return m_label;
	}

	/** The items of a hit list, in order, exportable to a file. */
	public static class ItemList {

		private final List<IDatabaseItem> m_items;

		/**
		 * @param items the items
		 */
		public ItemList(List<IDatabaseItem> items) {
			m_items = new ArrayList<>(items);
		}

		/** @return the number of items */
		public int size() {
			return m_items.size();
		}

		/**
		 * @param index a position
		 * @return the item
		 */
		public IDatabaseItem get(int index) {
			return m_items.get(index);
		}

		/** @return the items */
		public List<IDatabaseItem> getItems() {
			return Collections.unmodifiableList(m_items);
		}

		/**
		 * Writes the items to a file.
		 * @param path the file
		 * @param format "SDF" (the only format)
		 * @return true when the file was written
		 */
		public boolean export(String path, String format) {
			return HitList.export(m_items, path, format);
		}
	}

	/**
	 * Writes items as a structure-data file.
	 * @param items the items (of databases of this package)
	 * @param path the file
	 * @param format "SDF"
	 * @return true when written
	 */
	static boolean export(List<IDatabaseItem> items, String path, String format) {
		if (path == null || format == null || !format.trim().equalsIgnoreCase("SDF") || items.isEmpty()) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			return false;
		}
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.ISO_8859_1)) {
			for (IDatabaseItem item : items) {
				if (item instanceof Database.Item) {
					((Database.Item) item).writeSDF(out);
				} else {
					String mol = item.writeStructure();
					if (mol == null || mol.isEmpty()) {
						return false;
					}
					out.write(new String(Files.readAllBytes(new File(mol).toPath()), StandardCharsets.ISO_8859_1));
					for (int k = 0; k < item.getProperties().getCount(); k++) {
						Object v = item.getProperties().getAt(k).getValue();
						if (v != null) {
							out.write("> <" + item.getProperties().getAt(k).getAttributes().getName() + ">\n" + v + "\n\n");
						}
					}
					out.write("$$$$\n");
				}
			}
			return true;
		} catch (IOException e) {
			logger.warn("Cannot export to " + path + ": " + e.getMessage());
			return false;
		}
	}
}
