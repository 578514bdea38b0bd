package com.welvitix.workspace.sequence.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;

import org.junit.Test;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceResidueColorsUndoableEdit;
import com.welvitix.workspace.dialog.AlignSequenceDialog;
import com.welvitix.workspace.dialog.SelectConserved;
import com.welvitix.workspace.dialog.SuperimposeSequenceDialog;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.window.ChemSampSharedContainer;

/**
 * The alignment of sequences: gaps go where residues are missing, and all aligned sequences
 * have the length of the alignment.
 */
public class SEQEditAlignActionTest {

	@Test
	public void pairwiseGapWhereAResidueIsMissing() {
		String[] pair = SEQEditAlignAction.align("ACDEFG", "ACEFG");
		assertEquals("ACDEFG", pair[0]);
		assertEquals("AC-EFG", pair[1]);
	}

	@Test
	public void sequencesAreMergedAroundTheFirst() {
		List<String> aligned = SEQEditAlignAction.alignToFirst(Arrays.asList("ACDEFG", "ACEFG", "ACDXEFG"));
		assertEquals(3, aligned.size());
		int length = aligned.get(0).length();
		for (String s : aligned) {
			assertEquals(length, s.length());
		}
		assertEquals("ACD-EFG", aligned.get(0));
		assertEquals("AC--EFG", aligned.get(1));
		assertEquals("ACDXEFG", aligned.get(2));
	}

	/** A sample of the residues, joined as the sequence window's Insert Residues joins them. */
	private static String sample(File dir, String name, String... codes) {
		String repository = new File("install/Repository.zip").getAbsolutePath();
		double[] backbone = { Math.toRadians(-60), Math.toRadians(-45), Math.PI };
		ChemicalSample cs = new ChemicalSample();
		for (int i = 0; i < codes.length; i++) {
			SequenceInterface.insertResidue2Groups(MoleculeIO.readFragment(repository, "Repository/"
					+ ResiduesDB.getResidueBy3Code(codes[i]).getRepositoryFileName()), cs, i, backbone, Residue.ResidueType.AMINO_ACID);
			cs.refreshSequenceInterface();
		}
		String path = new File(dir, name + ".csf").getAbsolutePath();
		MoleculeIO.write(cs, path);
		return path;
	}

	@Test(timeout = 240000)
	public void alignOnThreeSequencesAsksForTwoAndAlignsThose() throws Exception {
		StartedWorkspace.get();
		File dir = Files.createTempDirectory("align").toFile();
		String[] paths = { sample(dir, "seqA", "ALA", "CYS", "ASP", "GLU", "PHE", "GLY"),
				sample(dir, "seqB", "ALA", "CYS", "GLU", "PHE", "GLY"),
				sample(dir, "seqC", "ALA", "CYS", "ASP", "TRP", "GLU", "PHE", "GLY") };
		for (String path : paths) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					Workspace.getInstance().openChemicalSampleInThread(path);
					Workspace.getInstance().openSequence(Workspace.getInstance().getOpenChemicalSampleDocument(path),
							SequenceWindow.SequenceType.PROTEIN);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
		SequenceWindow window = SequenceWindow.getInstance();
		// Cancel changes nothing
		align(window, "seqA", "seqC", "Cancel");
		assertEquals("ACDEFG ACEFG ACDWEFG", sequences(window));
		// seqA and seqB aligned, seqC unchanged
		align(window, "seqA", "seqB", "OK");
		assertEquals("ACDEFG AC-EFG ACDWEFG", sequences(window));
	}

