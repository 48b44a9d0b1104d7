/*
 * Holds the view's state: regex expression, input text and syntax mode. Mode starts as BRICS;
 * expression and input stay null until they are edited or restored.
 */
package it.jrc.osint.extract.ui.view;

public class TestRegexViewModel {
	private String expression;
	private String inputText;
	
	public static enum RegexMode {
		BRICS,
		JAVA;
	}
	
	private RegexMode mode = RegexMode.BRICS;
	
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public String getInputText() {
		return inputText;
	}
	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public void setRegexMode(RegexMode mode) {
		this.mode = mode;
	}

	public RegexMode getRegexMode() {
		return this.mode;
	}
}
