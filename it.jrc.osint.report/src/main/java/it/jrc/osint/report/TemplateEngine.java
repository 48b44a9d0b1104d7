/*
 * Contract that renders a template path with a model map into a writer.
 */
package it.jrc.osint.report;

import it.jrc.osint.operations.OperationStatus;

import java.io.StringWriter;
import java.util.Map;

public interface TemplateEngine {
	public OperationStatus evaluate(Map<String, Object> model, StringWriter sw, String templatePath);
	
}
