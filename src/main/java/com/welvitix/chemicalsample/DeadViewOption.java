package com.welvitix.chemicalsample;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an action tied to a property of a legacy view table ("MoleculeView", "3DDLPView") that
 * the model no longer keeps per window.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeadViewOption {
	/** @return the legacy view table */
	String tableName();

	/** @return the legacy property name(s), comma separated */
	String propertyName();
}
