/*
 * Connects the view to its model. Widget edits and mode choices are stored in the model. A match
 * request is routed by the current mode to either java.util.regex or a BRICS automaton. Each path
 * checks that the expression and the input text are non-empty and that the expression compiles,
 * then collects every match one per line and sends the result or an error text back to the view.
 * Through init and saveState it also restores and stores the model in the workbench memento.
 */
package it.jrc.osint.extract.ui.view;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.AutomatonMatcher;
import dk.brics.automaton.RegExp;
import dk.brics.automaton.RunAutomaton;
import it.jrc.osint.extract.ui.view.TestRegexViewModel.RegexMode;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.ui.IMemento;

public class TestRegexViewController {
	
	/**
	 * These keys are shared by init and saveState; renaming one means state saved earlier under
	 * the old key is no longer found.
	 */
	private static final String MK_EXPRESSION = "regExpression";
	private static final String MK_INPUT_TEXT = "inputText";
	private static final String MK_REGEX_MODE = "regexMode";
	
    private TestRegexView view;
	private TestRegexViewModel model;
	
	public TestRegexViewController(TestRegexView view) {
		this.view = view;
		model = new TestRegexViewModel();
	}
	
	public void expressionEdited(String newExpression) {
		model.setExpression(newExpression);
	}
	
	public void inputTextEdited(String newText) {
		model.setInputText(newText);			
	}

	public String getInputText() {
		return model.getInputText();
	}
	
	public String getExpression() {
		return model.getExpression();
	}
	
	public void matchExpression() {
		// Any mode other than BRICS runs the Java path.
		if (model.getRegexMode().equals(RegexMode.BRICS)) {
			matchExpressionBricsRegex();
		}
		else {
			matchExpressionJavaRegex();
		}
		
	}

	public void matchExpressionJavaRegex() {
		// 0. check if we have an expression to match
		if (model.getExpression() == null || "".equals(model.getExpression())) {
			view.showErrorMessage("No regular expression: Please enter a regular expression");
			return;
		}

		// 2. check if we have some input text to match expression against
		if (model.getInputText() == null || "".equals(model.getInputText())) {
			view.showErrorMessage("No text to match: Please enter a text to be matched");
			return;
		}
		
		// 1. check if input string is valid regex
		Pattern pattern = null;
		try {
			pattern = Pattern.compile(model.getExpression());
		}
		catch (PatternSyntaxException e){
			// The syntax exception's description is shown without the position details it also
			// carries.
			view.showErrorMessage("Expression invalid: " + e.getDescription());
			return;
		}

		// 3. match input text against expression
		Matcher matcher = pattern.matcher(getInputText());
		StringBuffer matchResult = new StringBuffer();
		// find moves through successive non-overlapping matches; for "a+" on "baaca" it finds "aa"
		// at 1..3 and "a" at 4..5, giving "aa\na\n". No match gives an empty result.
		while (matcher.find()) {
			MatchResult mr = matcher.toMatchResult();
			appendMatchResult(matchResult, mr);
		}
		
		// 4. redraw view showing the found matches
		view.showMatchResult(matchResult.toString());
	}
	
	public void matchExpressionBricsRegex() {
		// 0. check if we have an expression to match
		if (model.getExpression() == null || "".equals(model.getExpression())) {
			view.showErrorMessage("No regular expression: Please enter a regular expression");
			return;
		}

		// 2. check if we have some input text to match expression against
		if (model.getInputText() == null || "".equals(model.getInputText())) {
			view.showErrorMessage("No text to match: Please enter a text to be matched");
			return;
		}
		
		// 1. check if input string is valid regex
		Automaton a = null;
		try {
			RegExp r = new RegExp(model.getExpression());
			a = r.toAutomaton();
		}
		catch (Throwable t){
			view.showErrorMessage("Failed to compile expression: " + t.getMessage());
			return;
		}

		// 3. match input text against expression and get all match results
		RunAutomaton ram = new RunAutomaton(a);
		AutomatonMatcher am = ram.newMatcher(model.getInputText());
		
		StringBuffer matchResult = new StringBuffer();
		while (am.find()) {
			MatchResult mr = am.toMatchResult();
			appendMatchResult(matchResult, mr);
		}
		
		// 4. redraw view showing the found matches
		view.showMatchResult(matchResult.toString());
	}

	/**
	 * Appends the matched part of the input text, followed by a line break.
	 */
	private void appendMatchResult(StringBuffer foundMatches, MatchResult result) {
		int matchStart = result.start();
		// Offsets are taken from the model's input text, which must be the same string the matcher
		// ran on; an empty match (start equals end) adds an empty line.
		String foundMatch = model.getInputText().substring(matchStart, result.end());  
		foundMatches.append(foundMatch);
		foundMatches.append("\n");
	}

	public void onPartOpened() {
		refreshView();
	}

	private void refreshView() {
		view.performRefresh();
	}

	public void init(IMemento memento) {
		// With no saved state nothing changes; a missing key leaves that model field at its
		// default, for example mode BRICS.
		if (memento == null) {
			return;
		}
		String expression = memento.getString(MK_EXPRESSION);
		if (expression != null) {
			model.setExpression(expression);
		}
		String inputText = memento.getString(MK_INPUT_TEXT);
		if (inputText != null) {
			model.setInputText(inputText);
		}
		String regexMode = memento.getString(MK_REGEX_MODE);
		if (regexMode != null) {
			// The stored value must be one of the enum's constant names, as written by saveState;
			// valueOf rejects any other string.
			model.setRegexMode(RegexMode.valueOf(regexMode));
		}
	}

	public void saveState(IMemento memento) {
		if (memento == null) {
			return;
		}
	    if (model.getExpression() != null) {
	    	memento.putString(MK_EXPRESSION, model.getExpression());
	    }
	    else {
	    	memento.putString(MK_EXPRESSION, null);
	    }
	    if (model.getInputText() != null) {
	    	memento.putString(MK_INPUT_TEXT, model.getInputText());
	    }
	    else {
	    	memento.putString(MK_INPUT_TEXT, null);
	    }
	    // Saved by enum name so that init can parse it back with RegexMode.valueOf.
	    memento.putString(MK_REGEX_MODE, model.getRegexMode().name());
	}

	public void onPartClosed() {
	}

	public void selectBricsRegexMode() {
		model.setRegexMode(RegexMode.BRICS);
	}
	
	public void selectJavaRegexMode() {
		model.setRegexMode(RegexMode.JAVA);
	}

	public RegexMode getRegexMode() {
		return model.getRegexMode();
	}
}
