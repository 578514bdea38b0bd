package com.welvitix.workspace;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A debug aid: replaces the system event queue by one that times every event, and reports (with
 * the event thread's stack) each event whose dispatch takes longer than a threshold, once while
 * it hangs and once when it is done.
 */
public final class EventDispatchThreadHangMonitor extends EventQueue {

	private static final Logger logger = LogManager.getLogger(EventDispatchThreadHangMonitor.class);

	/** Dispatch time, in ms, after which an event counts as a hang. */
	private static final long HANG_THRESHOLD_MS = 1000;

	/** Interval of the hang check, in ms. */
	private static final long CHECK_INTERVAL_MS = 200;

	private static EventDispatchThreadHangMonitor s_instance;

	private final Timer m_timer = new Timer("EventDispatchThreadHangMonitor", true);

	/** Start of the event being dispatched, or -1 between events. */
	private volatile long m_dispatchStart = -1;

	/** Whether the current event has already been reported as hanging. */
	private volatile boolean m_reported;

	/** The event dispatch thread, seen at the last dispatch. */
	private volatile Thread m_eventThread;

	private EventDispatchThreadHangMonitor() {
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkForHang();
			}
		}, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
	}

	/**
	 * Installs the monitor on the system event queue (once; later calls do nothing).
	 */
	public static synchronized void initMonitoring() {
		if (s_instance != null) {
			return;
		}
		s_instance = new EventDispatchThreadHangMonitor();
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(s_instance);
		logger.info("event dispatch thread hang monitoring started");
	}

	@Override
	protected void dispatchEvent(AWTEvent event) {
		long start = System.currentTimeMillis();
		m_eventThread = Thread.currentThread();
		m_reported = false;
		m_dispatchStart = start;
		try {
			super.dispatchEvent(event);
		} finally {
			m_dispatchStart = -1;
			long took = System.currentTimeMillis() - start;
			if (took > HANG_THRESHOLD_MS) {
				logger.warn("event dispatch took " + took + " ms: " + event);
			}
		}
	}

	private void checkForHang() {
		long start = m_dispatchStart;
		if (start < 0 || m_reported) {
			return;
		}
		long took = System.currentTimeMillis() - start;
		if (took > HANG_THRESHOLD_MS && m_eventThread != null) {
			m_reported = true;
			StringBuilder sb = new StringBuilder("event dispatch thread hangs for " + took + " ms:");
			for (StackTraceElement el : m_eventThread.getStackTrace()) {
				sb.append(System.lineSeparator()).append("\tat ").append(el);
			}
			logger.warn(sb.toString());
		}
	}
}
