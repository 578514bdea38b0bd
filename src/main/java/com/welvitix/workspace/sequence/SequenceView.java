/*
 * Presents a sequence document through a SequenceWindow and hands sample removal over to that
 * window.
 */
package com.welvitix.workspace.sequence;

import com.commonplatform.framework.mdi.View;
import com.welvitix.window.ChemSampSharedContainer;

import javax.sound.midi.Sequence;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequenceView extends View {

	private static Logger m_log = LogManager.getLogger(Sequence.class);

	/**
	 * The page count starts at one, and nothing shown here changes it.
	 */
	protected int m_pageCount = 1;
	
	/**
	 * Constructor.
	 * 
	 * @param document
	 *            document associated with this view.
	 */
	public SequenceView(SequenceDocument document) {
		super(document);
	}

	/** @return the sequence window associated with this view */
	@Override
	public SequenceWindow getWindow() {
		// This casts the inherited window field, so the view must be attached to a SequenceWindow
		// or the call throws ClassCastException.
		return (SequenceWindow) m_Window;
	}

	@Override
	public void initialize() {
	}
	
	public void update() {
	
	}

	public void removeSample(ChemSampSharedContainer chemSampSharedContainer) {
		this.getWindow().removeSample(chemSampSharedContainer);
	}

	public void removeActiveChemicalSample() {
		// Removes whatever container the window currently reports as its own, using the same
		// window call as removeSample.
		ChemSampSharedContainer chemSampSharedContainer = this.getWindow().getChemSampSharedContainer(); 
		this.getWindow().removeSample(chemSampSharedContainer);
	}
		
}
