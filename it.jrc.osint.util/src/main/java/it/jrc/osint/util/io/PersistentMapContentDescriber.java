/*
 * Decides whether XML input is a persistent map of one configured content type. The inherited XML
 * check runs first. The input is then rewound and its first characters are matched against a
 * pattern that setInitializationData builds from the extension's "content-type" parameter. Without
 * a configured id, every input is reported INVALID.
 */
package it.jrc.osint.util.io;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.XMLContentDescriber;

/**
 * Implements a content describer that searches for the configured content type id
 * in the first 200 characters of a file.
 *
 */
public class PersistentMapContentDescriber
	extends XMLContentDescriber
	implements IExecutableExtension {
	
	private static final Logger log = LogManager.getLogger(PersistentMapContentDescriber.class.getName());
	private String contentType;
	
	private Pattern matchContentTypePattern;
	
	public int describe(InputStream input, IContentDescription description) throws IOException {
		// Only a VALID XML verdict goes on to the content-type check; any other result is returned
		// unchanged.
		int result = super.describe(input, description);
		if( result != VALID) {
			return result;
		}
		// The XML check has consumed part of the stream, so it is rewound before the content-type
		// check reads it again.
		input.reset();
		String charSet = null;
		if( description != null ) {
			charSet = (String) description.getProperty(IContentDescription.CHARSET);
		}
		if( charSet == null ) {
			charSet = "UTF-8"; 
		}
		Reader inReader = new InputStreamReader(input, charSet);
		return internalDescribe(inReader);
	}

	@Override
	public int describe(Reader input, IContentDescription description) throws IOException {
		// Unlike the stream variant, an INDETERMINATE XML verdict also goes on to the content-type
		// check.
		if( super.describe(input, description) == INVALID  ) {
			return INVALID;
		}
		input.reset();
		return internalDescribe(input);
	}

	private int internalDescribe(Reader input) throws IOException {
		// This guard also keeps the null pattern from being used, because the pattern is built
		// only when a parameter table was supplied.
		if( this.contentType == null || "".equals(this.contentType) ) {
			PersistentMapContentDescriber.log.warn("Invalid extension definition: no content-type parameter set");
			return INVALID;
		}
		StringWriter outWriter = new StringWriter();
		int ch;
		int charactersRead = 0;
		BufferedReader bufferedReader = new BufferedReader(input);
		while ((ch = bufferedReader.read()) != -1) {
			outWriter.write(ch);
			charactersRead ++;
			// Reading stops at end of input or once the count passes 200, so only the head of the
			// file is searched.
			if( charactersRead > 200 ) {
				break;
			}
		}
		outWriter.flush();
		String fileContent = outWriter.toString();
		Matcher m = this.matchContentTypePattern.matcher(fileContent);
		// matches() must cover the whole text; the outer ".*" with DOTALL lets the tag appear
		// anywhere, even across line breaks.
		if( m.matches() ) {
			return VALID;
		}
		else {
			return INVALID;
		}
	}

	@Override
	public QualifiedName[] getSupportedOptions() {
		return super.getSupportedOptions();
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		if( data instanceof Hashtable) {
			Hashtable parameterMap = (Hashtable) data;
			this.contentType = (String) parameterMap.get("content-type");
			// The id goes in as unquoted regex text, so id "a.b" builds
			// ".*<content-type>.*a.b.*</content-type>.*", where "." matches any character.
			this.matchContentTypePattern =
				Pattern.compile(".*<content-type>.*" + this.contentType + ".*</content-type>.*", Pattern.DOTALL);
		}
		else {
			PersistentMapContentDescriber.log.warn("Invalid extension definition: no content-type parameter set");
		}
	}

}
