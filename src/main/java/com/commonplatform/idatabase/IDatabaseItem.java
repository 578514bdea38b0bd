package com.commonplatform.idatabase;

/**
 * One structure of a structure database: a label, its fields, and its structure, which is written
 * to a file for the molecule readers.
 */
public interface IDatabaseItem {

	/** The fields of an item, by position. */
	interface Properties {

		/** @return the number of fields */
		int getCount();

		/**
		 * @param index a position, 0 to getCount() - 1
		 * @return the field
		 */
		IProperty getAt(int index);
	}

	/** @return the item's label (its name or number in the database) */
	String getLabel();

	/** @return the item's fields */
	Properties getProperties();

	/**
	 * Writes the structure to a file (MDL molfile) in the user's temporary folder.
	 * @return the path of the file, or an empty string when it could not be written
	 */
	String writeStructure();
}
