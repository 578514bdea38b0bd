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
 * Provides the text editor with code completion capabilities for GAMESS.
 * 
 */
public class GAMESSCompletionProvider extends DefaultCompletionProvider {

	private List<Completion> commandCompletions;
	private Map<String, List<Completion>> keywordCompletions;

	/**
	 * Constructor.
	 */
	public GAMESSCompletionProvider() {
		commandCompletions = new ArrayList<Completion>();
		keywordCompletions = new HashMap<String, List<Completion>>();

		// create list of command completions and a map of the corresponding
		// keyword completions
		for (String[] command : GAMESSLanguage.getCommands()) {
			// command[0] is the inserted text and the lookup key for descriptions and keywords.
			// command[1] is the type text shown in the popup.
			VariableCompletion commandCompletion = new VariableCompletion(this,
					command[0], command[1]);
			commandCompletion.setShortDescription(GAMESSLanguage
					.getCommandDescription(command[0]));
			commandCompletions.add(commandCompletion);
			List<Completion> completions = new ArrayList<Completion>();
			// Commands without keywords get no map entry, so the lookup in getCompletionsImpl can
			// return null.
			String[] keywords = GAMESSLanguage.getKeywords(command[0]);
			if (keywords != null) {
				for (String keyword : keywords) {
					VariableCompletion keywordCompletion = new VariableCompletion(
							this, keyword, command[0] + " group");
					completions.add(keywordCompletion);
				}
				keywordCompletions.put(command[0], completions);
			}
		}

		// Besides letters, typing '$' opens the popup.
		setAutoActivationRules(true, "$");

		setListCellRenderer(new CompletionCellRenderer());
	}

	@Override
	/**
	 * Determines if a character is a valid character for the beginning of a command.
	 * 
	 * @param ch the character.
	 * @return true if the character is a valid start to a command, otherwise false.
	 */
	protected boolean isValidChar(char ch) {
		// Treating '$' as part of the word keeps it in the entered text, e.g. "$CON". Without it,
		// the text would stop after the '$'.
		return Character.isLetterOrDigit(ch) || ch == '$';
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
		// Input is upper-cased before prefix matching against the command and keyword lists.
		return text.toUpperCase();
	}

	@Override
	protected List getCompletionsImpl(JTextComponent comp) {
		String text = getAlreadyEnteredText(comp);
		List<Completion> result = new ArrayList<Completion>();
		if (isCommand(comp)) { // if current cursor is at line containing a
								// command
			for (Completion completion : commandCompletions) {
				// An empty prefix matches every command, because startsWith("") is always true.
				if (completion.getInputText().startsWith(text))
					result.add(completion);
			}
		} else { // current cursor is below a command
			String command = getLastCommand(comp);
			if (command != null) {
				List<Completion> keywords = keywordCompletions.get(command);
				if (keywords != null) {
					for (Completion completion : keywords) {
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
	 * @return true if current cursor on a line containing a sole command, otherwise false.
	 */
	private boolean isCommand(JTextComponent comp) {
		Document doc = comp.getDocument();
		int caretPosition = comp.getCaretPosition();
		Element root = doc.getDefaultRootElement();
		int index = root.getElementIndex(caretPosition);
		Element elem = root.getElement(index);
		int startOfLine = elem.getStartOffset();
		String text = comp.getText(); // text of whole document
		// The caret must be past startOfLine + 1, so both charAt reads fall before the caret. The
		// line must start with a space and then '$'.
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
	 * Returns the command last entered prior to the current caret position.
	 * 
	 * @param comp
	 *            the text component.
	 * @return the last preceding command, or null if not applicable.
	 */
	private String getLastCommand(JTextComponent comp) {
		int caretPosition = comp.getCaretPosition();
		// The text is cut at the caret, so words after the caret never affect the result.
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
				word = word.toUpperCase();
				// $END closes the group, so no keyword completions are offered after it.
				if (word.equals("$END")) // if terminating command found then
											// return null
					return null;
				for (String[] command : GAMESSLanguage.getCommands()) {
					// The word was upper-cased above, so this match ignores the case the user
					// typed.
					if (word.equals(command[0]))
						return word;
				}
			}
		}
		return null;
	}
}
