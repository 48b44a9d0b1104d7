/*
 * Stand-in for the outside library it.jrc.emmutils (EMM utilities), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.emmutils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The body of one HTTP GET, read as a stream. The constructor sends the request, follows
 * redirects and reads the response headers; it never throws. A failure to connect (unknown host,
 * refused connection, timeout, TLS error, a URL that is not http or https) gives the status -1 and
 * an empty body. Error responses (4xx, 5xx) give their status and their error body.
 * <p>
 * Redirects (301, 302, 303, 307, 308) are followed up to {@value #MAX_REDIRECTS} times, across
 * http and https, with the cookies set along the way. The crawler constructor
 * {@link #HTTPStream(String, String, Pattern)} does not follow 301: it reports status 301 with
 * the target in {@link #getRedirectLocation()}, as the crawler treats a permanent move as a new
 * url of its own.
 * <p>
 * The proxy set with {@link #setProxy} or {@link #disableProxy()} applies to every stream opened
 * afterwards. Before either is called the JVM's default proxy selection applies.
 */
public class HTTPStream extends InputStream {
	/** Connect and read timeout of the crawler constructor, and for a timeout of zero or less. */
	public static final int DEFAULT_TIMEOUT_MS = 30000;
	/** The most redirects followed for one stream. */
	public static final int MAX_REDIRECTS = 20;
	/** Sent with every request. */
	public static final String USER_AGENT = "Mozilla/5.0 (compatible; it.jrc.emmutils.HTTPStream; Java "
		+ System.getProperty("java.version") + ")";
	private static final String XHOST_HEADER = "X-Host";

	/** Null until setProxy or disableProxy is called: the JVM decides. */
	private static volatile ProxySettings proxySettings;

	private int status = -1;
	private String uri;
	private String redirectLocation;
	private String mimeType;
	private String encoding;
	private String lastModified;
	private String host;
	private boolean xhost;
	private IOException failure;

	private HttpURLConnection connection;
	private InputStream body;
	private boolean endReached;
	private boolean closed;

	/**
	 * Fetches the url with the given connect and read timeout in milliseconds. Used for images:
	 * all redirects are followed. {@link #getEncoding()} is null if the server names no charset.
	 */
	public HTTPStream(String url, long timeoutMs) {
		this(url, null, null, null, timeoutMs, true);
	}

	/**
	 * Fetches the url with the given connect and read timeout in milliseconds, following all
	 * redirects. {@link #getEncoding()} gives defaultEncoding if the server names no charset.
	 */
	public HTTPStream(String url, String defaultEncoding, long timeoutMs) {
		this(url, null, null, defaultEncoding, timeoutMs, true);
	}

	/**
	 * The crawler's request, with the timeout {@value #DEFAULT_TIMEOUT_MS} ms. A non-empty
	 * lastModified (the Last-Modified value of an earlier fetch) is sent as If-Modified-Since, so
	 * an unchanged page gives 304. A 301 is not followed (see the class comment). With an
	 * xhostPattern, {@link #getXhost()} tells whether an X-Host response header matches it.
	 */
	public HTTPStream(String url, String lastModified, Pattern xhostPattern) {
		this(url, lastModified, xhostPattern, null, DEFAULT_TIMEOUT_MS, false);
	}

	private HTTPStream(String url, String ifModifiedSince, Pattern xhostPattern, String defaultEncoding,
			long timeoutMs, boolean followPermanent) {
		int timeout = (timeoutMs <= 0) ? DEFAULT_TIMEOUT_MS : (int) Math.min(timeoutMs, Integer.MAX_VALUE);
		uri = url;
		try {
			open(url, ifModifiedSince, timeout, followPermanent);
		} catch (IOException e) {
			fail(e);
		} catch (RuntimeException e) {
			// e.g. IllegalArgumentException from a URL the JDK refuses
			fail(new IOException(e.toString(), e));
		}
		if (status > 0) {
			readHeaders(xhostPattern);
		}
		if (encoding == null) encoding = defaultEncoding;
		if (body == null) endReached = true;
	}

