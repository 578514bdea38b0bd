package com.welvitix.chemicalsample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The MD-ME run conditions table: at most one row, holding the sample's {@link MEMDConditions}
 * and its EEM charge settings. The values are kept in text columns (so that they travel with
 * the sample's tables when it is copied or saved); {@link #get()} hands out a copy to edit and
 * {@link #set(MEMDConditions)} stores it back.
 */
public class MEMDConditionsPart extends SamplePart {

	private static final Logger logger = LogManager.getLogger(MEMDConditionsPart.class);

	/** The column of the conditions. */
	static final String CONDITIONS = "Conditions";
	/** The column of the EEM settings. */
	static final String EEM_COLUMN = "EEM";

	/** Admits only the model's own classes and the JDK value classes when values are read back. */
	static final ObjectInputFilter FILTER = ObjectInputFilter.Config
			.createFilter("com.welvitix.chemicalsample.**;java.lang.*;java.util.*;!*");

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MEMDConditionsPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @return a copy of the stored conditions to edit, or default conditions when the sample has
	 *         none
	 */
	public MEMDConditions get() {
		MEMDConditions c = read(this, CONDITIONS, MEMDConditions.class);
		return c != null ? c : new MEMDConditions();
	}

	/** @param conditions the conditions to store (a copy is kept); null removes them */
	public void set(MEMDConditions conditions) {
		write(this, CONDITIONS, conditions);
	}

	/** @return a copy of the stored EEM settings, or the default ones (EEM off) */
	public MEMDConditions.EEM getEEM() {
		MEMDConditions.EEM e = read(this, EEM_COLUMN, MEMDConditions.EEM.class);
		return e != null ? e : new MEMDConditions.EEM();
	}

	/** @param eem the EEM settings to store */
	public void setEEM(MEMDConditions.EEM eem) {
		write(this, EEM_COLUMN, eem);
	}

	/**
	 * Reads a value stored by {@link #write} in the first row of a part.
	 * @param part the part
	 * @param column the column
	 * @param type the expected class
	 * @return the value (a fresh copy), or null when there is none or it cannot be read
	 */
	static <T> T read(SamplePart part, String column, Class<T> type) {
		if (part.size() == 0 || part.getProperty(column) == null) {
			return null;
		}
		Object o = decode(part.getProperty(column).getAsString(0));
		if (type.isInstance(o)) {
			return type.cast(o);
		}
		if (o != null) {
			logger.warn("Column {} of {} holds a {}, not a {}", column, part.getName(), o.getClass().getName(), type.getName());
		}
		return null;
	}

	/**
	 * Stores a value in the first row of a part (making the row when needed).
	 * @param part the part
	 * @param column the column
	 * @param value the value; null clears the column
	 */
	static void write(SamplePart part, String column, Serializable value) {
		if (value == null && part.size() == 0) {
			return;
		}
		PartRef ref = part.size() > 0 ? part.getPartRef(0) : part.addNewPart();
		part.getOrMakeProperty(column).put(ref, value == null ? "" : encode(value));
		part.fireTableDataChanged();
	}

	/**
	 * @param value a value
	 * @return its serialized form as Base64 text
	 */
	static String encode(Serializable value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot store " + value.getClass().getName(), e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * @param text Base64 text made by {@link #encode}
	 * @return the value, or null when the text is empty or cannot be read
	 */
	static Object decode(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())))) {
			in.setObjectInputFilter(FILTER);
			return in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			logger.warn("Cannot read stored value: {}", e.toString());
			return null;
		}
	}
}
