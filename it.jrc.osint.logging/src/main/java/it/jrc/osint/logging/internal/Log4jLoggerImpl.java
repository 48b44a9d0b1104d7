/*
 * Declares an empty class with no fields, constructors or methods.
 */
package it.jrc.osint.logging.internal;

public class Log4jLoggerImpl {

}
