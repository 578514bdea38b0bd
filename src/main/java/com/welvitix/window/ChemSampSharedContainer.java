package com.welvitix.window;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ChemicalSampleChangeListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The shared, observable holder of one open chemical sample. The windows, views and explorers
 * that show the same sample hold the same container, read the sample through it (so a swap done
 * by undo or a reload is seen by all of them) and listen to it for modifications.
 * <p>
 * Containers are found by the path their sample has now (an import or a first save changes it),
 * so that code which only knows a path can find the open sample: see
 * {@link #getChemSampSharedContainer(String)}.
 */
public class ChemSampSharedContainer {

	private static final Logger logger = LogManager.getLogger(ChemSampSharedContainer.class);

	/** Open containers, the last registered last. */
	private static final List<ChemSampSharedContainer> s_registry = new ArrayList<ChemSampSharedContainer>();

	/** The shared sample. */
	private ChemicalSample m_chemicalSample;

	/** The listeners, in the order they were added. */
	private final List<ChemSampSharedContainerListener> m_listeners = new ArrayList<ChemSampSharedContainerListener>();

	/**
	 * Hears the sample's table changes ({@link ChemicalSample#fireAllTablesDataChanged()}) made on
	 * the event thread and announces them to the listeners as a modification, once per burst.
	 * Changes told from a worker thread are left out: the worker is still editing the sample, and
	 * the displays would draw it half made.
	 */
	private final TableModelListener m_tablesListener = e -> tablesChanged();

	/** True while a modification announced by {@link #m_tablesListener} waits to be delivered. */
	private boolean m_modificationPending;

	/**
	 * Creates a container for the sample and registers it.
	 * @param chemicalSample the sample to share
	 */
	public ChemSampSharedContainer(ChemicalSample chemicalSample) {
		m_chemicalSample = chemicalSample;
		listen(null, chemicalSample);
		register();
	}

	private void listen(ChemicalSample old, ChemicalSample sample) {
		if (old != null) {
			old.removeTableModelListener(m_tablesListener);
		}
		if (sample != null) {
			sample.addTableModelListener(m_tablesListener);
		}
	}

	private void tablesChanged() {
		if (m_modificationPending || !SwingUtilities.isEventDispatchThread()) {
			return;
		}
		m_modificationPending = true;
		SwingUtilities.invokeLater(() -> {
			m_modificationPending = false;
			if (m_chemicalSample != null) {
				fireChemicalSampleModified(new ChemSampModifiedEvent(this));
			}
		});
	}

	/**
	 * @return the shared sample (null once the container has been emptied)
	 */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/**
	 * Replaces the shared sample (undo, redo, reload), registers the container again (found first
	 * by the new sample's path) and tells the listeners with a {@link ChemicalSampleSwapEvent}.
	 * The old sample's change listeners (the document and its windows register once, when they
	 * open) move to the new sample.
	 * @param chemicalSample the new sample
	 */
	public void setChemicalSample(ChemicalSample chemicalSample) {
		if (chemicalSample == m_chemicalSample) {
			return;
		}
		unregister();
		listen(m_chemicalSample, chemicalSample);
		if (m_chemicalSample != null && chemicalSample != null) {
			for (ChemicalSampleChangeListener l : m_chemicalSample.getChangeListeners()) {
				m_chemicalSample.removeChangeListener(l);
				chemicalSample.addChangeListener(l);
			}
		}
		m_chemicalSample = chemicalSample;
		register();
		fireChemicalSampleSwap(new ChemicalSampleSwapEvent(this));
	}

	/**
	 * Null-safe read of a container's sample.
	 * @param container a container, or null
	 * @return its sample, or null when the container is null
	 */
	public static ChemicalSample getChemicalSample(ChemSampSharedContainer container) {
		return container == null ? null : container.getChemicalSample();
	}

	/**
	 * @param path the path of a sample
	 * @return the sample open under that path, or null when none is open
	 */
	public static ChemicalSample getChemicalSample(String path) {
		return getChemicalSample(getChemSampSharedContainer(path));
	}

	/**
	 * @param path the path of a sample
	 * @return the container, registered last, whose sample has that path now, or null
	 */
	public static ChemSampSharedContainer getChemSampSharedContainer(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		synchronized (s_registry) {
			for (int i = s_registry.size() - 1; i >= 0; i--) {
				ChemicalSample sample = s_registry.get(i).m_chemicalSample;
				if (sample != null && path.equals(sample.getPath())) {
					return s_registry.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * @param container a container, or null
	 * @return the name of its sample, or an empty string when there is none
	 */
	public static String getName(ChemSampSharedContainer container) {
		ChemicalSample sample = getChemicalSample(container);
		if (sample == null || sample.getName() == null) {
			return "";
		}
		return sample.getName();
	}

	/**
	 * @return true when the shared sample holds a map
	 */
	public boolean hasMap() {
		return m_chemicalSample != null && m_chemicalSample.hasMap();
	}

	/**
	 * Announces that the sample's geometry changed outside the usual edit path (for example in
	 * an animation), so that the displays listening to this container redraw it.
	 */
	public void recalculateChemicalHash() {
		fireChemicalSampleModified(new ChemSampModifiedEvent(this));
	}

	/**
	 * Called when the document of the sample closes: tells the listeners with a
	 * {@link ChemicalSampleClosedEvent}, then drops them and unregisters the path.
	 */
	public void closed() {
		fireEvent(new ChemicalSampleClosedEvent(this));
		listen(m_chemicalSample, null);
		synchronized (m_listeners) {
			m_listeners.clear();
		}
		unregister();
	}

	/**
	 * @param l the listener to add; added once only
	 */
	public void addChemSampSharedContainerListener(ChemSampSharedContainerListener l) {
		if (l == null) {
			return;
		}
		synchronized (m_listeners) {
			if (!m_listeners.contains(l)) {
				m_listeners.add(l);
			}
		}
	}

	/**
	 * @param l the listener to remove
	 */
	public void removeChemSampSharedContainerListener(ChemSampSharedContainerListener l) {
		synchronized (m_listeners) {
			m_listeners.remove(l);
		}
	}

	/**
	 * @return a copy of the listeners
	 */
	public ChemSampSharedContainerListener[] getChemSampSharedContainerListeners() {
		synchronized (m_listeners) {
			return m_listeners.toArray(new ChemSampSharedContainerListener[m_listeners.size()]);
		}
	}

	/**
	 * @param e the modification to announce
	 */
	public void fireChemicalSampleModified(ChemSampModifiedEvent e) {
		fireEvent(e);
	}

	/**
	 * @param e the swap to announce
	 */
	public void fireChemicalSampleSwap(ChemicalSampleSwapEvent e) {
		fireEvent(e);
	}

	/**
	 * @param e the new sample part to announce
	 */
	public void fireSamplePartAdded(SamplePartCreatedEvent e) {
		fireEvent(e);
	}

	/**
	 * Calls every listener on a copy of the list, so a listener may remove itself.
	 */
	private void fireEvent(ChemSampModifiedEvent e) {
		for (ChemSampSharedContainerListener l : getChemSampSharedContainerListeners()) {
			try {
				l.sampleChanged(e);
			} catch (RuntimeException ex) {
				logger.error("fireEvent() --> listener " + l.getClass().getName() + " failed", ex);
			}
		}
	}

	/**
	 * Registers this container last, in place of any registered before for the same path.
	 */
	private void register() {
		String path = m_chemicalSample == null ? null : m_chemicalSample.getPath();
		synchronized (s_registry) {
			s_registry.remove(getChemSampSharedContainer(path));
			s_registry.add(this);
		}
	}

	private void unregister() {
		synchronized (s_registry) {
			s_registry.remove(this);
		}
	}
}
