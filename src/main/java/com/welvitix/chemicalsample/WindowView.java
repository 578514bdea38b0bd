package com.welvitix.chemicalsample;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The window table: one row per window showing the sample. A row's PartRef is the window's
 * identity; its columns are WindowOrder, WindowRect_TLBR, ViewClass ("CViewModel",
 * "CViewMapGraph"...), ViewerName, SpecialPoint and dflag.
 * <p>
 * The nested {@link Columns} and {@link ObjectViewIndex} helpers serve the per-window view
 * tables (AtomView, BondView, SurfaceView, TrajectoryView...), whose rows are keyed by an object
 * and a window.
 */
public class WindowView extends SamplePart {

	private static final Logger logger = LogManager.getLogger(WindowView.class);

	/** Column of the window class. */
	public static final String VIEW_CLASS = "ViewClass";
	/** Column of the special point (for example the map frame shown). */
	public static final String SPECIAL_POINT = "SpecialPoint";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public WindowView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param windowRef a window row
	 * @return its view class, or null when unset
	 */
	public String getViewClass(PartRef windowRef) {
		SampleProperty p = getProperty(VIEW_CLASS);
		int row = IDtoIndex(windowRef);
		if (p == null || row < 0 || !p.isValid(row)) {
			return null;
		}
		String s = p.getAsString(row);
		return s != null ? s.trim() : null;
	}

	/**
	 * @param windowRef a window row
	 * @param viewClass its view class
	 */
	public void setViewClass(PartRef windowRef, String viewClass) {
		getOrMakeProperty(VIEW_CLASS).put(windowRef, viewClass);
	}

	/**
	 * @param viewClass a view class
	 * @return the first window of that class, or null
	 */
	public PartRef getViewPartRef(String viewClass) {
		for (int r = 0; r < size(); r++) {
			PartRef ref = getPartRef(r);
			if (viewClass != null && viewClass.equals(getViewClass(ref))) {
				return ref;
			}
		}
		return null;
	}

	/**
	 * @param windowRef a window row
	 * @return its special point (map frame), -1 when unset
	 */
	public int getSpecialPoint(PartRef windowRef) {
		return Columns.getInt(this, SPECIAL_POINT, windowRef, -1);
	}

	/**
	 * Typed per-table columns for the view tables. Columns are made with the type the view
	 * code needs; a column read from a file as text is converted in place.
	 */
	static final class Columns {

