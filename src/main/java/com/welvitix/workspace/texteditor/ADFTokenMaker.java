package com.welvitix.workspace.texteditor;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

/**
 * A TokenMaker for ADF.
 */
public class ADFTokenMaker extends AbstractTokenMaker {

	/**
	 * These hold the scanner state between characters of one getTokenList call.
	 */
	private int currentTokenStart;
	private int currentTokenType;
    
    /**
	 * Add a token. Set the token's type based on "wordsToHighlight".
	 * 
	 * @param segment
	 *            the array text we're interested in (<code>array</code>
	 *            <code>.offset+start</code> to
	 *            <code>array.offset+start+count</code>).
	 * @param start
	 *            The start offset of the token.
	 * @param end
	 *            The end offset of the token.
	 * @param tokenType
	 *            The kind of the token.
	 * @param startOffset
	 *            Where the token occurs.
	 */
    @Override
	public void addToken(Segment segment, int start, int end, int tokenType,
			int startOffset) {
		// See if it's one of the highlighted words
		if (tokenType == Token.IDENTIFIER) {
			// wordsToHighlight returns -1 for unknown words. Only IDENTIFIER tokens are looked up,
			// so VARIABLE tokens are never recoloured.
			int value = wordsToHighlight.get(segment, start, end);
			if (value != -1)
				tokenType = value;
		}

		super.addToken(segment, start, end, tokenType, startOffset);
	}
    
