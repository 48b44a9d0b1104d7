/*
 * Eclipse plugin for logging: on start it records itself as the shared instance and configures
 * log4j2 through system properties, and on stop it clears that instance, so getPlugin returns null
 * outside that window. The log file path is published as the osintLogFile property, first under
 * the user's home and later, through startWorkspaceLogging, under the plugin's state location.
 */
package it.jrc.osint.logging;

import java.io.File;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.xml.XmlConfigurationFactory;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class LoggingPlugin extends Plugin {

	public final static String PLUGIN_ID = "it.jrc.osint.logging";
	private static LoggingPlugin plugin;

	public LoggingPlugin() {

		super();
	}

	@Override
	public void start(BundleContext context) throws Exception {

		super.start(context);
		plugin = this;
		startLog4J2();
	}

	private void startLog4J2() {
		String userHomeDir = System.getProperty("user.home");
		String logFilePath = userHomeDir + File.separator + ".osint"
				+ File.separator + "osint.log";
		// With user.home set to /home/u this gives /home/u/.osint/osint.log.
		System.setProperty("osintLogFile", logFilePath);
		System.setProperty("log4j.configurationFactory",
				XmlConfigurationFactory.class.getName());
		// log4j2 cannot see this bundle's resources, so it is told where the configuration is.
		System.setProperty("log4j2.configurationFile", getBundle().getEntry("log4j2.xml").toString());
		// The properties above must be in place before log4j2 builds its context, which happens on
		// the first logger request if none exists yet.
		org.apache.logging.log4j.Logger log4j2 = org.apache.logging.log4j.LogManager
				.getLogger(LoggingPlugin.class.getName());
		log4j2.debug("log4j2 initialised");
		log4j2.warn("log4j2 initialised");
		log4j2.error("log4j2 initialised");
	}

	@Override
	public void stop(BundleContext context) throws Exception {

		plugin = null;
		super.stop(context);
	}

	public static LoggingPlugin getPlugin() {

		return plugin;
	}

	public void startWorkspaceLogging() {

		String stateLocationPath = this.getStateLocation().toOSString();
		String logFilePath = stateLocationPath + File.separator + "osint.log";
		System.setProperty("osintLogFile", logFilePath);
		LoggerContext ctx = (LoggerContext) org.apache.logging.log4j.LogManager
				.getContext(false);
		ctx.reconfigure();
	}
}
