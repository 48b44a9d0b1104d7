/*
 * Drives an SWT browser widget through a search-result site: it injects jQuery, runs parameterised
 * script files that scrape the search query, the result links and the next-page URL, and navigates
 * to further result pages. Every widget access runs on the UI thread through Display, while the
 * calling thread blocks on syncExec or on a latch. Raw scraped strings go through the link
 * extractor script, which rewrites result and next-page URLs and filters out results. Scraped
 * links become bookmarks stamped with the timestamp given at construction.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.console.Console;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.search.LinkExtractorDescription;
import it.jrc.osint.search.SearchPlugin;
import it.jrc.osint.search.URLBookmark;
import it.jrc.osint.util.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;

public class BrowserController {

	private static final Logger log = LogManager
			.getLogger(BrowserController.class.getName());

	private Browser browser;
	private Console console;
	private Date timestamp;
	private LinkExtractorDescription extractorDescription;
	private LinkExtractorScript extractorScript;

	/**
	 * Runs on the UI thread: it registers a one-shot progress listener, then runs the navigation
	 * script. The latch is released either when the page finishes loading or at once when execute
	 * reports failure, and the two flags tell the waiting thread which of these happened.
	 */
	private class LoadNextPageRunnable implements Runnable {

		private CountDownLatch pageLoadedSignal;
		private String script;
		/**
		 * Starts true, so if execute throws, the latch is not released at once, and the waiter
		 * relies on the listener or its timeout.
		 */
		private boolean scriptExecuted = true;
		private boolean loadCompleted;

		public LoadNextPageRunnable(CountDownLatch pageLoadedSignal,
				String loadNextPageScript) {
			this.pageLoadedSignal = pageLoadedSignal;
			this.script = loadNextPageScript;
		}

		public void run() {

			ProgressListener pl = new ProgressListener() {

				@Override
				public void changed(ProgressEvent event) {
				}

				@Override
				public void completed(ProgressEvent event) {
					try {
						// The listener removes itself on its first completed event, so later page
						// loads cannot touch this latch.
						browser.removeProgressListener(this);
					} catch (Throwable t) {
						log.error(
								"LoadNextPageRunnable: Failed to remove progress listener from browser instance",
								t);
					}
					loadCompleted = true;
					pageLoadedSignal.countDown();
				}
			};

			try {
				browser.addProgressListener(pl);
			} catch (Throwable t) {
				log.error(
						"LoadNextPageRunnable: Failed to add progress listener to browser instance",
						t);
			}

			try {
				scriptExecuted = browser.execute(script);
			} catch (Throwable t) {
				log.error("LoadNextPageRunnable: Failed to execute loadNextPageScript",
						t);
			}

			// A false result means no load will follow, so the listener is removed and the waiter
			// is released at once.
			if (!scriptExecuted) {
				browser.removeProgressListener(pl);
				pageLoadedSignal.countDown();
			}
		}

		public boolean scriptExecuted() {
			return this.scriptExecuted;
		}

		public boolean loadCompleted() {
			return this.loadCompleted;
		}
	}

	public BrowserController(Browser browser, Console console,
			LinkExtractorDescription led, Date timestamp) {
		this.browser = browser;
		this.console = console;
		this.extractorDescription = led;
		this.timestamp = timestamp;
		this.extractorScript = new LinkExtractorScriptImpl(this.console,
				extractorDescription.getExtractResultURLScript());
	}

	public void disableBrowserWidget() {
		// syncExec blocks the caller until the UI thread has applied the change.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				browser.setEnabled(false);
			}
		});
	}

	public void enableBrowserWidget() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				browser.setEnabled(true);
			}
		});
	}

	/**
	 * True when the site already has jQuery or the injected script reports a result starting with
	 * "success". Any other result, including null from doEvaluateScript, yields false.
	 */
	public boolean injectJQuery() {

		// don't inject JQuery if site already pre-loaded JQuery
		if (extractorDescription.getSiteAlreadyJQuery()) {
			return true;
		}

		String jQueryScript = FileUtil.readFile(SearchPlugin.getPlugin()
				.getScriptFolderPath()
				+ File.separator
				+ "jquery"
				+ File.separator + "jquery-3.3.1.min.js");

		String result = this.doEvaluateScript(jQueryScript);
		if (result == null) {
			log.error("Failed to inject jquery. Script returned null results");
			return false;
		} else if (result.startsWith("error")) {
			log.error("Failed to inject jquery. Script returned error condition:"
					+ result);
			return false;
		} else if (result.startsWith("success")) {
			return true;
		}

		else
			return false;

	}

	/**
	 * Gives "" when no selector is configured, null when evaluation fails or the script reports
	 * "null" or "no-result", and otherwise the raw script text.
	 */
	public String scrapeSearchQueryJQuery() {

		String jQueryExpr = extractorDescription.getSearchQueryJQuerySelector();

		if (jQueryExpr == null || "".equals(jQueryExpr)) {
			return "";
		}

		String script = getParameterisedJavascript(
				"jquery/searchQuery.js", "@@jQueryExpr@@", jQueryExpr);

		String result = this.doEvaluateScript(script);
		if (result == null) {
			log.error("Failed to scrape search query from result page. Script returned null results");
			return null;
		} else if (result.startsWith("null")) {
			log.error("Failed to scrape search query from result page. Script returned null");
			return null;
		} else if (result.startsWith("no-result")) {
			log.error("Failed to scrape search query from result page. Script returned: "
					+ result);
			return null;
		} else {
			return result;
		}
	}

	/**
	 * Null on failure; otherwise the extractor script turns the raw text and page index into the
	 * returned URL.
	 */
	public String scrapeNextResultPageURLJQuery(int pageIndex) {

		String xpath = extractorDescription.getNextPageJQuerySelector();

		String script = getParameterisedJavascript(
				"jquery/nextResultPage.js", "@@jQueryExpr@@", xpath);

		String result = this.doEvaluateScript(script);

		if (result == null || result.equals("null")) {
			log.error("Failed to scrape next result page. Script returned null results");
			return null;
		} else if (result.startsWith("no-result")) {
			log.error("Failed to scrape next result page. Script returned: "
					+ result);
			return null;
		} else {
			result = extractNextPageURL(result, pageIndex);
			return result;
		}
	}

	/**
	 * Never returns null; every failure yields an empty list.
	 */
	public List<URLBookmark> scrapeResultLinksJQuery() {

		List<URLBookmark> resultLinks = new ArrayList<URLBookmark>();

		String jQueryExpr = extractorDescription
				.getResultLinkJQuerySelector();

		String script = getParameterisedJavascript(
				"jquery/resultLinks.js", "@@jQueryExpr@@", jQueryExpr);

		String result = this.doEvaluateScript(script);

		if (result == null) {
			log.error("Failed to scrape result links. Script returned null results.");
			return resultLinks;
		} else if (result.startsWith("no-result")) {
			log.error("Failed to scrape result links. Script returned: "
					+ result);
			return resultLinks;
		}

		// the result alternates url and title, separated by "%00"
		String[] splittedResult = result.split("%00");

		if (splittedResult == null || splittedResult.length < 2) {
			log.error("Failed to scrape result links. Result String is empty.");
			return resultLinks;
		}

		// Reads url-title pairs, dropping a trailing unpaired item: three parts "u1", "t1", "u2"
		// yield only the u1/t1 bookmark.
		for (int i = 0; i + 1 < splittedResult.length; i += 2) {

			String url = splittedResult[i];
			String title = splittedResult[i + 1];

			String extractedResultURL = extractResultURL(url);

			if (extractedResultURL == null || extractedResultURL.equals(""))
				continue;

			URLBookmark bm = new URLBookmarkImpl(this.timestamp);
			// The stored URL is the extractor's rewrite, not the raw scraped link.
			bm.setURL(extractResultURL(url));
			bm.setTitle(title);

			// A true result from the filter drops the link.
			if (filterResultURL(bm.getURL()))
				continue;

			resultLinks.add(bm);
		}
		return resultLinks;
	}

	private boolean filterResultURL(String url) {
		return this.extractorScript.filterResultURL(url);
	}

	private String extractNextPageURL(String url, int pageIndex) {
		return this.extractorScript.extractNextPageURL(url, pageIndex);
	}

	private String extractResultURL(String url) {
		return this.extractorScript.extractResultURL(url);
	}

	public void setUrl(final String initialURL) {
		// asyncExec returns at once; navigation happens later on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				setUrl(browser, initialURL);
			}
		});

	}

	/**
	 * Sends fixed User-Agent and no-cache headers and returns the widget's own success flag.
	 */
	private boolean setUrl(Browser browserWidget, String url) {
		return browserWidget
				.setUrl(url,
						null,
						new String[] {
								"User-Agent: Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)",
								"Cache-Control: no-cache" });
	}

	// waits a random 5 to 10 seconds, then navigates to the given URL
	public boolean loadNextResultPage(String nextPageURL) {

		// Math.random()*10000 is in [0, 10000); values below 5000 get 5000 added, so 3200 becomes
		// 8200 and 7400 stays, giving 5000 to 9999 ms.
		long pause = (long) (Math.random() * 10000);
		if (pause < 5000)
			pause = pause + 5000;
		try {
			Thread.sleep(pause);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller and returns false without navigating.
			Thread.currentThread().interrupt();
			return false;
		}

		// Backslashes are escaped before quotes, so "it's" becomes "it\'s" and stays inside the
		// single-quoted literal; a null URL becomes the text "null".
		String escapedURL = nextPageURL == null ? null : nextPageURL
				.replace("\\", "\\\\").replace("'", "\\'");
		String javascriptlet = "javascript:window.location='" + escapedURL
				+ "';";

		final CountDownLatch pageLoadedSignal = new CountDownLatch(1);
		LoadNextPageRunnable loadNextPageRunnable = new LoadNextPageRunnable(
				pageLoadedSignal, javascriptlet);
		Display.getDefault().asyncExec(loadNextPageRunnable);

		try {
			// True only when the latch opens within 20 seconds, the script ran and the load
			// completed.
			if (!pageLoadedSignal.await(20, TimeUnit.SECONDS))
				return false;
			if (!loadNextPageRunnable.scriptExecuted())
				return false;
			else if (!loadNextPageRunnable.loadCompleted())
				return false;
			else
				return true;

		} catch (InterruptedException e) {
			return false;
		}

	}

	/**
	 * Blocks the caller until the UI thread has evaluated the script. The list carries the result
	 * out of the Runnable. A null result becomes "null". Null is returned when nothing was added,
	 * that is when the evaluation threw.
	 */
	private String doEvaluateScript(final String script) {

		final List<String> executionResult = new ArrayList<String>();

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					String scriptResult = (String) browser.evaluate(script);
					if (scriptResult != null) {
						executionResult.add(scriptResult);
					} else {
						executionResult.add("null");
					}
				} catch (Throwable t) {
					log.error("Failed to evaluate script", t);
				}
			}
		});

		if (executionResult.isEmpty())
			return null;

		return executionResult.get(0);

	}

	/**
	 * Replaces only the first match of the placeholder; quoteReplacement keeps any $ or \ in the
	 * value literal.
	 */
	private String getParameterisedJavascript(String scriptName, String regex,
			String replaceValue) {

		String script = FileUtil.readFile(SearchPlugin.getPlugin()
				.getScriptFolderPath()
				+ File.separator
				+ scriptName);

		Pattern pattern = Pattern.compile(regex);
		Matcher m = pattern.matcher(script);
		script = m.replaceFirst(Matcher.quoteReplacement(replaceValue));

		return script;
	}
}
