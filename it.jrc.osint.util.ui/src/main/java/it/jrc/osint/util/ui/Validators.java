package it.jrc.osint.util.ui;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * A collection of factory methods that return {@link IInputValidator}s.
 */
public class Validators {

	/**
	 * Base class for Validator implementations.
	 * 
	 * This class can also be used to chain several Validators.
	 */
	public static abstract class AbstractValidator implements IInputValidator {

		/**
		 * Create a new Validator with an error message to display when validation fails.
		 * @param errorMessage the error message
		 */
		public AbstractValidator(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		/**
		 * Create a new Validator with an error message to display when validation fails.
		 * @param errorMessage the error message to display when validation fails
		 * @param chainedValidator another Validator which is triggered when this Validator succeeds.
		 */
		public AbstractValidator(String errorMessage, IInputValidator chainedValidator) {
			this(errorMessage);
			this.nextValidator = chainedValidator;
		}
		
		/**
		 * Add a possibility to chain validators. A <code>Validator</code> can be associated with
		 * a single other <code>Validator</code> which is triggered if this <code>Validator</code> succeeds.
		 * @param chainedValidator the Validator to trigger if this Validator succeeds.
		 */
		public void addChainedValidator(IInputValidator chainedValidator) {
			// Replaces any earlier successor, since only one is kept. Longer chains are built by
			// nesting validators.
			this.nextValidator = chainedValidator;
		}

		private IInputValidator nextValidator;
		private String errorMessage;

		/**
		 * Uses the {@link #validate(String)} method of the actual Validator implementation
		 * to decide whether the error message or <code>null</code> should be returned. This 
		 * method implements the interface from {@link org.eclipse.jface.dialogs.IInputValidator}.
		 * 
		 * @param newText the text to validate
		 * @return the error message issued when text is not successfully validated, 
		 * 		or <code>null</code> if validation succeeded.
		 */
		@Override
		public String isValid(String newText) {
			// Validators run in chain order and stop at the first failure, so only the first
			// failing validator's message is shown. A null result means the input is valid.
			if (validate(newText)) {
				if (nextValidator != null) {
					return nextValidator.isValid(newText);
				} else {
					return null;
				}
			} else {
				// The message must not be null, because IInputValidator reads a null result as
				// valid input.
				return errorMessage;
			}
		}
		
		/**
		 * Abstract method for validation the input.
		 * @param text the text to Validate
		 * @return <code>true</code> if validation was successful
		 */
		protected abstract boolean validate(String text);
		
	}
	
	/**
	 * A Validator that uses a predefined Regular Expression Pattern to Validate String values. 
	 *
	 */
	private static class RegularExpressionValidator extends AbstractValidator {

		/**
		 * Create a new Validator for the given regular expression (Java syntax) with error message if validation fails.
		 * @param regularExpressionPattern the regular expression
		 * @param errorMessage the error message to display when validation fails
		 */
		public RegularExpressionValidator(String regularExpressionPattern, String errorMessage) {
			super(errorMessage);
			this.regexPattern = regularExpressionPattern;
			// A malformed expression throws PatternSyntaxException here, when the validator is
			// created, not during validation.
			this.compiledPattern = Pattern.compile(regexPattern);
		}
		
		private String regexPattern;
		private Pattern compiledPattern;
		
		@Override
		protected boolean validate(String newText) {
			Matcher m = compiledPattern.matcher(newText);
			// matches() needs the whole input to match, not only a part of it. The input must not
			// be null.
			return m.matches();
		}
		
	}

	/**
	 * A Validator that checks whether a String is a valid Website URL.
	 * This Validator uses a Java implementation of the URI matching Regular Expression
	 * which is described in RFC 3986 Appendix B.
	 */
	private static class URLValidator extends AbstractValidator {

		/**
		 * Create a new URLValidator. 
		 * @param errorMessage the error message to display if validation fails.
		 */
		public URLValidator(String errorMessage) {
			super(errorMessage);
		}
		
