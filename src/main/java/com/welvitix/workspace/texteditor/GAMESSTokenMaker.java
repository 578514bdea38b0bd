package com.welvitix.workspace.texteditor;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

/**
 * Syntax highlighting for GAMESS input files.
 */
public class GAMESSTokenMaker extends AbstractTokenMaker {
	/**
	 * These hold the segment-array index where the current token starts and the state of that
	 * token, carried across iterations of the loop in getTokenList.
	 */
	private int currentTokenStart;
	private int currentTokenType;
	
	@Override
	public void addToken(Segment segment, int start, int end, int tokenType, int startOffset) {
		// Only tokens typed Token.IDENTIFIER are looked up. The custom states from getTokenList
		// arrive here as raw type numbers, so their values decide whether a word is looked up.
		switch (tokenType) {
		// Commands, keywords and boolean literals are all passed in here
		// as identifiers, so look up what kind of token this really is.
		case Token.IDENTIFIER:
			// wordsToHighlight is filled from getWordsToHighlight(). get returns -1 for words not
			// in the map, and those words keep their incoming type.
			int value = wordsToHighlight.get(segment, start, end);
			if (value != -1) {
				tokenType = value;
			}
			break;
		}
		super.addToken(segment, start, end, tokenType, startOffset);
	}
	
	/**
	 * Returns the words to highlight for GAMESS syntax.
	 *
	 * @return A <code>TokenMap</code> containing the words to highlight for GAMESS syntax.
	 * @see org.fife.ui.rsyntaxtextarea.TokenMap
	 */
	public TokenMap getWordsToHighlight() {
		// A TokenMap created this way matches case-sensitively, so upper- and lower-case spellings
		// are registered separately. Mixed case such as "$Contrl" is not highlighted.
		TokenMap tokenMap = new TokenMap();
		for(String[] command: GAMESSLanguage.getCommands()) {
			tokenMap.put(command[0], Token.RESERVED_WORD); // command
			// Keywords are registered only for groups listed in getCommands(). A keyword shared by
			// several groups is simply put again with the same type.
			String[] keywords = GAMESSLanguage.getKeywords(command[0]);
			if(keywords != null) {
				for(String keyword: keywords) {
					tokenMap.put(keyword, Token.FUNCTION); // keyword to a command
					tokenMap.put(keyword.toLowerCase(), Token.FUNCTION); // keyword to a command
				}
			}
			// Formatted groups are matched only in upper case.
			if( ! command[1].equals("formatted group") )
				tokenMap.put(command[0].toLowerCase(), Token.RESERVED_WORD); // lower-case command
		}
		tokenMap.put("$END", Token.RESERVED_WORD);
		tokenMap.put("$end", Token.RESERVED_WORD);
		
		tokenMap.put(".TRUE.", Token.LITERAL_BOOLEAN); 
		tokenMap.put(".T.", Token.LITERAL_BOOLEAN); 
		tokenMap.put(".FALSE.", Token.LITERAL_BOOLEAN); 
		tokenMap.put(".F.", Token.LITERAL_BOOLEAN);
		tokenMap.put(".true.", Token.LITERAL_BOOLEAN); 
		tokenMap.put(".t.", Token.LITERAL_BOOLEAN); 
		tokenMap.put(".false.", Token.LITERAL_BOOLEAN); 
		tokenMap.put(".f.", Token.LITERAL_BOOLEAN); 
		
		return tokenMap;
	}


	/**
	 * Returns the strings that start and end a line comment.
	 */
	public String[] getLineCommentStartAndEnd() {
		// A '!' starts a comment that runs to the end of the line, and null means there is no
		// closing marker.
		return new String[] { "!", null };
	}