	/**
	 * Sets the HTTP proxy for all streams opened from now on. Hosts matching an entry of
	 * nonProxyHosts are reached directly. The list is separated by commas (also "|", ";" or
	 * blanks); an entry may use "*" as wildcard ("*.example.org", "192.168.*"), an entry starting
	 * with "." matches that domain and its subdomains, and "&lt;local&gt;" matches host names
	 * without a dot. A port that is not a positive number counts as 80. With a user, the proxy gets
	 * basic authentication: sent up front on http requests and given on request for https
	 * tunnels. A null or empty host is the same as {@link #disableProxy()}.
	 */
	public static void setProxy(String host, String port, String nonProxyHosts, String user, String password) {
		if (host == null || host.trim().isEmpty()) {
			disableProxy();
			return;
		}
		int portNumber = 80;
		try {
			portNumber = Integer.parseInt(port == null ? "" : port.trim());
		} catch (NumberFormatException e) {
			// keeps 80
		}
		if (portNumber <= 0 || portNumber > 65535) portNumber = 80;
		List<Pattern> bypass = new ArrayList<>();
		if (nonProxyHosts != null) {
			for (String entry : nonProxyHosts.split("[,|;\\s]+")) {
				Pattern p = hostPattern(entry.trim());
				if (p != null) bypass.add(p);
			}
		}
		String u = (user == null || user.isEmpty()) ? null : user;
		proxySettings = new ProxySettings(host.trim(), portNumber, bypass, u, password == null ? "" : password);
	}

	/** Makes all streams opened from now on connect directly, without proxy. */
	public static void disableProxy() {
		proxySettings = ProxySettings.DIRECT;
	}

	/** The HTTP status of the last response, or -1 if no response came. */
	public int getStatus() {
		return status;
	}

	/**
	 * The URL of the last request: the final URL after the redirects followed, or the url that
	 * answered with an unfollowed redirect. Without a response it is the url of the request that
	 * failed, or the url as given if no request could be made.
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * The absolute target of the last redirect seen, followed or not, or null if there was none.
	 */
	public String getRedirectLocation() {
		return redirectLocation;
	}

	/**
	 * The content type as a short name: "html" (text/html, application/xhtml+xml), "text"
	 * (text/plain), "xml" (text/xml, application/xml, any "+xml" type), "pdf" (application/pdf).
	 * Any other type is returned as its lower-case MIME type without parameters, e.g.
	 * "image/jpeg". Without a Content-Type header the type is guessed from the first bytes and
	 * then from the file name. Null if no type is known or there was no response.
	 */
	public String getType() {
		if (mimeType == null) return null;
		switch (mimeType) {
			case "text/html":
			case "application/xhtml+xml":
				return "html";
			case "text/plain":
				return "text";
			case "text/xml":
			case "application/xml":
				return "xml";
			case "application/pdf":
			case "application/x-pdf":
				return "pdf";
			default:
				return mimeType.endsWith("+xml") ? "xml" : mimeType;
		}
	}

	/**
	 * The charset named in the Content-Type header, as the server wrote it (e.g. "UTF-8" or
	 * "utf-8"). If there is none, the default encoding given to the constructor, else null.
	 */
	public String getEncoding() {
		return encoding;
	}

	/** The Last-Modified header of the response, as sent, or null. */
	public String getLastModified() {
		return lastModified;
	}

	/** The host of {@link #getURI()} in lower case, or null. */
	public String getHost() {
		return host;
	}

	/** True if the crawler's pattern was given and finds a match in an X-Host response header. */
	public boolean getXhost() {
		return xhost;
	}

	/** Why no response came, for status -1; else null. */
	public IOException getFailure() {
		return failure;
	}

	@Override
	public int read() throws IOException {
		if (closed) throw new IOException("HTTPStream closed");
		if (endReached) return -1;
		int b = body.read();
		if (b < 0) endReached = true;
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (closed) throw new IOException("HTTPStream closed");
		if (length == 0) return 0;
		if (endReached) return -1;
		int n = body.read(buffer, offset, length);
		if (n < 0) endReached = true;
		return n;
	}

	@Override
	public int available() throws IOException {
		if (closed) throw new IOException("HTTPStream closed");
		return endReached ? 0 : body.available();
	}

