package com.welvitix;

/**
 * Edition names the regional edition of the installation. The JP edition has
 * its own toolbar, a smaller limit of 3D windows and Japanese resources.
 */
public enum Edition {
	/** The European (international) edition. */
	EU,
	/** The Japanese edition. */
	JP
}
