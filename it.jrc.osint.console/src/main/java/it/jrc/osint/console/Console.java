package it.jrc.osint.console;

import it.jrc.osint.operations.ErrorCondition;

/**
 * Interface to display prompter to the user
 * 
 * TODO: Translations!
 * 
 */
public interface Console {

	/**
	 * log an information message to the console
	 * 
	 * @param aMessage
	 *            message to display
	 */
	void info(String aMessage);

	/**
	 * log a warning message that is presented to the user with some highlight.
	 * 
	 * @param aMessage
	 *            message to display
	 */
	void warn(String aMessage);

	/**
	 * log an error message that is presented to the user with some highlight.
	 * 
	 * @param aMessage
	 *            message to display
	 */
	void error(String aMessage);

	/**
	 * Log the error message formatting the first parameter passing each
	 * parameter after it as a parameter to
	 * {@link java.text.MessageFormat#format(String, Object...)} to fill up the
	 * formatting place holders.
	 * 
	 * @param aFormatMessage
	 *            A formatting message to fill up with the values in the
	 *            vararags
	 * @param arguments
	 *            The arguments to fill up placeholders in aFormatMessage
	 */
	void error(String aFormatMessage, Object... arguments);

	/**
	 * Log the provided error condition to system. The method can be overridden
	 * to filter the messages provided to the user. The default implementation
	 * will call the {@link ErrorCondition#toString()} method and log the string
	 * obtained at error level.
	 * 
	 * @param errorCondition
	 *            the error condition to log, ignored if null
	 */
	void error(ErrorCondition errorCondition);

}