	/**
	 * Closes the body. A body not read to its end also drops the connection. Closing twice does
	 * nothing, and errors while closing are ignored.
	 */
	@Override
	public void close() {
		if (closed) return;
		closed = true;
		if (body != null) {
			try {
				body.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		if (connection != null && !endReached) connection.disconnect();
		body = null;
		connection = null;
	}

	@Override
	public String toString() {
		return "HTTPStream[" + status + " " + uri + (failure != null ? " " + failure : "") + "]";
	}

	private void open(String url, String ifModifiedSince, int timeout, boolean followPermanent)
			throws IOException {
		if (url == null || url.trim().isEmpty()) throw new IOException("no url given");
		HTTPUrl current = new HTTPUrl(url);
		CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		for (int redirects = 0; ; redirects++) {
			URI target = URI.create(current.getUrl());
			String scheme = target.getScheme() == null ? "" : target.getScheme();
			if (!scheme.equals("http") && !scheme.equals("https")) {
				throw new IOException("not an http or https url: " + current.getUrl());
			}
			if (current.getHost() == null) throw new IOException("no host in url: " + current.getUrl());
			uri = target.toString();
			host = current.getHost();

			HttpURLConnection c = connect(target, host, ifModifiedSince, timeout, target.getHost() != null ? cookies : null);
			connection = c;
			int code = c.getResponseCode();
			if (code < 0) throw new IOException("no valid HTTP response from " + uri);
			if (target.getHost() != null) cookies.put(target, c.getHeaderFields());
			status = code;

			boolean redirect = code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
			if (redirect) {
				String location = c.getHeaderField("Location");
				HTTPUrl next = null;
				if (location != null && !location.trim().isEmpty()) {
					next = new HTTPUrl(current, location);
					redirectLocation = next.getUrl();
				}
				boolean follow = next != null && next.getHost() != null
					&& (followPermanent || code != 301) && redirects < MAX_REDIRECTS
					&& (redirectLocation.startsWith("http://") || redirectLocation.startsWith("https://"));
				if (follow) {
					discard(c);
					current = next;
					continue;
				}
			}
			body = new BufferedInputStream(responseBody(c));
			return;
		}
	}

	private static HttpURLConnection connect(URI target, String host, String ifModifiedSince, int timeout,
			CookieManager cookies) throws IOException {
		URL url = target.toURL();
		ProxySettings settings = proxySettings;
		Proxy proxy = settings == null ? null : settings.proxyFor(host);
		HttpURLConnection c = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setInstanceFollowRedirects(false);
		c.setUseCaches(false);
		c.setRequestProperty("User-Agent", USER_AGENT);
		c.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		if (ifModifiedSince != null && !ifModifiedSince.trim().isEmpty()) {
			c.setRequestProperty("If-Modified-Since", ifModifiedSince.trim());
		}
		if (cookies != null) {
			for (Map.Entry<String, List<String>> e : cookies.get(target, Collections.emptyMap()).entrySet()) {
				if (!e.getValue().isEmpty()) c.setRequestProperty(e.getKey(), String.join("; ", e.getValue()));
			}
		}
		if (proxy != null && proxy.type() == Proxy.Type.HTTP && settings.user != null) {
			c.setAuthenticator(settings.authenticator);
			// the header is only safe on plain http; on https it would go through the tunnel
			if (target.getScheme().equals("http")) {
				c.setRequestProperty("Proxy-Authorization", settings.basicAuth);
			}
		}
		return c;
	}

	private static InputStream responseBody(HttpURLConnection c) throws IOException {
		InputStream in;
		if (c.getResponseCode() >= 400) {
			in = c.getErrorStream();
		} else {
			try {
				in = c.getInputStream();
			} catch (IOException e) {
				in = c.getErrorStream();
			}
		}
		return in != null ? in : InputStream.nullInputStream();
	}

	/** Reads away a redirect's small body so the connection can be reused; drops it otherwise. */
	private static void discard(HttpURLConnection c) {
		try (InputStream in = responseBody(c)) {
			byte[] buffer = new byte[8192];
			int total = 0;
			int n;
			while (total < 65536 && (n = in.read(buffer)) >= 0) total += n;
			if (total >= 65536) c.disconnect();
		} catch (IOException e) {
			c.disconnect();
		}
	}

	private void readHeaders(Pattern xhostPattern) {
		HttpURLConnection c = connection;
		String contentType = c.getHeaderField("Content-Type");
		if (contentType != null) {
			String[] parts = contentType.split(";");
			String mime = parts[0].trim().toLowerCase(Locale.ROOT);
			mimeType = mime.isEmpty() ? null : mime;
			for (int i = 1; i < parts.length; i++) {
				String p = parts[i].trim();
				int eq = p.indexOf('=');
				if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase("charset")) {
					String cs = p.substring(eq + 1).trim();
					if (cs.length() >= 2 && cs.startsWith("\"") && cs.endsWith("\"")) {
						cs = cs.substring(1, cs.length() - 1).trim();
					}
					if (!cs.isEmpty()) encoding = cs;
				}
			}
		}
		if (mimeType == null && status == 200 && body != null) {
			try {
				mimeType = URLConnection.guessContentTypeFromStream(body);
			} catch (IOException e) {
				// left to the name below
			}
			if (mimeType == null) {
				String path = URI.create(uri).getPath();
				if (path != null) mimeType = URLConnection.guessContentTypeFromName(path);
			}
		}
		lastModified = c.getHeaderField("Last-Modified");
		if (xhostPattern != null) {
			for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
				if (e.getKey() != null && e.getKey().equalsIgnoreCase(XHOST_HEADER)) {
					for (String value : e.getValue()) {
						if (value != null && xhostPattern.matcher(value).find()) xhost = true;
					}
				}
			}
		}
	}