		private Columns() {
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @return the integer column, made or converted when needed
		 */
		static IntProperty intColumn(SamplePart part, String name) {
			SampleProperty p = part.getProperty(name);
			if (p instanceof IntProperty && !(p instanceof DFlagProperty)) {
				return (IntProperty) p;
			}
			return (IntProperty) convert(part, p, new SamplePropertyHeader(name, "noUnits", 0, 1, DataType.INTEGER, true, false));
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param dims values per row
		 * @return the float column, made or converted when needed
		 */
		static DoubleProperty doubleColumn(SamplePart part, String name, int dims) {
			SampleProperty p = part.getProperty(name);
			if (p instanceof DoubleProperty) {
				return (DoubleProperty) p;
			}
			return (DoubleProperty) convert(part, p, new SamplePropertyHeader(name, "noUnits", 4, dims, DataType.FLOAT, true, false));
		}

		private static SampleProperty convert(SamplePart part, SampleProperty old, SamplePropertyHeader header) {
			SampleProperty n = SamplePropertyFactory.createProperty(header, part);
			part.addProperty(n);
			if (old != null) {
				for (int r = 0; r < part.size(); r++) {
					if (old.isValid(r)) {
						try {
							n.put(r, old.getAsString(r));
						} catch (RuntimeException e) {
							logger.debug("Value not converted in " + header.getName(), e);
						}
					}
				}
			}
			return n;
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param ref a row
		 * @param def value when the row or column has none
		 * @return the integer value
		 */
		static int getInt(SamplePart part, String name, PartRef ref, int def) {
			SampleProperty p = part.getProperty(name);
			int row = ref == null ? -1 : part.IDtoIndex(ref);
			if (p == null || row < 0 || !p.isValid(row)) {
				return def;
			}
			if (p instanceof IntProperty) {
				return ((IntProperty) p).getAsInt(row);
			}
			try {
				return (int) Math.round(Double.parseDouble(p.getAsString(row).trim()));
			} catch (RuntimeException e) {
				return def;
			}
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param ref a row
		 * @param def value when the row or column has none
		 * @return the float value
		 */
		static double getDouble(SamplePart part, String name, PartRef ref, double def) {
			SampleProperty p = part.getProperty(name);
			int row = ref == null ? -1 : part.IDtoIndex(ref);
			if (p == null || row < 0 || !p.isValid(row)) {
				return def;
			}
			if (p instanceof DoubleProperty) {
				return ((DoubleProperty) p).getAsDoubleValue(row);
			}
			try {
				return Double.parseDouble(p.getAsString(row).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param ref a row
		 * @return the float values of the row, or null
		 */
		static double[] getDoubles(SamplePart part, String name, PartRef ref) {
			SampleProperty p = part.getProperty(name);
			int row = ref == null ? -1 : part.IDtoIndex(ref);
			if (p == null || row < 0 || !p.isValid(row)) {
				return null;
			}
			if (p instanceof DoubleProperty) {
				return ((DoubleProperty) p).getAsDoubles(row);
			}
			String text = p.getAsString(row);
			if (text == null || text.trim().isEmpty()) {
				return null;
			}
			try {
				String[] words = text.trim().split("[\\s,]+");
				double[] v = new double[words.length];
				for (int i = 0; i < words.length; i++) {
					v[i] = Double.parseDouble(words[i]);
				}
				return v;
			} catch (NumberFormatException e) {
				logger.debug("Not numbers in " + name + ": " + text, e);
				return null;
			}
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param ref a row
		 * @param value the value
		 */
		static void setInt(SamplePart part, String name, PartRef ref, int value) {
			intColumn(part, name).set(ref, value);
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param ref a row
		 * @param value the value
		 */
		static void setDouble(SamplePart part, String name, PartRef ref, double value) {
			doubleColumn(part, name, 1).set(ref, value);
		}

		/**
		 * @param part a table
		 * @param name a column
		 * @param ref a row
		 * @param values the values
		 */
		static void setDoubles(SamplePart part, String name, PartRef ref, double[] values) {
			doubleColumn(part, name, values.length).set(ref, values);
		}
	}

	/**
	 * Finds and makes the rows of a view table keyed by (object id, window id). Object id -1
	 * marks the window's default view, used for objects without their own row.
	 */
	static final class ObjectViewIndex {

		/** Column of the object id. */
		static final String OBJECT_ID = "ObjectID";
		/** Column of the window id. */
		static final String WINDOW_ID = "WindowID";
		/** Object id of a window's default view. */
		static final int DEFAULT = -1;

		private final SamplePart m_part;
		private final Map<Long, Integer> m_index = new HashMap<>();
		private int m_indexedRows = -1;

		/** @param part the view table */
		ObjectViewIndex(SamplePart part) {
			m_part = part;
		}

		private static long key(int objectID, int windowID) {
			return ((long) windowID << 32) | (objectID & 0xffffffffL);
		}

		private void rebuild() {
			m_index.clear();
			IntProperty obj = Columns.intColumn(m_part, OBJECT_ID);
			IntProperty win = Columns.intColumn(m_part, WINDOW_ID);
			for (int r = 0; r < m_part.size(); r++) {
				if (obj.isValid(r) && win.isValid(r)) {
					m_index.putIfAbsent(key(obj.getAsInt(r), win.getAsInt(r)), r);
				}
			}
			m_indexedRows = m_part.size();
		}

		private boolean rowMatches(int row, int objectID, int windowID) {
			IntProperty obj = Columns.intColumn(m_part, OBJECT_ID);
			IntProperty win = Columns.intColumn(m_part, WINDOW_ID);
			return row < m_part.size() && obj.isValid(row) && win.isValid(row) && obj.getAsInt(row) == objectID
					&& win.getAsInt(row) == windowID;
		}

		/**
		 * @param objectID an object id, or DEFAULT
		 * @param windowRef the window
		 * @param make true to add the row when missing
		 * @param template a row whose values a new row copies, or null
		 * @return the view row, or null when missing and make is false
		 */
		PartRef find(int objectID, PartRef windowRef, boolean make, PartRef template) {
			if (windowRef == null) {
				return null;
			}
			int windowID = windowRef.getPartIDasInt();
			if (m_indexedRows != m_part.size()) {
				rebuild();
			}
			long k = key(objectID, windowID);
			Integer row = m_index.get(k);
			if (row != null && !rowMatches(row, objectID, windowID)) {
				rebuild();
				row = m_index.get(k);
			}
			if (row != null) {
				return m_part.getPartRef(row);
			}
			if (!make) {
				return null;
			}
			PartRef ref = m_part.addNewPart();
			if (template != null && m_part.isValid(template)) {
				m_part.copyValues(template, m_part, ref, false);
			}
			Columns.setInt(m_part, OBJECT_ID, ref, objectID);
			Columns.setInt(m_part, WINDOW_ID, ref, windowID);
			m_index.put(k, m_part.IDtoIndex(ref));
			m_indexedRows = m_part.size();
			return ref;
		}

		/**
		 * @param viewRef a view row
		 * @return the window id of the row, -1 when unset
		 */
		int getWindowID(PartRef viewRef) {
			return Columns.getInt(m_part, WINDOW_ID, viewRef, -1);
		}

		/**
		 * @param viewRef a view row
		 * @return the object id of the row
		 */
		int getObjectID(PartRef viewRef) {
			return Columns.getInt(m_part, OBJECT_ID, viewRef, DEFAULT);
		}

		/**
		 * @param windowRef a window
		 * @return every row of the window, its default row included
		 */
		PartRef[] rowsOfWindow(PartRef windowRef) {
			java.util.List<PartRef> out = new java.util.ArrayList<>();
			if (windowRef == null) {
				return new PartRef[0];
			}
			IntProperty win = Columns.intColumn(m_part, WINDOW_ID);
			for (int r = 0; r < m_part.size(); r++) {
				if (win.isValid(r) && win.getAsInt(r) == windowRef.getPartIDasInt()) {
					out.add(m_part.getPartRef(r));
				}
			}
			return out.toArray(new PartRef[0]);
		}

		/** Forgets the index (after rows were removed). */
		void invalidate() {
			m_indexedRows = -1;
		}
	}
}
