/*
 * Wraps a Velocity engine configured to load templates only from files under the given
 * directories. The constructor builds and initialises the engine at once, so each instance is
 * bound to one set of paths. evaluate then loads a template by name and merges the context map
 * into the writer. Input is read as UTF-8 and output uses the platform default encoding.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.CharSets;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.report.ErrorConditions;
import it.jrc.osint.report.TemplateEngine;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * TemplateEngine backed by Velocity, loading templates from the given file paths.
 */
public class VelocityEngineImpl implements TemplateEngine {

	private static final Logger log = LogManager.getLogger(VelocityEngineImpl.class.getName());
	
	private VelocityEngine ve;
	private String[] resourcePaths;
    

	public VelocityEngineImpl(String[] resourcePaths) {
	   	this.resourcePaths = resourcePaths; 
		initVelocity();
	}
	
	/**
     * NOTE: currently only 'file' resource loader is supported.
     */
    private void initVelocity() {
		ve = new VelocityEngine();
		// Given as an instance: under OSGi, Velocity's own bundle cannot load this class by name.
		ve.setProperty("runtime.log.logsystem", new VelocitySLF4Jlogger());
		ve.setProperty("input.encoding", "UTF-8");
		ve.setProperty("output.encoding", CharSets.PLATFORM_DEFAULT_ENCODING);
		ve.setProperty("resource.loader", "file");
		ve.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
		ve.setProperty("file.resource.loader.path", getResourcePaths());
		ve.init();
	}
	
	/**
	 * For example, {"/tpl", "/ws"} gives "/tpl,/ws", and an empty array gives "".
	 */
	private String getResourcePaths() {
		 // Velocity resource loading paths should be comma separated, build this string
		List<String> paths = new ArrayList<String>(Arrays.asList(resourcePaths));
		StringBuilder strBuilder = new StringBuilder();
		Iterator<String> pathIt = paths.iterator();
		while (pathIt.hasNext()) {
			String path = pathIt.next();
			strBuilder.append(path);
			if (pathIt.hasNext()) {
				strBuilder.append(",");
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Any failure, including a template that cannot be found, is logged and returned as
	 * TEMPLATING_FAILED carrying the cause; nothing is thrown.
	 */
	public OperationStatus evaluate(Map<String, Object> context, StringWriter outWriter, String templateName) {
		try {
			Template template = ve.getTemplate(templateName);
			template.merge(new VelocityContext(context), outWriter);
			return OperationStatus.OK_STATUS;
		}
		catch (Throwable t) {
			log.error("Template evaluation failed", t);
			return new OperationStatus(ErrorConditions.get(ErrorConditions.TEMPLATING_FAILED, t));
		}
	}

}