	/**
	 * Returns a list of tokens representing the given text.
	 *
	 * @param text
	 *            The text to break into tokens.
	 * @param startTokenType
	 *            The token with which to start tokenizing.
	 * @param startOffset
	 *            The offset at which the line of tokens begins.
	 * @return A linked list of tokens representing <code>text</code>.
	 */
	public Token getTokenList(Segment text, int startTokenType, int startOffset) {
		resetTokenList();

		char[] array = text.array;
		int offset = text.offset;
		int count = text.count;
		int end = offset + count;
		// These states are also passed to addToken as token types, so they share the number space
		// of the Token constants.
		final int IN_COMMAND = 20;
		final int STARTING_IN_FORMAT = 21;
		final int IN_VALUE = 23;

		// Converts segment-array indexes to document offsets. With startOffset 100 and offset 5,
		// index 7 maps to 102.
		int newStartOffset = startOffset - offset;

		currentTokenStart = offset;
		currentTokenType = startTokenType;

		for (int i = offset; i < end; i++) {

			char c = array[i];

			switch (currentTokenType) {

			case Token.NULL:

				currentTokenStart = i; // Starting a new token here.

				switch (c) {

					case ' ':
					case '\t':
						currentTokenType = STARTING_IN_FORMAT;
						break;

					case '"':
						currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
						break;

					case '!':
						currentTokenType = Token.COMMENT_EOL;
						break;

					default:
						if (RSyntaxUtilities.isLetter(c)) {
							currentTokenType = IN_COMMAND;
							break;
						}

						// Anything not currently handled - treat as an
						// identifier.
						currentTokenType = IN_COMMAND;
						break;

				}

				break;

			case Token.LITERAL_STRING_DOUBLE_QUOTE:
				if (c == '"') {
					// addToken's end index is inclusive, so the closing quote at i becomes part of
					// the string token. The other cases end at i - 1 to leave out the current
					// character.
					addToken(text, currentTokenStart, i, Token.LITERAL_STRING_DOUBLE_QUOTE, newStartOffset + currentTokenStart);
					currentTokenType = Token.NULL;
				}
				break;

			case Token.COMMENT_EOL:
				// Jumps to the last character so the comment takes the rest of the line and the
				// loop ends.
				i = end - 1;
				addToken(text, currentTokenStart, i, currentTokenType, newStartOffset + currentTokenStart);
				currentTokenType = Token.NULL;
				break;

			case STARTING_IN_FORMAT:
				
				switch (c) {

				case ' ':
				case '\t':
					break;

				case '"':
					addToken(text, currentTokenStart, i - 1, STARTING_IN_FORMAT, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;
				case '!':
					addToken(text, currentTokenStart, i - 1, STARTING_IN_FORMAT, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.COMMENT_EOL;
					break;
					
				default: // Add the whitespace token and start anew.
					
					addToken(text, currentTokenStart, i - 1, STARTING_IN_FORMAT, newStartOffset + currentTokenStart);
					currentTokenStart = i;

					if (RSyntaxUtilities.isLetter(c) || c == '/' || c == '_') {
						currentTokenType = IN_COMMAND;
						break;
					}

					currentTokenType = IN_COMMAND;
					break;

				}

				break;
				
			case IN_VALUE:
				
				switch (c) {

				// currentTokenStart is not moved, so everything from the '=' to the end of the
				// line becomes one comment token.
				case '$':
					currentTokenType = Token.COMMENT_EOL;
					break;

				case '=':
					addToken(text, currentTokenStart, i - 1, IN_VALUE, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = IN_COMMAND;
					break;
					
				default: // Add the '=' token; the value starts here.
					addToken(text, currentTokenStart, i - 1, IN_VALUE, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = IN_COMMAND;
					break;
				}

				break;

			default: // Inside a command, keyword or value.

				switch (c) {

				case ' ':
				case '\t':
				case ',':
					addToken(text, currentTokenStart, i - 1, IN_COMMAND, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = STARTING_IN_FORMAT;
					break;

				case '=':
					addToken(text, currentTokenStart, i - 1, Token.VARIABLE, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = IN_VALUE;
					break;

				case '"':
					addToken(text, currentTokenStart, i - 1, IN_COMMAND, newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;
				 
				// currentTokenStart is not moved, so everything from the start of this word to the
				// end of the line becomes one comment token.
				case '$':
						currentTokenType = Token.COMMENT_EOL;
						break;
					
				default:

					if (RSyntaxUtilities.isLetterOrDigit(c) || c == '/' || c == '_') {
						break; // Still in an identifier or data type.
					}
				}

				break;
			}
		}

		// Deal with the (possibly there) last token.

		switch (currentTokenType) {

		// Empty line: only the null token.
		case Token.NULL:
			addNullToken();
			break;

		// No null token follows, so the line ends in string state and the next line starts
		// tokenizing inside the string.
		case Token.LITERAL_STRING_DOUBLE_QUOTE:
			addToken(text, currentTokenStart, end - 1, currentTokenType, newStartOffset + currentTokenStart);
			break;
		default:
			addToken(text, currentTokenStart, end - 1, currentTokenType, newStartOffset + currentTokenStart);
			// Assume all other tokens are one-line and just add a null token.
			addNullToken();
			break;

		}

		return firstToken;

	}


}
