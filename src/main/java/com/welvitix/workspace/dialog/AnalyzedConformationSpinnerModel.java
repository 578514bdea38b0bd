package com.welvitix.workspace.dialog;

import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisView;

import javax.swing.SpinnerNumberModel;

/**
 * Spinner model of the analyzed conformation shown by a conformation analysis view. The
 * spinner shows 1-based numbers while the view counts from 0; the value is always read from
 * the view, and next / previous wrap around. The model follows changes of the sample.
 */
public class AnalyzedConformationSpinnerModel extends SpinnerNumberModel implements ChemSampSharedContainerListener {

	private static final long serialVersionUID = 1L;

	private ConformationAnalysisView m_view;

	/** Set while a sample change is forwarded, so that setValue does not write back. */
	private boolean m_inSampleChangeEvent = false;

	/**
	 * @param view the view whose conformation the spinner shows
	 */
	public AnalyzedConformationSpinnerModel(ConformationAnalysisView view) {
		m_view = view;
		ChemSampSharedContainer container = getContainer();
		if (container != null) {
			container.addChemSampSharedContainerListener(this);
		}
		setMinimum(1);
		setMaximum(Math.max(1, view.getTotalViewableConfs()));
	}

	private ChemSampSharedContainer getContainer() {
		return m_view == null || m_view.getDocument() == null ? null : m_view.getDocument().getChemSampSharedContainer();
	}

	@Override
	public Object getValue() {
		return m_view == null ? Integer.valueOf(1) : Integer.valueOf(m_view.getCurrentConformation() + 1);
	}

	@Override
	public void setValue(Object value) {
		if (m_inSampleChangeEvent || m_view == null || !(value instanceof Number)) {
			return;
		}
		int conf = ((Number) value).intValue() - 1;
		int total = m_view.getTotalViewableConfs();
		if (conf < 0 || conf >= total) {
			return;
		}
		if (conf != m_view.getCurrentConformation()) {
			m_view.setCurrentConformation(conf);
		}
		fireStateChanged();
	}

	@Override
	public Object getNextValue() {
		int total = m_view.getTotalViewableConfs();
		int next = m_view.getCurrentConformation() + 2;
		return next > total ? 1 : next;
	}

	@Override
	public Object getPreviousValue() {
		int previous = m_view.getCurrentConformation();
		return previous < 1 ? m_view.getTotalViewableConfs() : previous;
	}

	@Override
	public void sampleChanged(ChemSampModifiedEvent e) {
		m_inSampleChangeEvent = true;
		try {
			fireStateChanged();
		} finally {
			m_inSampleChangeEvent = false;
		}
	}

	/**
	 * Stops following the sample; the model must not be used afterwards.
	 */
	public void destroy() {
		ChemSampSharedContainer container = getContainer();
		if (container != null) {
			container.removeChemSampSharedContainerListener(this);
		}
		m_view = null;
	}
}
