/*
 * Log4j2 appender plugin that takes each logged event, hands its throwable to the ExceptionMonitor
 * singleton and drops every other event, so any logger configured with it feeds exception tracking
 * without writing output.
 */
package com.welvitix.workspace.log4j2;

import com.welvitix.workspace.ExceptionMonitor;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(name = "AppendMonitor", category = "Core", elementType = "appender")
public class AppendMonitor extends AbstractAppender {


	protected AppendMonitor(final String name, final Filter filter) {
		// No layout and no properties are passed, and true tells Log4j to ignore exceptions raised
		// while appending.
		super(name, filter, null, true, null);
	}

	@PluginFactory
	public static AppendMonitor createAppender(
			@PluginAttribute("name")   final String name,
			@PluginElement("Filter")   final Filter filter) {
		return new AppendMonitor(name,filter);
	}

	@Override
	public void append(final LogEvent event) {
		// Events without a throwable are skipped, and nothing is recorded when getInstance returns
		// null.
		if (event.getThrown() != null) {
			final ExceptionMonitor excMonitor = ExceptionMonitor.getInstance();
			if (excMonitor != null) {
				excMonitor.addException(null,event.getThrown());
			}
		}
	}
}
