package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AlignSequenceDialog;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Aligns two sequences of a sequence window, chosen in AlignSequenceDialog: their existing gaps
 * are removed, the second is aligned globally (Needleman-Wunsch, identity scores, linear gap
 * penalty) to the first, and gaps are then inserted so that aligned residues share a column.
 */
public class SEQEditAlignAction extends UndoableCACheAction {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(SEQEditAlignAction.class);

	/** Scores of the alignment. */
	static final int MATCH = 2;
	static final int MISMATCH = -1;
	static final int GAP = -2;

	private SequenceWindow m_parentWindow;

	/**
	 * @param parentWindow the window whose sequences are aligned
	 * @param labelKey the label for the menu item
	 * @param tooltipKey the tooltip
	 */
	public SEQEditAlignAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		super.setDisableWhenLocked(true);
	}

	/**
	 * Drops the reference to the window.
	 */
	public void destroy() {
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			ChemicalSample[] samples = m_parentWindow.getChemicalSamples();
			if (samples.length < 2) {
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
						ResourceManager.getResource("ALIGN_SEQ_NEEDS_TWO"), super.getLabel(), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			AlignSequenceDialog dialog = new AlignSequenceDialog(m_parentWindow);
			dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
			dialog.setVisible(true);
			if (dialog.wasCancelled()) {
				return;
			}
			samples = new ChemicalSample[] { dialog.getFirstSequence().getChemicalSample(),
					dialog.getSecondSequence().getChemicalSample() };
			ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
			List<SequenceInterface> sequences = new ArrayList<>();
			List<String> texts = new ArrayList<>();
			for (ChemicalSample cs : samples) {
				SequenceInterface seq = cs.fetchSequence();
				seq.removeGaps();
				sequences.add(seq);
				texts.add(seq.getSeqString());
			}
			List<String> aligned = alignToFirst(texts);
			for (int k = 0; k < sequences.size(); k++) {
				insertGaps(sequences.get(k), aligned.get(k));
			}
			for (ChemicalSample cs : samples) {
				cs.fireAllTablesDataChanged();
			}
			m_parentWindow.updateLayout();
			m_parentWindow.updateStatusLine();
			Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemicalSample.getPath());
			if (window != null) {
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
						new WorkspaceUndoableEdit(copyForUndo, super.getLabel(), window)));
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/** Inserts a gap wherever the aligned text has '-'. */
	private static void insertGaps(SequenceInterface seq, String aligned) {
		for (int j = 0; j < aligned.length(); j++) {
			if (aligned.charAt(j) == '-') {
				seq.insertGap(j);
			}
		}
	}

	/**
	 * Aligns every text to the first and merges the alignments (star alignment).
	 * @param texts the one-letter sequences, without gaps
	 * @return the aligned texts ('-' for gaps), all of the same length
	 */
	static List<String> alignToFirst(List<String> texts) {
		String ref = texts.get(0);
		int n = ref.length();
		// gapsBefore[k][i]: columns of sequence k placed before ref position i (i == n: after the end)
		List<int[]> gapsBefore = new ArrayList<>();
		List<List<StringBuilder>> blocks = new ArrayList<>();
		int[] master = new int[n + 1];
		for (int k = 1; k < texts.size(); k++) {
			String[] pair = align(ref, texts.get(k));
			int[] before = new int[n + 1];
			List<StringBuilder> block = new ArrayList<>();
			for (int i = 0; i <= n; i++) {
				block.add(new StringBuilder());
			}
			StringBuilder onRef = new StringBuilder();
			int i = 0;
			for (int c = 0; c < pair[0].length(); c++) {
				char r = pair[0].charAt(c);
				char s = pair[1].charAt(c);
				if (r == '-') {
					before[i]++;
					block.get(i).append(s);
				} else {
					onRef.append(s);
					i++;
				}
			}
			for (int p = 0; p <= n; p++) {
				master[p] = Math.max(master[p], before[p]);
			}
			gapsBefore.add(before);
			block.add(onRef);
			blocks.add(block);
		}
		List<String> result = new ArrayList<>();
		StringBuilder refOut = new StringBuilder();
		for (int p = 0; p <= n; p++) {
			for (int g = 0; g < master[p]; g++) {
				refOut.append('-');
			}
			if (p < n) {
				refOut.append(ref.charAt(p));
			}
		}
		result.add(refOut.toString());
		for (int k = 0; k < blocks.size(); k++) {
			List<StringBuilder> block = blocks.get(k);
			String onRef = block.get(n + 1).toString();
			StringBuilder out = new StringBuilder();
			for (int p = 0; p <= n; p++) {
				out.append(block.get(p));
				for (int g = gapsBefore.get(k)[p]; g < master[p]; g++) {
					out.append('-');
				}
				if (p < n) {
					out.append(onRef.charAt(p));
				}
			}
			result.add(out.toString());
		}
		return result;
	}

	/**
	 * Global alignment of two texts.
	 * @return the two aligned texts ('-' for gaps)
	 */
	static String[] align(String a, String b) {
		int n = a.length();
		int m = b.length();
		int[][] score = new int[n + 1][m + 1];
		for (int i = 1; i <= n; i++) {
			score[i][0] = i * GAP;
		}
		for (int j = 1; j <= m; j++) {
			score[0][j] = j * GAP;
		}
		for (int i = 1; i <= n; i++) {
			for (int j = 1; j <= m; j++) {
				int diag = score[i - 1][j - 1] + (Character.toUpperCase(a.charAt(i - 1)) == Character.toUpperCase(b.charAt(j - 1)) ? MATCH : MISMATCH);
				score[i][j] = Math.max(diag, Math.max(score[i - 1][j] + GAP, score[i][j - 1] + GAP));
			}
		}
		StringBuilder ra = new StringBuilder();
		StringBuilder rb = new StringBuilder();
		int i = n;
		int j = m;
		while (i > 0 || j > 0) {
			if (i > 0 && j > 0 && score[i][j] == score[i - 1][j - 1]
					+ (Character.toUpperCase(a.charAt(i - 1)) == Character.toUpperCase(b.charAt(j - 1)) ? MATCH : MISMATCH)) {
				ra.append(a.charAt(i - 1));
				rb.append(b.charAt(j - 1));
				i--;
				j--;
			} else if (i > 0 && score[i][j] == score[i - 1][j] + GAP) {
				ra.append(a.charAt(i - 1));
				rb.append('-');
				i--;
			} else {
				ra.append('-');
				rb.append(b.charAt(j - 1));
				j--;
			}
		}
		return new String[] { ra.reverse().toString(), rb.reverse().toString() };
	}
}