		// RFC 3986 appendix B Java regex implementation
		private static final String regexPattern = "^(([^:/?#]+):)?(//([^/?#]*))?([^?#]*)(\\?([^#]*))?(#(.*))?";
		/**
		 * Every group in this pattern is optional, so almost any string matches. The scheme and
		 * host checks below do the real filtering.
		 */
		private Pattern compiledPattern = Pattern.compile(regexPattern);

		@Override
		protected boolean validate(String newURL) {
			Matcher m = compiledPattern.matcher(newURL);
			if (!m.matches()) {
				return false;
			} else {
				String protocol = m.group(2);
				if ("http".equals(protocol) || "https".equals(protocol)) {
					// ok
				} else {
					return false;
				}

				String host = m.group(4);
				if (host == null || "".equals(host)) {
					return false;
				}
				return true;
			}
		}
	}


    /**
     * Validator to check that string contains only valid filename characters.
     * Filenames cannot contain any of the following characters:
     * \ / : * " [ ] : ; | =, 
     * Note: double quotes are in a certain sense "silent" characters: using double-quotes the RCP Wizard accepts characters like : or *. 
     */
    private static class ValidFilenameCharacterValidator extends AbstractValidator  {

    	/**
    	 * Create a new Validator.
    	 * @param errorMessage the error message
    	 */
		public ValidFilenameCharacterValidator(String errorMessage) {
			super(errorMessage);
		}
    	
		/**
		 * Create a new Validator.
		 * @param errorMessage the error message
		 * @param chainedValidator another IInputValidator to be used when this one succeeds.
		 */
		public ValidFilenameCharacterValidator(String errorMessage, IInputValidator chainedValidator) {
			super(errorMessage, chainedValidator);
		}
		
		/**
		 * Each character is searched for on its own; a character is forbidden only if it appears
		 * in this array.
		 */
		private char[] forbiddenCharacters = new char[] {
		    '*', '\\', '"', '/', '[', ']', ':', ';', '|', '=', ','
		};
	    
		@Override
		protected boolean validate(String newValue) {
            for (char forbiddenCharacter : forbiddenCharacters) {
                if (newValue.indexOf(forbiddenCharacter) != -1) {
                    return false;
                }
            }
            // An empty string passes this check. Chain it with notEmpty to reject empty input.
            return true;
		}
    
    }

	/**
	 * Create an IInputValidator which validates that a given input String only contains characters
	 * which are valid in filenames. This does not check whether a filename with this name
	 * already exists or not.
	 * @param errorHint the error message to display when the error is not a valid filename.
	 * @return an IInputValidator that validates file names
	 */
	public static IInputValidator containsOnlyValidFilenameCharacters(String errorHint) {
		return new ValidFilenameCharacterValidator(errorHint);
	}

	/**
	 * Create an IInputValidator which validates that a given input String only contains characters
	 * which are valid in filenames. This does not check whether a filename with this name
	 * already exists or not.
	 * @param errorHint the error message to display when the Validator is not satisfied.
	 * @param chainedValidator another IInputValidator to be triggered if this one succeeds.
	 * @return an IInputValidator that validates file names
	 */
	public static IInputValidator containsOnlyValidFilenameCharacters(String errorHint, IInputValidator chainedValidator) {
		return new ValidFilenameCharacterValidator(errorHint, chainedValidator);
	}

	/**
	 * Create an <code>IInputValidator</code> which checks whether an input field represents a valid
	 * World wide Web URL (WWW Address). 
	 * @param errorHint the error message to display when the input is not a valid URL
	 * @return an IInputValidator that validates web site URLs
	 */
	public static IInputValidator isValidWebsiteURL(String errorHint) {
		return new URLValidator(errorHint);
	}

	/**
	 * Create an {@link IInputValidator} that checks if the input is not empty (after 
	 * trimming leading and trailing spaces).
	 * @param errorHint the error message to display when the input is empty
	 * @return the validator
	 */
	public static IInputValidator notEmpty(String errorHint) {
		return new NotEmptyValidator(errorHint);
	}

