package com.welvitix;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SwingWorkerThread runs {@link #construct()} on a worker thread and then
 * {@link #finished()} on the event dispatch thread; {@link #get()} returns the
 * value that construct computed, waiting for it if needed.
 */
public abstract class SwingWorkerThread {

	private static final Logger logger = LogManager.getLogger(SwingWorkerThread.class);

	private Object m_value;

	private Thread m_thread;

	private boolean m_done = false;

	/**
	 * Computes the value on the worker thread.
	 * 
	 * @return the value
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct has returned. Does
	 * nothing unless overridden.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread.
	 */
	public synchronized void start() {
		if (m_thread != null) {
			return;
		}
		m_thread = new Thread(new Runnable() {
			public void run() {
				Object value = null;
				try {
					value = construct();
				} catch (RuntimeException | Error e) {
					logger.error("Worker failed", e);
				} finally {
					synchronized (SwingWorkerThread.this) {
						m_value = value;
						m_done = true;
						m_thread = null;
						SwingWorkerThread.this.notifyAll();
					}
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, getClass().getName());
		m_thread.start();
	}

	/**
	 * Interrupts the worker thread.
	 */
	public synchronized void interrupt() {
		if (m_thread != null) {
			m_thread.interrupt();
		}
	}

	/**
	 * Returns the value computed by construct, waiting for the worker to end (an
	 * interrupt of the caller gives null).
	 * 
	 * @return the value
	 */
	public synchronized Object get() {
		while (m_thread != null && !m_done) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return m_value;
	}
}
