package it.jrc.osint.logging;

import java.io.Serializable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.message.Message;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Registered as log4j2 plugin "Eclipse", so a configuration can declare it as an appender element.
 */
@Plugin(name = "Eclipse", category = "Core", elementType = "appender", printObject = true)
public class EclipseAppender extends AbstractAppender {

	private ILog pluginLog;

	public EclipseAppender(final String name, final Filter filter, final Layout<? extends Serializable> layout) {

		super(name, filter, layout);
		// The plugin log is captured once; if the plugin has not started yet, this appender stays
		// silent for its whole life.
		LoggingPlugin plugin = LoggingPlugin.getPlugin();
		if (plugin != null) {
			this.pluginLog = LoggingPlugin.getPlugin().getLog();
		}
	}

	@Override
	public void append(final LogEvent logEvent) {
		String loggerName = logEvent.getLoggerName();
		// TODO: check whether we want to handle the logging at debug/trace level
		// or not
		Level logLevel = logEvent.getLevel();
		Message msg = logEvent.getMessage();
		String message = msg.getFormattedMessage();
		// log4j2 keeps the throwable of error(msg, t) on the event, not on the message.
		Throwable throwable = logEvent.getThrown();
		if (throwable == null) {
			throwable = msg.getThrowable();
		}
		// Only custom levels outside the standard ones give a null status and are dropped.
		IStatus status = createStatusInstance(logLevel, loggerName, message, throwable);

		if ((status != null) && (this.pluginLog != null)) {
			this.pluginLog.log(status);
		}
	}

	/**
	 * Called by log4j2 when building the configuration, with the element's name, filter and
	 * layout.
	 */
	@PluginFactory
	public static <S extends Serializable> EclipseAppender createAppender(
			@PluginAttribute("name") final String name,
			@PluginElement("filter") final Filter filter,
			@PluginElement("layout") final Layout<? extends Serializable> layout) {

		return new EclipseAppender(name, filter, layout);
	}

	@SuppressWarnings("restriction")
	private IStatus createStatusInstance(Level logLevel, String loggerName, String message, Throwable throwable) {

		Status status = null;
		if ((logLevel == Level.ERROR) || (logLevel == Level.FATAL)) {

			status = new Status(IStatus.ERROR, loggerName, message, throwable);
		}

		if (logLevel == Level.WARN) {
			status = new Status(IStatus.WARNING, loggerName, message, throwable);
		}

		// INFO-level statuses are built without the throwable, so a stack trace is kept only for
		// WARN, ERROR and FATAL.
		if ((logLevel == Level.INFO) || (logLevel == Level.DEBUG) || (logLevel == Level.TRACE)) {
			status = new Status(IStatus.INFO, loggerName, message);
		}

		return status;
	}
}
