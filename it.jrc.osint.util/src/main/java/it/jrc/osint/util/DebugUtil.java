package it.jrc.osint.util;

/**
 * Utility for centralized management of debug flags.
 *
 */
public class DebugUtil {

    
    /** 
     * Returns whether we are running in debug mode. This is controlled by passing 
     * a system property <code>-DosintDebug=true</code> to the JVM.
     *  
     * @return whether we are running in debug mode (false by default).
     */
    public static boolean inDebugMode() {
        // Read on every call, so a change at runtime takes effect. Only the exact lowercase "true"
        // turns it on; an unset property means false.
        String debug = System.getProperty("osintDebug");
        return "true".equals(debug);
    }
    
    /**
     * Controlled by passing a system property <code>-DosintMock=true</code> to the JVM.
     * 
     * @return whether we should use the mock version of those feed source implementations that have
     * mock support.
     */
    public static boolean useMockImplementation() {
        String mockMode = System.getProperty("osintMock");
        return "true".equals(mockMode);
    }
    
}
