package it.jrc.osint.report.internal;

import it.jrc.osint.report.TemplateEngine;
import it.jrc.osint.report.TemplateService;

/**
 * Implementation of TemplateService using the Velocity template engine. This allows
 * templates in the Velocity template language to be used.
 */
public class TemplateServiceImpl implements TemplateService {

	/**
	 * Creates and initialises a new Velocity engine on every call, bound to the given loader
	 * paths.
	 */
	public TemplateEngine getTemplateEngine(String[] resourceLoaderPaths) {
		return new VelocityEngineImpl(resourceLoaderPaths);
	}
	
}
