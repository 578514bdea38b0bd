package com.commonplatform.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.commonplatform.idatabase.IDatabaseItem;
import com.welvitix.WELVITIXPreferences;

/**
 * The user's structure databases. The register lives in the user folder
 * (Databases/databases.txt): one line per database ("db", file, name) and per saved hit list
 * ("hitlist", database file, label, item numbers). At the start every registered database is
 * read; those that cannot be read are kept aside, so the user can be asked to remove them.
 */
public class DatabaseManager {

	private static final Logger logger = LogManager.getLogger(DatabaseManager.class);

	private static DatabaseManager s_instance;

	private final File m_register;
	private final List<Database> m_databases = new ArrayList<>();
	private final Vector<Database> m_bad = new Vector<>();
	private final List<HitList> m_hitLists = new ArrayList<>();

	private DatabaseManager(File register) {
		m_register = register;
		read();
	}

	/** @return the one manager, reading the register on first use */
	public static synchronized DatabaseManager getInstance() {
		if (s_instance == null) {
			s_instance = new DatabaseManager(new File(new File(WELVITIXPreferences.getCACheUserPath(), "Databases"), "databases.txt"));
		}
		return s_instance;
	}

	/** @return the databases that were read */
	public synchronized List<Database> getDatabases() {
		return new ArrayList<>(m_databases);
	}

	/** @return the registered databases that could not be read */
	public synchronized Vector<Database> getBadDatabaseList() {
		return new Vector<>(m_bad);
	}

	/** @return the saved hit lists of the databases that were read */
	public synchronized List<HitList> getHitLists() {
		return new ArrayList<>(m_hitLists);
	}

	/**
	 * Registers a structure-data file as a database.
	 * @param file the file
	 * @param displayName the name shown (null: the file name)
	 * @return the database, or null when the file cannot be read
	 */
	public synchronized Database addDatabase(File file, String displayName) {
		for (Database d : m_databases) {
			if (d.getFile().getAbsoluteFile().equals(file.getAbsoluteFile())) {
				return d;
			}
		}
		Database db = new Database(file.getAbsoluteFile(), displayName);
		if (!db.load()) {
			logger.warn("Database not added: " + db.getLoadError());
			return null;
		}
		m_databases.add(db);
		write();
		return db;
	}

	/**
	 * Unregisters a database (the file stays) with its saved hit lists.
	 * @param database the database
	 */
	public synchronized void removeDatabase(Database database) {
		m_databases.remove(database);
		m_bad.remove(database);
		m_hitLists.removeIf(h -> h.getDatabase() == database);
		write();
	}

	/**
	 * Keeps a hit list for later sessions.
	 * @param hitList the hit list
	 */
	public synchronized void saveHitList(HitList hitList) {
		if (!m_hitLists.contains(hitList)) {
			m_hitLists.add(hitList);
		}
		write();
	}

	/** Reads the register. */
	private void read() {
		if (!m_register.isFile()) {
			return;
		}
		List<String[]> hitLines = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(m_register.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split("\t");
				if (f.length >= 2 && f[0].equals("db")) {
					Database db = new Database(new File(f[1]), f.length > 2 ? f[2] : null);
					if (db.load()) {
						m_databases.add(db);
					} else {
						logger.warn("Database " + db.getDisplayName() + " could not be loaded: " + db.getLoadError());
						m_bad.add(db);
					}
				} else if (f.length >= 3 && f[0].equals("hitlist")) {
					hitLines.add(f);
				}
			}
		} catch (IOException e) {
			logger.warn("Cannot read the database register " + m_register + ": " + e.getMessage());
		}
		for (String[] f : hitLines) {
			Database db = find(f[1]);
			if (db == null) {
				continue;
			}
			List<IDatabaseItem> items = new ArrayList<>();
			if (f.length > 3) {
				for (String n : f[3].split(",")) {
					try {
						IDatabaseItem item = db.getItem(Integer.parseInt(n.trim()));
						if (item != null) {
							items.add(item);
						}
					} catch (NumberFormatException e) {
						logger.debug("bad item number " + n);
					}
				}
			}
			m_hitLists.add(new HitList(db, f[2], items));
		}
	}

	private Database find(String path) {
		for (Database d : m_databases) {
			if (d.getFile().getPath().equals(path)) {
				return d;
			}
		}
		return null;
	}

	/** Writes the register (bad databases stay registered until removed). */
	private void write() {
		File dir = m_register.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			logger.warn("Cannot make " + dir);
			return;
		}
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(m_register.toPath(), StandardCharsets.UTF_8))) {
			List<Database> all = new ArrayList<>(m_databases);
			all.addAll(m_bad);
			for (Database d : all) {
				out.println("db\t" + d.getFile().getPath() + "\t" + d.getDisplayName());
			}
			for (HitList h : m_hitLists) {
				StringBuilder numbers = new StringBuilder();
				for (IDatabaseItem item : h.getList().getItems()) {
					int i = h.getDatabase().indexOf(item);
					if (i >= 0) {
						numbers.append(numbers.length() > 0 ? "," : "").append(i);
					}
				}
				out.println("hitlist\t" + h.getDatabase().getFile().getPath() + "\t" + h.getDisplayLabel().replace('\t', ' ') + "\t" + numbers);
			}
		} catch (IOException e) {
			logger.warn("Cannot write the database register " + m_register + ": " + e.getMessage());
		}
	}
}
