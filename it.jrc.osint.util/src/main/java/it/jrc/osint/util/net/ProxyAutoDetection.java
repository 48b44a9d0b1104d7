/*
 * Detects the environment's proxy settings, installs them as the JVM-wide default ProxySelector,
 * and checks whether an HTTP request to a test URL succeeds. Failures are logged and reported as
 * null or false rather than thrown.
 */
package it.jrc.osint.util.net;

import com.btr.proxy.search.ProxySearch;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.List;

public class ProxyAutoDetection {

	private static final Logger log = LogManager.getLogger(ProxyAutoDetection.class.getName());
	
	public static ProxySelector detectAndSetProxySelector() {
		try {
			ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();		
			ProxySelector detectedSelector = proxySearch.getProxySelector();
			if( detectedSelector != null ) {
				// A null detection result leaves the current JVM default untouched.
				ProxySelector.setDefault(detectedSelector);
			}
			return detectedSelector;
		} catch (Throwable t ) {
			ProxyAutoDetection.log.error("Failed to detect proxy settings", t);
			return null;
		}
	}
	
	public static void clearProxySelector() {
		try {
			ProxySelector.setDefault(null);
		} catch (Throwable t) {
			ProxyAutoDetection.log.error("Failed to clear default proxy selector", t);
		}
	}
	
	public static boolean validateConnection(String testURL, ProxySelector proxySelector ) {
		if( proxySelector == null ) {
			ProxyAutoDetection.log.debug("No proxySelector given");
			return false;
		}
		
		try {
			URI testURI = URI.create(testURL);
			ProxyAutoDetection.log.debug("Found the following proxy information for URL " + testURL);
			// The given selector is consulted only for logging. The connection below uses
			// whichever default selector is installed, such as the one set by
			// detectAndSetProxySelector.
			List<Proxy> proxies = proxySelector.select(testURI);
			for( Proxy p : proxies ) {
				ProxyAutoDetection.log.debug(p.toString());
			}
			ProxyAutoDetection.log.debug("Trying to establish connection to URL " + testURL);
			URL url = new URL(testURL);
			// A URL whose protocol does not yield an HttpURLConnection fails this cast, and the
			// catch block reports false.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
			connection.setRequestMethod("GET");
			connection.setReadTimeout(15 * 1000); // 15 seconds read timeout
			connection.connect();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				stringBuilder.append(line + "\n");
			}
			String resultString = stringBuilder.toString(); 
			ProxyAutoDetection.log.debug(resultString);
			// Every line read, even an empty one, adds a newline, so only a body with no
			// characters yields false. An HTTP error status makes getInputStream throw, which also
			// yields false.
			if( resultString.length() > 0 ) {
				return true;
			}
			else {
				return false;
			}
			}
			} finally {
				connection.disconnect();
			}

		} catch (Throwable t ) {
			ProxyAutoDetection.log.error("Failed to validate connection", t);
			return false;
		}

	}
}
