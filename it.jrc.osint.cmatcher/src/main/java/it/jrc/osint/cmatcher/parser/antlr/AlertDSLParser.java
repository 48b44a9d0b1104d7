/*
 * Connects the internal ANTLR parser to Xtext. The base class prepares a token stream with the
 * initial hidden tokens below, then calls createParser to build an InternalAlertDSLParser that
 * uses the injected grammar access. Parsing starts at the Model rule unless another rule is
 * requested.
 */
package it.jrc.osint.cmatcher.parser.antlr;

import com.google.inject.Inject;

import it.jrc.osint.cmatcher.parser.antlr.internal.InternalAlertDSLParser;
import it.jrc.osint.cmatcher.services.AlertDSLGrammarAccess;

import org.eclipse.xtext.parser.antlr.AbstractAntlrParser;
import org.eclipse.xtext.parser.antlr.XtextTokenStream;

public class AlertDSLParser extends AbstractAntlrParser {

	@Inject
	private AlertDSLGrammarAccess grammarAccess;

	@Override
	protected void setInitialHiddenTokens(XtextTokenStream tokenStream) {
		// Whitespace and both comment forms are hidden from the start, so grammar rules see them
		// only where a rule re-enables them.
		tokenStream.setInitialHiddenTokens("RULE_WS", "RULE_ML_COMMENT", "RULE_SL_COMMENT");
	}
	

	@Override
	protected InternalAlertDSLParser createParser(XtextTokenStream stream) {
		// If the grammar access was neither injected nor set, this passes null to the internal
		// parser.
		return new InternalAlertDSLParser(stream, getGrammarAccess());
	}

	@Override 
	protected String getDefaultRuleName() {
		return "Model";
	}

	public AlertDSLGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}

	public void setGrammarAccess(AlertDSLGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
}
