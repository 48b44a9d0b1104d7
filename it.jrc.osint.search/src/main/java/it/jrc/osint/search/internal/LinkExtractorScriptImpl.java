/*
 * Wraps an optional Groovy script that rewrites next-page and result URLs and decides which result
 * URLs to drop. The source is parsed once in the constructor. If it is blank or fails to parse,
 * every method falls back to a default that leaves the URL unchanged and filters nothing. The same
 * defaults apply when a call throws, for instance because the script lacks that function, or when
 * it returns a value of the wrong type.
 */
package it.jrc.osint.search.internal;

import groovy.lang.GroovyShell;
import groovy.lang.Script;

import it.jrc.osint.console.Console;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

public class LinkExtractorScriptImpl implements LinkExtractorScript {

	private static Logger log = LogManager.getLogger(LinkExtractorScriptImpl.class.getName());
	private Console console;
	private String scriptSource;
	private Script script;
	private boolean scriptExists = false;

	LinkExtractorScriptImpl(Console console, String scriptSource) {
		
		this.console = console;
		this.scriptSource = scriptSource;
		if(this.scriptSource == null || this.scriptSource.trim().equals("")) {
			this.scriptExists = false;
		} else {
			this.scriptExists = true;
		}

		if(this.scriptExists) {
			try {
				GroovyShell shell = new GroovyShell();
				this.script = shell.parse(scriptSource);
			} catch(Throwable t) {
				this.console.error("Failed to parse script of Link Extractor Description to process and filter result links");
				log.error("Failed to evaluate result page processing script",t);
				// Parse errors are reported on the console, and the instance then behaves as if no
				// script were given.
				this.scriptExists = false;
			}
		}
		
	}

	@Override
	public String extractResultURL(String URL) {
		if(!this.scriptExists) {
			return URL;
		}

		try {
			Object result = this.script.invokeMethod(SCRIPT_FUNCTION_EXTRACT_RESULT_URL, URL);
			if(result instanceof String) {
				return (String)result;
			}
			return URL;
			
		} catch(Throwable t) {
			log.error("Failed to invoke function " + SCRIPT_FUNCTION_EXTRACT_RESULT_URL,t);
		}
		return URL;
	}

	@Override
	public boolean filterResultURL(String URL) {
		if(!this.scriptExists) {
			return false;
		}
		try {
			// A true result means the URL is dropped, and each drop is also reported on the
			// console.
			Object result = this.script.invokeMethod(SCRIPT_FUNCTION_FILTER_RESULT_URL, URL);
			if(result instanceof Boolean) {
				Boolean returnValue = (Boolean)result;
				if(returnValue) {
					log.debug("Filtered out URL " + URL);
					this.console.info("Script to process result links filtered out link " + URL);
				}
				return (Boolean)result;
			}
			return false;
			
		} catch(Throwable t) {
			log.error("Failed to invoke function " + SCRIPT_FUNCTION_FILTER_RESULT_URL,t);
		}
		return false;
	}

	@Override
	public String extractNextPageURL(String URL, int pageIndex) {
		if(!this.scriptExists) {
			return URL;
		}
		try {
			// The arguments go in an Object array so that the script function receives them as two
			// parameters, with pageIndex boxed to an Integer.
			Object result = this.script.invokeMethod(SCRIPT_FUNCTION_EXTRACT_NEXT_PAGE_URL,new Object[] {URL, pageIndex});
			if(result instanceof String) {
				return (String)result;
			}
			
		} catch(Throwable t) {
			log.error("Failed to invoke function " + SCRIPT_FUNCTION_EXTRACT_NEXT_PAGE_URL,t);
		}
		return URL;
	}

}
