package com.welvitix.workspace.texteditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.VariableCompletion;

/**
 * Provides the text editor with code completion capabilities for ADF.
 * 
 */
public class ADFCompletionProvider extends DefaultCompletionProvider {

	private List<Completion> keywordCompletions;
	private Map<String, List<Completion>> subkeyCompletions;

	/**
	 * Constructor.
	 */
	public ADFCompletionProvider() {
		keywordCompletions = new ArrayList<Completion>();
		subkeyCompletions = new HashMap<String, List<Completion>>();

		// create list of keyword completions and a map of the corresponding
		// sub-keyword completions
		for (String keyword : ADFLanguage.getKeywords()) {
			VariableCompletion keywordCompletion = new VariableCompletion(this,
					keyword, keyword);
			keywordCompletions.add(keywordCompletion);
			List<Completion> completions = new ArrayList<Completion>();
			String[] subkeys = ADFLanguage.getSubkeys(keyword);
			// Keywords without sub-keywords, such as COMMENT, get no map entry, so the lookup in
			// getCompletionsImpl can return null.
			if (subkeys != null) {
				for (String subkey : subkeys) {
					VariableCompletion subkeyCompletion = new VariableCompletion(
							this, subkey, keyword + " group");
					completions.add(subkeyCompletion);
				}
				subkeyCompletions.put(keyword, completions);
			}
		}

		// Typing letters opens the popup automatically; no extra trigger characters are added.
		setAutoActivationRules(true, "");

		setListCellRenderer(new CompletionCellRenderer());
	}

	@Override
	/**
	 * Converts already entered text to upper case.
	 * 
	 * @param comp
	 *            the text component.
	 * @return the text to upper case.
	 */
	public String getAlreadyEnteredText(JTextComponent comp) {
		String text = super.getAlreadyEnteredText(comp);
		// Input is upper-cased before prefix matching, so typing "sc" matches the keyword "SCF".
		return text.toUpperCase();
	}

	@Override
	protected List getCompletionsImpl(JTextComponent comp) {
		String text = getAlreadyEnteredText(comp);
		List<Completion> result = new ArrayList<Completion>();
		// A line counts as a command only if it starts with a space followed by '$' and holds one
		// word up to the caret.
		if (isCommand(comp)) { // if current cursor is at line containing a
								// keyword
			for (Completion completion : keywordCompletions) {
				// An empty prefix matches every entry, because startsWith("") is always true.
				if (completion.getInputText().startsWith(text))
					result.add(completion);
			}
		} else { // current cursor is below a keyword
			// Sub-keyword completions come only from the nearest keyword before the caret. Nothing
			// is offered once that block has been closed by END.
			String keyword = getLastKeyword(comp);
			if (keyword != null) {
				List<Completion> subkeys = subkeyCompletions.get(keyword);
				if (subkeys != null) {
					for (Completion completion : subkeys) {
						if (completion.getInputText().startsWith(text))
							result.add(completion);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Determines if the current cursor is at a command line.
	 * 
	 * @param comp
	 *            the text component.
	 * @return true if current cursor on a line containing a sole keyword,
	 *         otherwise false.
	 */
	private boolean isCommand(JTextComponent comp) {
		Document doc = comp.getDocument();
		int caretPosition = comp.getCaretPosition();
		Element root = doc.getDefaultRootElement();
		int index = root.getElementIndex(caretPosition);
		Element elem = root.getElement(index);
		int startOfLine = elem.getStartOffset();
		String text = comp.getText(); // text of whole document
		// Requiring the caret past startOfLine + 1 keeps both charAt reads before the caret. For a
		// line starting at offset 10, the caret must be at 12 or later.
		if (caretPosition > startOfLine + 1 && text.charAt(startOfLine) == ' '
				&& text.charAt(startOfLine + 1) == '$') {
			String line = text.substring(startOfLine, caretPosition);
			String[] words = line.trim().split("\\s+"); // array containing the
														// individual words of
														// the line
			if (words.length == 1 && words[0].length() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Returns the keyword last entered prior to the current caret position.
	 * 
	 * @param comp
	 *            the text component.
	 * @return the last preceding keyword, or null if not applicable.
	 */
	private String getLastKeyword(JTextComponent comp) {
		int caretPosition = comp.getCaretPosition();
		// The text is cut at the caret, so words typed after the caret never affect the result.
		String text = comp.getText().substring(0, caretPosition); // get the
																	// text up
																	// to the
																	// caret
																	// position
		String[] words = text.trim().split("\\s+"); // array containing the
													// individual words prior to
													// caret position
		for (int i = words.length - 1; i >= 0; i--) { // work backwards from end
														// of array
			String word = words[i];
			if (word != null) {
				// Matching ignores case because both END and the keyword list are compared in
				// upper case.
				word = word.toUpperCase();
				if (word.equals("END")) // if terminating keyword found then
										// return null
					return null;
				for (String keyword : ADFLanguage.getKeywords()) {
					if (word.equals(keyword))
						return word;
				}
			}
		}
		return null;
	}
}
