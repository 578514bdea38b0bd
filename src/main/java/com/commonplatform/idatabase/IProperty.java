package com.commonplatform.idatabase;

/**
 * A field of a database item: its value and its attributes (the field's name).
 */
public interface IProperty {

	/** The description of a field. */
	interface Attributes {

		/** @return the field name */
		String getName();
	}

	/** @return the value (null when the item has none) */
	Object getValue();

	/** @return the field's attributes */
	Attributes getAttributes();
}