	private void fail(IOException e) {
		failure = e;
		status = -1;
		if (connection != null) connection.disconnect();
		connection = null;
		body = null;
	}

	/** A pattern for one non-proxy entry, matched against the whole host name; null if empty. */
	private static Pattern hostPattern(String entry) {
		if (entry.isEmpty()) return null;
		if (entry.equalsIgnoreCase("<local>")) return Pattern.compile("[^.]+");
		String e = entry.toLowerCase(Locale.ROOT);
		// a scheme or port in the entry is ignored: only hosts are compared
		int scheme = e.indexOf("://");
		if (scheme >= 0) e = e.substring(scheme + 3);
		int slash = e.indexOf('/');
		if (slash >= 0) e = e.substring(0, slash);
		if (e.matches(".*:\\d+") && !e.startsWith("[")) e = e.substring(0, e.lastIndexOf(':'));
		if (e.startsWith(".")) e = "*" + e + "|" + e.substring(1);
		StringBuilder regex = new StringBuilder();
		for (String alternative : e.split("\\|")) {
			if (regex.length() > 0) regex.append('|');
			String[] pieces = alternative.split("\\*", -1);
			for (int i = 0; i < pieces.length; i++) {
				if (i > 0) regex.append(".*");
				if (!pieces[i].isEmpty()) regex.append(Pattern.quote(pieces[i]));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}

	/** One immutable proxy configuration, shared by all streams. */
	private static final class ProxySettings {
		static final ProxySettings DIRECT = new ProxySettings(null, 0, List.of(), null, null);

		final Proxy proxy;
		final List<Pattern> bypass;
		final String user;
		final String basicAuth;
		final Authenticator authenticator;

		ProxySettings(String host, int port, List<Pattern> bypass, String user, String password) {
			this.proxy = host == null ? Proxy.NO_PROXY
				: new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
			this.bypass = List.copyOf(bypass);
			this.user = user;
			if (user != null) {
				this.basicAuth = "Basic " + Base64.getEncoder()
					.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
				final char[] secret = password.toCharArray();
				this.authenticator = new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						if (getRequestorType() != RequestorType.PROXY) return null;
						return new PasswordAuthentication(user, secret.clone());
					}
				};
			} else {
				this.basicAuth = null;
				this.authenticator = null;
			}
		}

		Proxy proxyFor(String host) {
			if (proxy == Proxy.NO_PROXY || host == null) return Proxy.NO_PROXY;
			String h = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
			for (Pattern p : bypass) {
				if (p.matcher(h).matches() || p.matcher(host).matches()) return Proxy.NO_PROXY;
			}
			return proxy;
		}
	}
}
