/*
 * Splits one line of editor text into highlighting tokens: runs of spaces and tabs, double-quoted
 * strings, comments from '#' to the end of the line, and everything else as identifiers.
 * getTokenList scans the characters with a small state machine held in currentTokenStart and
 * currentTokenType, and hands each finished run to addToken. addToken looks up identifiers in the
 * map that getWordsToHighlight builds from LAMMPSLanguage's keywords and turns matches into
 * reserved words. The state left at the end of the line decides whether an open string carries on
 * to the next line.
 */
package com.welvitix.workspace.texteditor;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

public class LAMMPSTokenMaker extends AbstractTokenMaker {
	/**
	 * Array index where the run being scanned began; getTokenList resets it on every call.
	 */
	private int currentTokenStart;
	/**
	 * Type of the run being scanned. Token.NULL means no run is open.
	 */
	private int currentTokenType;
	@Override
	public void addToken(final Segment segment, final int start, final int end, final int tokenType, final int startOffset) {
		// Check if the token is a keyword
		int _tokenType = tokenType;
		// Only identifier runs are looked up, so a keyword inside a string or comment keeps that
		// token type. For example, "run" returns RESERVED_WORD, while "runs" gets -1 and stays
		// IDENTIFIER.
		if (tokenType == Token.IDENTIFIER) {
			int value = wordsToHighlight.get(segment, start, end);
			if (value != -1) {
				_tokenType = value;
			}
		}
		super.addToken(segment, start, end, _tokenType, startOffset);
	}
	/**
	 * Maps each keyword to Token.RESERVED_WORD. The resulting map is what addToken consults
	 * through wordsToHighlight.
	 */
	public TokenMap getWordsToHighlight() {
		TokenMap tokenMap = new TokenMap();
		String[] keywords = LAMMPSLanguage.getKeywords();
		for (String keyWord : keywords) {
			tokenMap.put(keyWord, Token.RESERVED_WORD);
		}
		return tokenMap;
	}
	/**
	 * A '#' comment runs to the end of the line, so no end marker is given.
	 */
	public String[] getLineCommentStartAndEnd() {
		return new String[]{ "#", null };
	}
	@Override
	public Token getTokenList(final Segment text, int startTokenType, final int startOffset) {
		resetTokenList();

		char[] array = text.array;
		int offset = text.offset;
		int count = text.count;
		int end = offset + count;
		// Adding an array index to this gives the document offset. With startOffset 500 and offset
		// 20, a token starting at index 23 lies at document offset 503.
		int newStartOffset = startOffset - offset;
		currentTokenStart = offset;
		// A line that begins in LITERAL_STRING_DOUBLE_QUOTE continues a string left open on the
		// previous line.
		currentTokenType = startTokenType;
		for (int i = offset; i < end; i++) {
			final char c = array[i];
			switch (currentTokenType) {
			case Token.NULL:
				currentTokenStart = i; // Starting a new token here.
				switch (c) {
				case '\t':
				case ' ':
					currentTokenType = Token.WHITESPACE;
					break;
				case '"':
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;
				case '#':
					currentTokenType = Token.COMMENT_EOL;
					break;
				default:
					if (RSyntaxUtilities.isLetter(c)) {
						currentTokenType = Token.IDENTIFIER;
						break;
					}
					// Non-letters also start an identifier, so digits and symbols become
					// identifier runs.
					currentTokenType = Token.IDENTIFIER;
					break;
				}
				break;
			case Token.IDENTIFIER:
			default:
				switch (c) {
				case '\t':
				case ' ':
					// The end argument is inclusive, so the run stops at i - 1 and the space
					// begins the next run at i.
					addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.WHITESPACE;
					break;
				case '"':
					addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;
				default:
					// Any character other than a space, a tab or a quote simply extends the
					// current run.
					if (RSyntaxUtilities.isLetterOrDigit(c) || c == '/' || c == '_') {
						break;
					}
					break;
				}
				break;
			case Token.WHITESPACE:
				switch (c) {
				case '\t':
				case ' ':
					break;
				case '"':
					addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;
				case '#':
					addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.COMMENT_EOL;
					break;
				default:
					addToken(text, currentTokenStart, i - 1, Token.WHITESPACE, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					// Both branches open an identifier, so any character that is not a space, tab,
					// quote or '#' ends the whitespace run.
					if (RSyntaxUtilities.isLetter(c) || c == '/' || c == '_') {
						currentTokenType = Token.IDENTIFIER;
						break;
					}
					currentTokenType = Token.IDENTIFIER;
					break;
				}
				break;
			case Token.LITERAL_STRING_DOUBLE_QUOTE:
				// The closing quote is included by passing i as the inclusive end. Returning to
				// NULL lets the next character start a fresh run.
				if (c == '"') {
					addToken(text, currentTokenStart, i, Token.LITERAL_STRING_DOUBLE_QUOTE, newStartOffset
							+ currentTokenStart);
					currentTokenType = Token.NULL;
				}
				break;
			case Token.COMMENT_EOL:
				// Moving i to end - 1 makes the rest of the line one comment token, and the loop
				// exits after this pass.
				i = end - 1;
				addToken(text, currentTokenStart, i, currentTokenType, newStartOffset + currentTokenStart);
				// We need to set token type to null so at the bottom we don't add one more token.
				currentTokenType = Token.NULL;
				break;
			}// End of switch(currentTokenType).
		}// End of for (int i=offset; i<end; i++).
		switch (currentTokenType) {
		case Token.NULL:
			// We shouldn't have anything to add if we're in the NULL state.
			addNullToken();
			break;
		// An unterminated string gets no null token, so the next line continues it.
		case Token.LITERAL_STRING_DOUBLE_QUOTE:
			addToken(text, currentTokenStart, end - 1, currentTokenType, newStartOffset + currentTokenStart);
			break;
		default:
			// A whitespace or identifier run that reaches the end of the line is flushed. The null
			// token then marks the line as complete, so the next line starts in NULL.
			addToken(text, currentTokenStart, end - 1, currentTokenType, newStartOffset + currentTokenStart);
			addNullToken();
			break;
		}
		return firstToken;
	}
}