    public TokenMap getWordsToHighlight() {
        // Keywords and END are registered in upper and lower case only, so mixed case such as
        // "Atoms" stays plain.
        TokenMap tokenMap = new TokenMap();   
        for (String keyword : ADFLanguage.getKeywords()) {
            tokenMap.put(keyword, Token.RESERVED_WORD); 
            tokenMap.put(keyword.toLowerCase(), Token.RESERVED_WORD);  
            String[] subkeys = ADFLanguage.getSubkeys(keyword);
            if (subkeys != null)
               for (String subkey : subkeys) {               
                  // Sub-keywords are matched only in their listed case. Names shared by several
                  // groups, such as Iterations, are simply written again with the same type.
                  tokenMap.put(subkey, Token.FUNCTION);            
               }
        }
        tokenMap.put("END", Token.RESERVED_WORD);
        tokenMap.put("end", Token.RESERVED_WORD);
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
    
    public String[] getLineCommentStartAndEnd() {
        // '!' opens a line comment that has no closing marker.
        return new String[] { "!", null };
    }
    
    @Override
	public Token getTokenList(Segment text, int startTokenType, int startOffset) {

		resetTokenList();

		char[] array = text.array;
		int offset = text.offset;
		int count = text.count;
		int end = offset + count;
		// The document offset equals newStartOffset plus the array index. With startOffset 100 and
		// offset 40 it is 60, so index 45 maps to 105.
		int newStartOffset = startOffset - offset;

		currentTokenStart = offset;
		currentTokenType = startTokenType;

		for (int i = offset; i < end; i++) {

			char c = array[i];

			switch (currentTokenType) {

			case Token.NULL:

				// Once in the NULL state, ':' also starts a comment, while the other states handle
				// ':' as ordinary text.
				currentTokenStart = i; // Starting a new token here.

				switch (c) {

				case ' ':
				case '\t':
					currentTokenType = Token.WHITESPACE;
					break;

				case '!':
				case ':':
					currentTokenType = Token.COMMENT_EOL;
					break;

				case '"':
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;

				// Both branches produce IDENTIFIER, so digits and punctuation also begin an
				// identifier.
				default:
					if (RSyntaxUtilities.isLetter(c)) {
						currentTokenType = Token.IDENTIFIER;
						break;
					}
					currentTokenType = Token.IDENTIFIER;
					break;

				} // End of switch (c).

				break;

			case Token.WHITESPACE:

				switch (c) {

				case ' ':
				case '\t':
					break; // Still whitespace.

				case '"':
					// The end index passed to addToken is inclusive, hence i - 1.
					addToken(text, currentTokenStart, i - 1,
							Token.WHITESPACE, newStartOffset
									+ currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;

				case '!':
					addToken(text, currentTokenStart, i - 1,
							Token.WHITESPACE, newStartOffset
									+ currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.COMMENT_EOL;
					break;

				default: // Add the whitespace token and start anew.

					addToken(text, currentTokenStart, i - 1, Token.WHITESPACE,
							newStartOffset + currentTokenStart);
					currentTokenStart = i;

					if (RSyntaxUtilities.isLetter(c) || c == '/' || c == '_') {
						currentTokenType = Token.IDENTIFIER;
						break;
					}

					currentTokenType = Token.IDENTIFIER;
					break;

				} // End of switch (c).

				break;

			case Token.COMMENT_EOL:
				// the comment runs to the end of the line
				i = end - 1;
				addToken(text, currentTokenStart, i, currentTokenType,
						newStartOffset + currentTokenStart);
				currentTokenType = Token.NULL;
				break;

			case Token.LITERAL_STRING_DOUBLE_QUOTE:

				// The opening quote was consumed on an earlier pass, so this matches only the
				// closing quote.
				if (c == '"') {
					addToken(text, currentTokenStart, i,
							Token.LITERAL_STRING_DOUBLE_QUOTE, newStartOffset
									+ currentTokenStart);
					currentTokenType = Token.NULL;
				}

				break;

			// This state is reached only after an '=' inside an identifier. The operator token is
			// that single '='.
			case Token.OPERATOR:

				switch (c) {

				case '$':
					// currentTokenStart is left unchanged, so the preceding text is folded into
					// the comment.
					currentTokenType = Token.COMMENT_EOL;
					break;

				case '=':
					addToken(text, currentTokenStart, i - 1, Token.OPERATOR,
							newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.IDENTIFIER;
					break;

				default:
					addToken(text, currentTokenStart, i - 1, Token.OPERATOR,
							newStartOffset + currentTokenStart);
					currentTokenStart = i;
					if (c == '"') {
						currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
						break;
					}
					if (c == ' ' || c == '\t') {
						currentTokenType = Token.WHITESPACE;
						break;
					}
					if (RSyntaxUtilities.isLetter(c) || c == '/' || c == '_') {
						currentTokenType = Token.IDENTIFIER;
						break;
					}
					currentTokenType = Token.IDENTIFIER;
					break;

				} // End of switch (c).

				break;

			// Unknown states fall through and are scanned as identifiers.
			default: // Should never happen

			case Token.IDENTIFIER:

				switch (c) {

				case '=':
					// the word before "=" is a variable name
					addToken(text, currentTokenStart, i - 1, Token.VARIABLE,
							newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.OPERATOR;
					break;

				case '"':
					addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER,
							newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.LITERAL_STRING_DOUBLE_QUOTE;
					break;

				case '$':
					// currentTokenStart is left unchanged, so for "abc$x" the whole text becomes
					// one comment token.
					currentTokenType = Token.COMMENT_EOL;
					break;

				case ' ':
				case '\t':
				case ',':
					addToken(text, currentTokenStart, i - 1, Token.IDENTIFIER,
							newStartOffset + currentTokenStart);
					currentTokenStart = i;
					currentTokenType = Token.WHITESPACE;
					break;

				default:
					// any other character continues the current token
					break;

				} // End of switch (c).

				break;

			} // End of switch (currentTokenType).

		} // End of for (int i=offset; i<end; i++).

		switch (currentTokenType) {

		// Remember what token type to begin the next line with.
		case Token.LITERAL_STRING_DOUBLE_QUOTE:
			addToken(text, currentTokenStart, end - 1, currentTokenType,
					newStartOffset + currentTokenStart);
			break;

		case Token.NULL:
			addNullToken();
			break;

		// All other token types don't continue to the next line...
		default:
			// The pending token is flushed, and the null token marks that nothing carries over to
			// the next line.
			addToken(text, currentTokenStart, end - 1, currentTokenType,
					newStartOffset + currentTokenStart);
			addNullToken();
			break;

		}

		// Return the first token in our linked list.
		return firstToken;
				
	}
    
}
