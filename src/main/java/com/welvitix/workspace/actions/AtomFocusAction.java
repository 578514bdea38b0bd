/*
 * Selects atoms in the active 3D window from integer atom numbers found in the clipboard text.
 * actionPerformed first checks that a 3D child window is active and that the clipboard holds
 * non-blank text. It then pulls standalone integers out with extractMatches, clears the user
 * selection, and marks each in-range atom before fitting the view and listing the numbers found.
 * main runs extractMatches over sample log lines and prints what each one yields.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class AtomFocusAction extends CACheAction {
	private static final long serialVersionUID = 1L;

	public AtomFocusAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
		MDIChildWindow cw = frame.getActiveChildWindow();
		if (cw == null || !(cw instanceof Workspace3DChildWindow)) {
			JOptionPane.showMessageDialog(frame, "Cannot identify a sample to be processed", "Atom Focus",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		} 
		
		String data = null;
		try {
			// If reading fails, the handler reports the error and data stays null, so the "no
			// text" dialog below also appears.
			data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (HeadlessException | UnsupportedFlavorException | IOException ex) {
			new AWTExceptionHandler().handle(frame, ex, "Error when reading cliboard content");
		}
		if (data == null || data.trim().length() == 0) {
			JOptionPane.showMessageDialog(frame, "Clipboard does not contain any text", "Atom Focus",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		} 
		
		ArrayList<String> matches = extractMatches(data);
		if (matches.size() == 0) {
			JOptionPane.showMessageDialog(frame, "Did not identify any number in clipboard content", "Atom Focus",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Workspace3DChildWindow w3D = (Workspace3DChildWindow)cw;
		// Clearing first means the new selection replaces any earlier user selection instead of
		// adding to it.
		w3D.getChemicalSample().clearAllSelectionFlag(SelFlag.USELECT);

		Atoms atoms = w3D.getChemicalSample().getAtomsTable();

		DFlagProperty atomsDFlagProp = atoms.getDFlagProperty();

		for (String match : matches) {
			try {
				// Numbers are treated as 1-based and index as 0-based, so 1 maps to index 0, and
				// numbers of 0 or above atoms.size() are skipped without any message.
				int number = Integer.parseInt(match);
				int index = number - 1;

				if (index >= 0 && index < atoms.size()) {
					atomsDFlagProp.setSelectionFlag(index, SelFlag.USELECT);
					PartRef partRef = atoms.getPartRef(index);
					// Each marked atom's part reference is handed to the sample so it can update
					// bond selection as atoms are added.
					w3D.getChemicalSample().selectBondIfAtomsAreSelected(partRef);
				}
			} catch (NumberFormatException nfe) {
				// The pattern matches only digits, so only a run too long for an int can fail
				// here; it is reported on stderr and skipped.
				System.err.println("Failed to parse " + match);
			}
		}

		w3D.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);
		
		// The message lists every extracted number, including any that were out of range or failed
		// to parse.
		String identifiedMessage = "Identified:";
		for (String match : matches) {
			identifiedMessage += " " + match;
		}
		JOptionPane.showMessageDialog(frame, identifiedMessage, "Atom Focus",
				JOptionPane.INFORMATION_MESSAGE);		
	}

	/**
	 * Matches each maximal run of decimal digits; extractMatches then filters out runs that sit
	 * next to a period.
	 */
	private static final Pattern INT_PATTERN = Pattern.compile("(\\d+)");
	/**
	 * For "(9) (r=0.99) (11)", 0 is dropped because it precedes a period and 99 because it follows
	 * one, leaving 9 and 11. Letters do not block a match, so "O1466-H5899" yields 1466 and 5899.
	 */
	private static ArrayList<String> extractMatches(String data) {
		ArrayList<String> matches = new ArrayList<>();

		Matcher m = INT_PATTERN.matcher(data);
		while (m.find()) {
			// A run right after a period is a fractional part, such as 0990 in ".0990", and is
			// skipped.
			if (m.start() > 0 && data.charAt(m.start() - 1) == '.') {
				continue;
			}

			// A run followed by a period is an integer part, such as 23 in "23.5". Because m.end()
			// must come before the last character, a period that ends the text does not count:
			// "12." still yields 12.
			if (m.end() < data.length() - 1 && data.charAt(m.end()) == '.') {
				continue;
			}

			matches.add(m.group(1));
		}

		return matches;
	}

	public static void main(String[] argv) {
		// The sample lines mix spaces, newlines, decimals and digits glued to element letters;
		// results go to standard output.
		final String[] TESTS = {
				"(9) (r=0.99) (11)",
				"N9        C11        C13      H4455",
				"\n120 124\n23.5 22",
				"curr.cycle - curr.-3  RMS .0990  max .5380  O1466-H5899  (curr. 2.2424, old 2.7804)",
				"Cartesian derivatives: RMS 17.176519  mean 9.530460  max 209.857122 (N4056 y coord)",
				"No cycle    4. ||Grad||      3167.289  Heat   -33966.7111  |Grad|max       224.557 (C4055 bond length)",
		};

		for (String test : TESTS) {
			final ArrayList<String> matches = extractMatches(test);

			if (matches.size() > 0) {
				String identifiedMessage = test + " -> identified:";
				for (String match : matches) {
					identifiedMessage += " " + match;
				}
				System.out.println(identifiedMessage);
			} else {
				String identifiedMessage = test + " -> nothing found";
				System.out.println(identifiedMessage);
			}
		}
	}

}
