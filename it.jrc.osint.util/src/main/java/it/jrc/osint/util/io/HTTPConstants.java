/*
 * Holds the HTTP status codes 200 (OK) and 304 (Not Modified).
 */
package it.jrc.osint.util.io;

public class HTTPConstants {

    public static final int SC_OK = 200;
    public static final int SC_NOT_MODIFIED = 304;
}
