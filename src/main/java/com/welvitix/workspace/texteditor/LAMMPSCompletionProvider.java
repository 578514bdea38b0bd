package com.welvitix.workspace.texteditor;

import java.util.ArrayList;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * This provider will auto-suggest LAMMPS commands.
 */
public class LAMMPSCompletionProvider extends DefaultCompletionProvider {

	public LAMMPSCompletionProvider() {
		// Add completions for all LAMMPS keywords.
		ArrayList<Completion> completions = new ArrayList<Completion>();
		for(String keyword: LAMMPSLanguage.getKeywords()) {
			BasicCompletion completion = new BasicCompletion(this, keyword, null/*type*/, LAMMPSLanguage.getDescription(keyword) );
			completions.add(completion);
		}
		addCompletions(completions);
		
		// Show auto-completions as you type.
		setAutoActivationRules(true, "_");
	}

	/**
	 * Auto-activates only while the caret is on the first word of a line,
	 * where a command is expected.
	 */
	@Override
	public boolean isAutoActivateOkay(JTextComponent tc) {
		if (! isCommand(tc))
		      return false;
		return super.isAutoActivateOkay(tc);
	}
	
	/**
	 * Returns true when the caret is at the line start, or when the text from the line start
	 * through one character past the caret, once trimmed, is a single non-empty word, e.g.
	 * "pair_st" but not "pair_style lj".
	 */
	private boolean isCommand(JTextComponent comp) {
	      Document doc = comp.getDocument();

	      int dot = comp.getCaretPosition();
	      Element root = doc.getDefaultRootElement();
	      int index = root.getElementIndex(dot);
	      Element elem = root.getElement(index);
	      int start = elem.getStartOffset();
	      String text = null;
	      text = comp.getText();
	      
	      if( start == dot )
	    	  return true;
	      
	      // Math.min keeps dot + 1 inside the text when the caret is at the very end.
	      text = text.substring(start, Math.min(dot + 1, text.length())).trim();
	      String[] words = text.split("\\s+");
	      // A blank line trims to "", which splits into one empty word and fails this check.
	      if( words.length == 1 && words[0].length() > 0)
	    	  return true;
	      return false;
	 }

}
