package com.welvitix;

/**
 * CACheFileTypeFamily groups several suffixes that are read the same way.
 */
public enum CACheFileTypeFamily {
	/** MDL structure-data files. */
	SDF("sdf", "sd");

	private final String[] m_suffixes;

	private CACheFileTypeFamily(String... suffixes) {
		m_suffixes = suffixes;
	}

	/**
	 * Tells whether a path ends with one of the family's suffixes (any case).
	 * 
	 * @param path the path
	 * @return true for a member
	 */
	public boolean isMember(String path) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase(java.util.Locale.ROOT);
		for (String s : m_suffixes) {
			if (lower.endsWith("." + s)) {
				return true;
			}
		}
		return false;
	}
}
