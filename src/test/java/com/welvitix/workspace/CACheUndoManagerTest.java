package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;

import org.junit.Test;

/**
 * The workspace undo history: recording, undo/redo with listeners, switching undo off, dropping
 * dead edits, and the deep copy kept for undo.
 */
public class CACheUndoManagerTest {

	/** An edit that counts its undo/redo and can be made dead. */
	private static class CountingEdit extends CACheUndoableEdit {
		private static final long serialVersionUID = 1L;
		int undone;
		int redone;
		boolean died;
		boolean alive = true;

		CountingEdit(String name) {
			super(name);
		}

		@Override
		public void undo() {
			undone++;
		}

		@Override
		public void redo() {
			redone++;
		}

		@Override
		public boolean canUndo() {
			return alive;
		}

		@Override
		public boolean canRedo() {
			return alive;
		}

		@Override
		public void die() {
			died = true;
			super.die();
		}
	}

	@Test
	public void undoRedoAndListeners() {
		CACheUndoManager um = new CACheUndoManager();
		List<UndoableEditEvent> events = new ArrayList<>();
		um.addUndoableEditListener(events::add);
		CountingEdit edit = new CountingEdit("Move");
		um.undoableEditHappened(new UndoableEditEvent(this, edit));
		assertTrue(um.canUndo());
		assertEquals(1, events.size());
		um.undo();
		assertEquals(1, edit.undone);
		assertTrue(um.canRedo());
		um.redo();
		assertEquals(1, edit.redone);
		assertEquals(3, events.size());
	}

	@Test
	public void disabledManagerDropsEdits() {
		CACheUndoManager um = new CACheUndoManager();
		um.setEnabled(false);
		CountingEdit edit = new CountingEdit("Big");
		um.undoableEditHappened(new UndoableEditEvent(this, edit));
		assertFalse(um.canUndo());
		assertTrue("the dropped edit frees its copy", edit.died);
	}

	@Test
	public void limitAndDeadEdits() {
		CACheUndoManager um = new CACheUndoManager();
		um.setLimit(2);
		CountingEdit first = new CountingEdit("1");
		CountingEdit second = new CountingEdit("2");
		CountingEdit third = new CountingEdit("3");
		um.undoableEditHappened(new UndoableEditEvent(this, first));
		um.undoableEditHappened(new UndoableEditEvent(this, second));
		um.undoableEditHappened(new UndoableEditEvent(this, third));
		assertTrue("the oldest edit falls off the limit", first.died);
		third.alive = false;
		um.discardDeadEdits();
		assertTrue(third.died);
		assertTrue(um.canUndo());
		um.undo();
		assertEquals(1, second.undone);
		assertFalse(um.canUndo());
	}

	@Test
	public void copyAllIsDeep() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		atoms.addAtom(8, new double[] { 1.2, 0, 0 }, null, 0, null);
		ChemicalSample copy = CACheUndoManager.copyAll(cs);
		assertNotSame(cs, copy);
		atoms.setAtomXYZ(atoms.getPartRef(1), new double[] { 5, 5, 5 });
		Atoms copied = copy.getAtomsTable();
		assertEquals(2, copied.size());
		assertEquals(1.2, copied.getAtomXYZ(copied.getPartRef(1))[0], 1e-9);
	}
}
