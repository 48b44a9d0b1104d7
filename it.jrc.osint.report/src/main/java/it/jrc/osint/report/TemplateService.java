/*
 * Supplies a TemplateEngine set up from an array of paths.
 */
package it.jrc.osint.report;

public interface TemplateService {
	
	public TemplateEngine getTemplateEngine(String[] paths);

}
