/*
 * Supplies Xtext with the ANTLR token definitions by loading the InternalAlertDSL.tokens resource.
 */
package it.jrc.osint.cmatcher.parser.antlr;

import java.io.InputStream;

import org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider;

public class AlertDSLAntlrTokenFileProvider implements IAntlrTokenFileProvider {

	@Override
	public InputStream getAntlrTokenFile() {
		ClassLoader classLoader = getClass().getClassLoader();
    	// Uses this class's own class loader; getResourceAsStream returns null if the resource is
    	// absent.
    	return classLoader.getResourceAsStream("it/jrc/osint/cmatcher/parser/antlr/internal/InternalAlertDSL.tokens");
	}
}