	/**
	 * Superimpose Sequences onto a target other than the window's active sample, then
	 * Undo, gives the target back as it was (not a copy of the active sample).
	 */
	@Test(timeout = 240000)
	public void undoOfSuperimposeRestoresTheTarget() throws Exception {
		StartedWorkspace.get();
		File dir = Files.createTempDirectory("superimpose").toFile();
		String[] paths = { sample(dir, "supA", "ALA", "CYS", "ASP"), sample(dir, "supB", "GLY", "SER", "GLY", "SER") };
		for (String path : paths) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					Workspace.getInstance().openChemicalSampleInThread(path);
					Workspace.getInstance().openSequence(Workspace.getInstance().getOpenChemicalSampleDocument(path),
							SequenceWindow.SequenceType.PROTEIN);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
		SequenceWindow window = SequenceWindow.getInstance();
		// the target is the one of the two that is not the window's active sample
		int t = Workspace.getInstance().getOpenChemicalSampleDocument(paths[0]).getChemicalSample() == window.getChemicalSample() ? 1 : 0;
		ChemicalSampleDocument target = Workspace.getInstance().getOpenChemicalSampleDocument(paths[t]);
		ChemSampSharedContainer probe = Workspace.getInstance().getOpenChemicalSampleDocument(paths[1 - t]).getChemSampSharedContainer();
		String before = target.getChemicalSample().fetchSequence().getSeqString();
		SEQEditSuperimposeSequencesAction action = new SEQEditSuperimposeSequencesAction(window, "EDIT_SUPERIMPOSE_SEQ", "EDIT_SUPERIMPOSE_SEQ_TOOLTIP");
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "superimpose")));
		chooseTwo(SuperimposeSequenceDialog.class, probe, target.getChemSampSharedContainer(), "OK");
		// the superposition ends on the event thread after the dialog closes
		SwingUtilities.invokeAndWait(() -> {
		});
		SwingUtilities.invokeAndWait(() -> Workspace.getInstance().getUndoManager().undo());
		assertEquals(before, target.getChemicalSample().fetchSequence().getSeqString());
		// the window is left with the samples it had
		SwingUtilities.invokeAndWait(() -> {
			window.removeSample(target.getChemSampSharedContainer());
			window.removeSample(probe);
		});
	}

	/**
	 * Select Conserved Residues with a target chosen, then Undo, gives the target back its
	 * selection from before.
	 */
	@Test(timeout = 240000)
	public void undoOfSelectConservedRestoresTheSelection() throws Exception {
		StartedWorkspace.get();
		File dir = Files.createTempDirectory("conserved").toFile();
		String[] paths = { sample(dir, "conA", "ALA", "CYS", "ASP"), sample(dir, "conB", "ALA", "GLY", "ASP") };
		openInSequenceWindow(paths);
		SequenceWindow window = SequenceWindow.getInstance();
		ChemicalSampleDocument target = Workspace.getInstance().getOpenChemicalSampleDocument(paths[1]);
		ChemSampSharedContainer master = Workspace.getInstance().getOpenChemicalSampleDocument(paths[0]).getChemSampSharedContainer();
		try {
			SwingUtilities.invokeAndWait(() -> target.getChemicalSample().emptySelection());
			SEQEditSelectConservedAction action = new SEQEditSelectConservedAction(window, "EDIT_SELECT_CONSERVED_SEQ", "EDIT_SELECT_CONSERVED_SEQ_TOOLTIP");
			SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "conserved")));
			chooseTwo(SelectConserved.class, master, target.getChemSampSharedContainer(), "OK");
			SwingUtilities.invokeAndWait(() -> {
			});
			assertEquals(true, target.getChemicalSample().getSelectedAtomCount() > 0);
			SwingUtilities.invokeAndWait(() -> Workspace.getInstance().getUndoManager().undo());
			assertEquals(0, target.getChemicalSample().getSelectedAtomCount());
		} finally {
			// the window is left with the samples it had
			SwingUtilities.invokeAndWait(() -> {
				window.removeSample(target.getChemSampSharedContainer());
				window.removeSample(master);
			});
		}
	}

	/**
	 * Residue colours changed from a window size of 5 to 9, then Undo and Redo, give the
	 * sequence window the window size 9 again.
	 */
	@Test(timeout = 240000)
	public void redoOfResidueColorsRestoresTheWindowSize() throws Exception {
		StartedWorkspace.get();
		File dir = Files.createTempDirectory("colours").toFile();
		String[] paths = { sample(dir, "colA", "ALA", "CYS", "ASP") };
		openInSequenceWindow(paths);
		SequenceWindow window = SequenceWindow.getInstance();
		try {
			SwingUtilities.invokeAndWait(() -> {
				window.setResidueColorScheme(0, 0, -1, 5);
				// what View > Residue Colors does on OK with the window size 9
				window.setResidueColorScheme(0, 0, -1, 9);
				Workspace.getInstance().getUndoManager().undoableEditHappened(new UndoableEditEvent(window,
						new WorkspaceResidueColorsUndoableEdit(0, 0, -1, 5, "Residue Colors", window)));
				Workspace.getInstance().getUndoManager().undo();
			});
			assertEquals(5, window.getSeqWindow());
			SwingUtilities.invokeAndWait(() -> Workspace.getInstance().getUndoManager().redo());
			assertEquals(9, window.getSeqWindow());
		} finally {
			SwingUtilities.invokeAndWait(() -> window.removeSample(Workspace.getInstance().getOpenChemicalSampleDocument(paths[0]).getChemSampSharedContainer()));
		}
	}

	/** A column past the end of the sequences shown still has a class for the grid to ask. */
	@Test(timeout = 240000)
	public void columnPastTheSequenceHasAClass() throws Exception {
		StartedWorkspace.get();
		String[] paths = { sample(Files.createTempDirectory("columns").toFile(), "colB", "ALA", "GLY") };
		openInSequenceWindow(paths);
		SequenceWindow window = SequenceWindow.getInstance();
		try {
			SwingUtilities.invokeAndWait(() -> assertEquals(Object.class, window.getDataModel().getColumnClass(20)));
		} finally {
			SwingUtilities.invokeAndWait(() -> window.removeSample(Workspace.getInstance().getOpenChemicalSampleDocument(paths[0]).getChemSampSharedContainer()));
		}
	}

	/** Opens the samples and shows each in the sequence window, as Action > Protein > Sequence does. */
	private static void openInSequenceWindow(String[] paths) throws Exception {
		for (String path : paths) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					Workspace.getInstance().openChemicalSampleInThread(path);
					Workspace.getInstance().openSequence(Workspace.getInstance().getOpenChemicalSampleDocument(path),
							SequenceWindow.SequenceType.PROTEIN);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}

	private static String sequences(SequenceWindow window) {
		StringBuilder sb = new StringBuilder();
		for (ChemicalSample cs : window.getChemicalSamples()) {
			sb.append(sb.length() > 0 ? " " : "").append(cs.fetchSequence().getSeqString());
		}
		return sb.toString();
	}

	/** Edit > Align Sequences: the two sequences chosen in the dialog, then the button pressed. */
	private static void align(SequenceWindow window, String first, String second, String button) throws Exception {
		SEQEditAlignAction action = new SEQEditAlignAction(window, "EDIT_ALIGN_SEQ", "EDIT_ALIGN_SEQ_TOOLTIP");
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "align")));
		chooseTwo(AlignSequenceDialog.class, first, second, button);
		// the alignment ends on the event thread after the dialog closes
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * Waits for the showing dialog of the class, selects the two values (or the entries of these
	 * names) in its two lists, then presses the button.
	 */
	private static void chooseTwo(Class<? extends JDialog> type, Object first, Object second, String button) throws Exception {
		JDialog dialog = null;
		for (int i = 0; i < 50 && dialog == null; i++) {
			Thread.sleep(200);
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
		}
		assertNotNull("no dialog asked for the two sequences", dialog);
		JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			List<JList<?>> lists = new ArrayList<>();
			collect(shown.getContentPane(), lists, null);
			select(lists.get(0), first);
			select(lists.get(1), second);
			collect(shown.getContentPane(), null, button);
		});
	}

	private static void select(JList<?> list, Object value) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			Object entry = list.getModel().getElementAt(i);
			if (entry.equals(value) || entry.toString().equals(value)) {
				list.setSelectedIndex(i);
			}
		}
	}

	/** Collects the lists, or clicks the button of the text. */
	private static void collect(Container c, List<JList<?>> lists, String button) {
		for (Component child : c.getComponents()) {
			if (child instanceof JList && lists != null) {
				lists.add((JList<?>) child);
			} else if (child instanceof JButton && ((JButton) child).getText().equals(button)) {
				((JButton) child).doClick();
			} else if (child instanceof Container) {
				collect((Container) child, lists, button);
			}
		}
	}
}