	/**
	 * Create an {@link IInputValidator} that checks if the input is not empty (after 
	 * trimming leading and trailing spaces).
	 * @param errorHint the error message to display when the input is empty
	 * @param chainedValidator another validator to use when this one succeeds
	 * @return the validator
	 */
	public static IInputValidator notEmpty(String errorHint, IInputValidator chainedValidator) {
		return new NotEmptyValidator(errorHint, chainedValidator);
	}

	private static class NotEmptyValidator extends AbstractValidator {

		public NotEmptyValidator(String errorMessage) {
			super(errorMessage);
		}

		public NotEmptyValidator(String errorMessage,
				IInputValidator chainedValidator) {
			super(errorMessage, chainedValidator);
		}

		@Override
		public boolean validate(String text) {
			// A null input counts as empty.
			if (text == null) {
				return false;
			}
			// Whitespace-only input such as "  " counts as empty.
			if ("".equals(text.trim())) {
				return false;
			}
			text = text.trim();
			if (text.length() < 1) {
				return false;
			}
			return true;
		}
		
	}

	/**
	 * Create an {@link IInputValidator} that checks if the given input does not equal any of the values
	 * in a List of Strings.
	 * @param errorHint the error message to display when the input is not valid
	 * @param existingValues the list of existing values
	 * @return the validator
	 */
	public static IInputValidator notEqualsExistingValues(String errorHint, List<String> existingValues) {
		return new NotEqualsExistingValidator(errorHint, existingValues);
	}

	/**
	 * Create an {@link IInputValidator} that checks if the given input does not equal any of the values
	 * in a List of Strings.
	 * @param errorHint the error message to display when the input is not valid
	 * @param existingValues the list of existing values
	 * @param chainedValidator another validator to use when this one succeeds
	 * @return the validator
	 */
	public static IInputValidator notEqualsExistingValues(String errorHint, List<String> existingValues, IInputValidator chainedValidator) {
		return new NotEqualsExistingValidator(errorHint, existingValues, chainedValidator);
	}
	
	/**
	 * Create an {@link IInputValidator} that checks if the given input does not equal any of the values
	 * in a List of Strings, unless it is equal to the edited value. This can be used for an input field,
	 * where the user should be able to enter a new value but not a value that is already contained in the
	 * list of existing values.
	 * @param errorHint the error message to display when the input is not valid
	 * @param existingValues the list of existing values
	 * @param editedValue possibility to "exempt" a single string
	 * @param chainedValidator another validator to use when this one succeeds
	 * @return the validator
	 */
	public static IInputValidator notEqualsExistingValues(String errorHint, List<String> existingValues, String editedValue, IInputValidator chainedValidator) {
		return new NotEqualsExistingValidator(errorHint, existingValues, editedValue, chainedValidator);
	}
	
	private static class NotEqualsExistingValidator extends AbstractValidator {

		private String editedValue;
		private List<String> existingValues;
		
		public NotEqualsExistingValidator(String errorMessage, List<String> existingValues) {
			super(errorMessage);
			this.existingValues = existingValues;
		}

		public NotEqualsExistingValidator(String errorMessage, List<String> existingValues, IInputValidator chainedValidator) {
			super(errorMessage, chainedValidator);
			this.existingValues = existingValues;
		}
		
		public NotEqualsExistingValidator(String errorMessage,
				List<String> existingValues, String editedValue, IInputValidator chainedValidator) {
			this(errorMessage, existingValues, chainedValidator);
			this.editedValue = editedValue;
		}

		@Override
		protected boolean validate(String newText) {
			// A null list accepts every input, and so does an empty list.
			if (existingValues == null) {
				return true;
			}
			for (String aValue : existingValues) {
				// The comparison is exact and case-sensitive, and list elements must not be null.
				if (aValue.equals(newText)) {
					// An input equal to editedValue passes even though it is in the list. For
					// example, with existing values [a, b] and editedValue b, the input b passes
					// and a fails.
					if (editedValue != null) {
						if (editedValue.equals(newText)) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			}
			return true;
		}
		
	}
	

}
