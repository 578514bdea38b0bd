package com.commonplatform.visualization.shader;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks code whose drawing still uses the fixed-function (GL2) path and has no shader (GL3)
 * version yet; {@link #feature()} names what is missing.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface MissingModernOpenGL {

	/** @return the feature that has no shader version */
	String feature();
}
