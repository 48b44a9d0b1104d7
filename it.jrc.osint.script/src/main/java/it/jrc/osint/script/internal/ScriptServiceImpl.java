/*
 * Runs JavaScript files for scripts and wraps case projects as scripting Projects.
 * executeJavaScript finds the script by trying each resource directory in order and binds the
 * output folder and the caller's bindings into the engine. It then evaluates the file and returns
 * the status together with the value. Every failure is returned as an error status with a null
 * result instead of being thrown, and the reader is closed in the finally block.
 */
package it.jrc.osint.script.internal;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.script.ScriptExecutionResult;
import it.jrc.osint.script.ScriptService;
import it.jrc.osint.script.api.Project;
import it.jrc.osint.util.io.FileUtil;
import it.jrc.osint.workspace.CaseProject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ScriptServiceImpl implements ScriptService{

	private static final Logger log = LogManager.getLogger(ScriptServiceImpl.class.getName());
	
	/**
	 * Creates a new adapter on each call; nothing is cached per project.
	 */
	public Project getProject(CaseProject cp) {
		
		return new ProjectAdapter(cp);
	}

	public ScriptExecutionResult executeJavaScript(String scriptPath, String[] resourcePaths,
													File outputFolder, Map<String, Object> scriptContextBindings) 
	{
		// This manager only lists the available engines at debug level; the script runs on the
		// engine from the second manager below.
		ScriptEngineManager sem = new ScriptEngineManager( ) ;
		List<ScriptEngineFactory> factories = sem.getEngineFactories( ) ;
		for( ScriptEngineFactory sef : factories )
		{
			log.debug( sef.getEngineName()+":"+sef.getLanguageName()+":"+sef.getLanguageVersion() );
		}
		
		// Checked before the resource paths are used, so an empty path never reaches the file
		// lookup.
		if(scriptPath == null || scriptPath.isEmpty()){
			 OperationStatus resultStatus = OperationStatus.createErrorStatus("Script path parameter is empty", null);
			 return new ScriptExecutionResultImpl(resultStatus, null);
		}
		
		InputStreamReader in = null;
		try{			
			// Returns null when no resource directory holds the file; a null resourcePaths array
			// throws inside the try and ends in the Throwable handler.
			File scriptFile = getScriptFile(scriptPath, resourcePaths);	
			if(scriptFile == null)
			{
				log.error("Could not execute script "+scriptPath+" - file not found. ");
				OperationStatus resultStatus = OperationStatus.createErrorStatus("Script file not found", null);
				return new ScriptExecutionResultImpl(resultStatus, null);	
			}
			
			in = new InputStreamReader(new FileInputStream( scriptFile) );
			
			 // The bundle's class loader finds the JavaScript engine embedded in this bundle
			 // (Nashorn; Java 17 has none). Without an engine this returns null, and the put or
			 // eval that follows fails into the Throwable handler.
			 ScriptEngineManager manager = new ScriptEngineManager(ScriptServiceImpl.class.getClassLoader());
	         ScriptEngine engine = manager.getEngineByName("JavaScript");
	         
	         // The script sees the folder as "output"; the caller's bindings are put afterwards,
	         // so a binding named "output" replaces it.
	         if(outputFolder != null){
	        	 engine.put("output", outputFolder);
	         }
	         
	         if(scriptContextBindings != null){
	        	 for(String key:scriptContextBindings.keySet()){
	        		 engine.put(key, scriptContextBindings.get(key));
	        	 }
	         }
	         
	         // The result is whatever value the engine returns from evaluating the whole file.
	         Object evalResult = engine.eval(in);
	         return new ScriptExecutionResultImpl(OperationStatus.OK_STATUS, evalResult);
         
		} catch(ScriptException e){
			// The line number comes from the engine and is -1 when it is not known.
			log.error("Failed to execute script at line number: "+e.getLineNumber(),e);			
			 OperationStatus resultStatus = OperationStatus.createErrorStatus("Script execution failed at line: "+e.getLineNumber(), e);
			 return new ScriptExecutionResultImpl(resultStatus, null);			
		} catch(Throwable t){	
			log.error("Failed to execute script", t);			
			 OperationStatus resultStatus = OperationStatus.createErrorStatus("Script execution failed.", t);
			 return new ScriptExecutionResultImpl(resultStatus, null);	
		} finally {
			FileUtil.close(in);
		}
	}

	private File getScriptFile(String scriptPath, String[] resourcePaths){
		
		// The first resource directory that holds the file wins. Example: with directories "/r1"
		// and "/r2" and the path "a.js", it tries "/r1/a.js" and then "/r2/a.js".
		for (String resourcePath : resourcePaths)
		{
			String scriptFilePath = null;
			// A relative path gets a separator inserted. A path that already starts with "/" is
			// appended as it is, so "/a.js" under "/r1" also gives "/r1/a.js".
			if(!scriptPath.startsWith("/")){
				scriptFilePath = resourcePath + File.separator + scriptPath;
			}
			else{
				scriptFilePath = resourcePath + scriptPath;
			}
			File scriptFile = new File(scriptFilePath);
			if(scriptFile.exists()){
				return scriptFile;
			}
		}
		return null;
	}
}
