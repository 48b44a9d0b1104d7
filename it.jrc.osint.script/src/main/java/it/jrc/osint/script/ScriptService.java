package it.jrc.osint.script;

import it.jrc.osint.script.api.Project;
import it.jrc.osint.workspace.CaseProject;

import java.io.File;
import java.util.Map;

/**
 * This interface defines methods to execute JavaScript and access the internal datamodel using a stable JAVA API. 
 * 
 */

public interface ScriptService {

	/** Return the project object for the CaseProject instance.
	 * 
	 * @param cp
	 * @return e.g. the Project to access data.
	 */
	Project getProject(CaseProject cp);
	
	/** Execute the JavaScript code, return the result in the returned ScriptExecutionResult object.
	 * 
	 * @param jsCode the JavaScript code to be executed
	 * @param jsParameters array of string parameters
	 * @param path the path where all support files needed to run script (js includes) are located.  
	 * @param context variables visible within js script context 
	 * @return the ScriptExecutionResult 
	 */
	ScriptExecutionResult executeJavaScript(String jsCode, String[] jsParameters, File path, Map<String, Object> context);
	
	
}
