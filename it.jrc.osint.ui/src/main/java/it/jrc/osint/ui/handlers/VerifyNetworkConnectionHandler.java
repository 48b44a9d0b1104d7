/*
 * Command handler that reports proxy detection and connectivity to the console. It gets a proxy
 * selector from ProxyAutoDetection. When one is found, it lists the proxies chosen for the test
 * URL and tries a connection through that selector.
 */
package it.jrc.osint.ui.handlers;

import it.jrc.osint.console.Console;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.net.ProxyAutoDetection;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class VerifyNetworkConnectionHandler extends AbstractHandler {

	private static final Logger log = 
		LogManager.getLogger(
				VerifyNetworkConnectionHandler.class.getName());
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			String testURL = "http://www.google.com";
			Console console = OSINTConsolePlugin.getConsole();
			ProxySelector proxySelector = 
				ProxyAutoDetection.detectAndSetProxySelector();
			if (proxySelector == null) {
				// With no selector, the connection test is skipped and only this message is
				// printed.
				console.info("No proxy information found");
			} else {
				console.info("Proxy information found");
				List<Proxy> proxies = proxySelector.select(new URI(testURL));
				console.info("Using the following settings to connect to "+testURL);
				for (Proxy p : proxies) {
					console.info(p.toString());
				}
				console.info("Trying to connect to "+testURL);
				boolean validateConnection = 
					ProxyAutoDetection.
						validateConnection("http://www.google.com", proxySelector);
				if (validateConnection) {
					console.info("Connection to "+testURL+" succeeded");
				} else {
					console.error("Could not connect to "+testURL);
					console.error("Please check your proxy settings");
				}			
			}
			
		} catch (Throwable t) {
			// Any failure, such as a null console or a bad URI, is rethrown wrapped for the
			// command framework.
			throw new ExecutionException("Failed to check http connection", t);
		}
		return null;
	}

	public boolean isEnabled() {
		return true;
	}
	
}
