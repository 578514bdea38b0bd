package com.welvitix.util;

/**
 * FullwidthHeuristic tells whether a text holds full-width (East Asian wide)
 * characters, such as Japanese kana and kanji or full-width Latin letters.
 */
public class FullwidthHeuristic {

	private FullwidthHeuristic() {
	}

	/**
	 * @param text the text
	 * @return true when some character is full-width
	 */
	public static boolean hasFullwidth(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length();) {
			int cp = text.codePointAt(i);
			if (isFullwidth(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isFullwidth(int cp) {
		return (cp >= 0x1100 && cp <= 0x115F) // Hangul Jamo
				|| (cp >= 0x2E80 && cp <= 0x303E) // CJK radicals, punctuation
				|| (cp >= 0x3041 && cp <= 0x33FF) // kana, CJK symbols
				|| (cp >= 0x3400 && cp <= 0x4DBF) // CJK extension A
				|| (cp >= 0x4E00 && cp <= 0x9FFF) // CJK ideographs
				|| (cp >= 0xA000 && cp <= 0xA4CF) // Yi
				|| (cp >= 0xAC00 && cp <= 0xD7A3) // Hangul syllables
				|| (cp >= 0xF900 && cp <= 0xFAFF) // CJK compatibility
				|| (cp >= 0xFE30 && cp <= 0xFE4F) // CJK compatibility forms
				|| (cp >= 0xFF00 && cp <= 0xFF60) // full-width forms
				|| (cp >= 0xFFE0 && cp <= 0xFFE6) // full-width signs
				|| (cp >= 0x20000 && cp <= 0x3FFFD); // CJK extensions B and later
	}
}
