package it.jrc.osint.ui.browser;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.net.ProxyData;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.internal.browser.WebBrowserUIPlugin;
import org.osgi.framework.Bundle;

/**
 * Helper locating the XULRunner bundle for the current OS and keeping track
 * of Browser instances, deferring proxy setup until the first one exists.
 */
public class XulRunnerHelper {
	private static final Logger log = LogManager.getLogger(XulRunnerHelper.class.getName());
	/**
	 * Reassigned on every getInstance() call from the OS name. It stays null for OS names matching
	 * neither Windows nor mac.
	 */
	private static String XULRUNNER_BUNDLE_ID = null;
    
    private static final String FIREFOX_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-GB; rv:1.9.2.24) Gecko/20111103 Firefox/3.6.24";

    private static XulRunnerHelper instance;
    
    public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
    public static final String EVENT_HTTP_ON_EXAMINE_RESPONSE = "http-on-examine-response";
    public static final String EVENT_HTTP_ON_MODIFY_REQUEST = "http-on-modify-request";

    private int browserInstanceCount = 0;

    // Deferred data are used to postpone actual setup
    private ProxyData deferredSetProxyData;
    private boolean deferredSetProxyDirectConnection;

    /**
     * Read once, when the class is loaded.
     */
    private static final String osName = System.getProperty("os.name");

    public static XulRunnerHelper getInstance() {

        // The Windows check is case-sensitive, the mac check is not. For example, "Mac OS X"
        // matches.
        if (osName.startsWith("Windows"))
            XULRUNNER_BUNDLE_ID = "org.mozilla.xulrunner.win32.win32.x86";
        else if (osName.toLowerCase().startsWith("mac"))
            XULRUNNER_BUNDLE_ID = "org.mozilla.xulrunner.macosx.cocoa.x86";

        // The instance is created lazily on the first call. The bundle id above is refreshed on
        // every call, even after that.
        if (instance == null)
            instance = new XulRunnerHelper();
        return instance;
    }
    
    /**
     * Fetches the root directory which contains all the XULRunner files.
     */
    public String getXulRunnerRootPath(){

        // Create the file system location from the bundle Id.
        File xulRunnerDir = getDirPathInBundle(XULRUNNER_BUNDLE_ID, "xulrunner");
        // Requires the bundle to hold a "xulrunner" directory. If getDirPathInBundle returns null,
        // null is returned.
        if (xulRunnerDir == null)
            return null;
        return xulRunnerDir.getAbsolutePath();
    }
    
    /**
     * Resolves a file in a bundle to an OS-specific path (directory or file).
     * 
     * @param bundleId
     *            The id of the bundle where the resource exists.
     * @param bundleRelativePath
     *            The relative path within the bundle id.
     * @return The file system path to the directory. null if the path does not exist or any part is null.
     */
    public static File getDirPathInBundle(final String bundleId, final String bundleRelativePath)
    {
        Bundle bundle = Platform.getBundle(bundleId);
        if (bundle == null) {
            return null;
        }

        // Get the entry info and resolve its location
        try {
            final URL filePath = bundle.getEntry(bundleRelativePath);
            if (filePath == null) {
                return null;
            }
            // FileLocator.toFileURL may extract the bundle entry to the local file system, so a
            // real path is available even for jarred bundles.
            final URL localPath = FileLocator.resolve(filePath);
            final File pathInBundle = new File(FileLocator.toFileURL(localPath).getFile());
            // A plain file at that path counts as "not found".
            if (!pathInBundle.isDirectory()) {
                return null;
            }
            return pathInBundle;
        }
        catch (IOException e) {
            // Display error message and return null
            String message = "Invalid Xulrunner installed or not found in bundle:" + bundleId + " Exception: " + e.getMessage();
            // The error is logged under the bundle id. The method then returns null below.
            Status status = new Status(IStatus.ERROR, bundleId, IStatus.ERROR, message, e);
            WebBrowserUIPlugin.getInstance().getLog().log(status);
        }
        return null;
    }

    public void setXulRunnerPathProperty(){
        String propertyKey = "org.eclipse.swt.browser.XULRunnerPath";
        String absolutePathToXulRunner = getXulRunnerRootPath();

        // System.setProperty rejects a null value. SWT reads this property when it creates a
        // Mozilla-based Browser, so it must be set before the first one.
        if (absolutePathToXulRunner != null)
            System.setProperty(propertyKey, absolutePathToXulRunner);
    }
    
    /**
     * Counts Browser instances and performs any deferred setup 
     * 
     * @param browser instance to be initialised
     */
    public synchronized void initBrowser(Browser browser) {
        setUserAgentString(FIREFOX_USER_AGENT);

        // The count is never decremented. Only the first Browser applies the deferred settings,
        // and later proxy changes are applied directly.
        if (browserInstanceCount == 0) {
            // The count is raised before the deferred calls, so setProxyData sees a non-zero count
            // and applies the settings instead of deferring them again.
            browserInstanceCount++;
            // Perform deferred setup
            if (deferredSetProxyData != null) {
                setProxyData(deferredSetProxyData);
            }
            if (deferredSetProxyDirectConnection) {
                setProxyDirectConnection();
            }
            
        } else { // Count this new Browser instance
            browserInstanceCount++;
        }

        initBrowserContextMenu(browser);
    }

    private void initBrowserContextMenu(Browser browser)
    {
    }
    
    /**
     * Configures a direct connection (no proxy); currently does nothing
     */
    public void setProxyDirectConnection() {
    }
    
    /**
     * Handle the Proxy IP address and port;
     * the setup is deferred until a Browser instance exists
     * 
     * @param proxyData: IP address and port
     */
    public void setProxyData(ProxyData proxyData) {
        if (browserInstanceCount == 0) {
            // Before any Browser exists, only the latest data is kept. Earlier calls are
            // overwritten.
            deferredSetProxyData = proxyData;
        } else {
            // The realm is always passed as an empty string.
            setProxyData(proxyData.getProxyHost(), proxyData.getProxyPort(), proxyData.getNonProxiedHostsList(), "", proxyData.getUserId(), proxyData.getUserPassword());
        }
    }
    
    /**
     * User-agent string to be used by the browser; currently does nothing
     * @param userAgent
     */
    private void setUserAgentString(String userAgent) {
    }

    /**
     * Applies the proxy settings to the browser; currently does nothing
     * @param host
     * @param port
     * @param noproxy
     * @param realm
     * @param user
     * @param password
     */
    private void setProxyData(String host, int port, String noproxy, String realm, String user, String password) {

    }
}
