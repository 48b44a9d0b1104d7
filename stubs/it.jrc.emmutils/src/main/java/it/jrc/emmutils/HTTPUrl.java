/*
 * Stand-in for the outside library it.jrc.emmutils (EMM utilities), which no Maven registry serves.
 * Written from its callers in this tree; it is not the original code.
 */
package it.jrc.emmutils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A URL as the crawler keys it. The constructors never throw: links taken from HTML pages are
 * often malformed, and the callers build these objects outside any try block of their own.
 * <p>
 * {@link #getUrl()} gives the normalised absolute form: scheme and host in lower case, the
 * default port dropped, an empty http(s) path turned into "/", "." and ".." segments resolved,
 * characters that URIs do not allow percent-encoded as UTF-8, and the fragment dropped. Links
 * with other schemes (mailto:, javascript:, ftp:, ...) keep their scheme and text. Text that still
 * cannot be parsed is returned trimmed and without fragment, and such a URL has no host.
 */
public class HTTPUrl {
	private final String url;
	private final URI uri;

	/**
	 * Parses an absolute URL. Text without a scheme that does not start with "/" or "." is taken
	 * as "http://" plus the text, so "www.example.org/news" works. Null gives "".
	 */
	public HTTPUrl(String url) {
		String text = stripFragment(url == null ? "" : url.trim());
		if (!text.isEmpty() && !hasScheme(text) && !text.startsWith("/") && !text.startsWith(".")) {
			text = "http://" + text;
		}
		this.uri = normalise(parse(text));
		this.url = uri != null ? uri.toString() : text;
	}

	/**
	 * Resolves the link against the base, as a browser does: absolute links stay as they are,
	 * relative ones are taken from the base page. An empty or fragment-only link gives the base
	 * itself. A null base works like {@link #HTTPUrl(String)} without the "http://" guess.
	 */
	public HTTPUrl(HTTPUrl base, String relativeOrAbsolute) {
		String text = stripFragment(relativeOrAbsolute == null ? "" : relativeOrAbsolute.trim());
		URI ref = parse(text);
		URI resolved = null;
		if (ref != null && ref.isAbsolute()) {
			resolved = ref;
		} else if (base != null && base.uri != null && !base.uri.isOpaque()) {
			if (text.isEmpty()) {
				resolved = base.uri;
			} else if (ref != null) {
				resolved = resolve(base.uri, ref, text);
			}
		}
		this.uri = normalise(resolved);
		if (uri != null) {
			this.url = uri.toString();
		} else if (text.isEmpty() && base != null) {
			this.url = base.url;
		} else {
			this.url = text;
		}
	}

	/** The normalised absolute URL, never null. */
	public String getUrl() {
		return url;
	}

	/**
	 * The host in lower case, or null if the URL has none. Host names that java.net.URI does not
	 * accept as such (e.g. with "_") are taken from the authority text.
	 */
	public String getHost() {
		if (uri == null || uri.isOpaque()) return null;
		if (uri.getHost() != null) return uri.getHost();
		String authority = uri.getRawAuthority();
		if (authority == null) return null;
		int at = authority.lastIndexOf('@');
		if (at >= 0) authority = authority.substring(at + 1);
		int colon = authority.lastIndexOf(':');
		if (colon >= 0 && authority.indexOf(']') < colon) authority = authority.substring(0, colon);
		return authority.isEmpty() ? null : authority.toLowerCase(Locale.ROOT);
	}

	/**
	 * True if this URL has the same host as the base, ignoring case. URLs without a host (mailto:,
	 * javascript:, unparsable text) are never local.
	 */
	public boolean isLocal(HTTPUrl base) {
		if (base == null) return false;
		String host = getHost();
		String baseHost = base.getHost();
		return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
	}

	@Override
	public String toString() {
		return url;
	}

	/**
	 * java.net.URI follows RFC 2396, which differs from browsers (RFC 3986) for a reference made of
	 * a query only; that case is handled here. Base URLs always have a path after
	 * normalisation, which avoids the URI bug with an empty base path.
	 */
	private static URI resolve(URI base, URI ref, String text) {
		if (text.startsWith("?") && base.getRawAuthority() != null) {
			return parse(base.getScheme() + "://" + base.getRawAuthority() + base.getRawPath() + ref.toString());
		}
		try {
			return base.resolve(ref);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Parses the text, percent-encoding what URIs do not allow; null if it still fails. */
	private static URI parse(String text) {
		if (text == null) return null;
		try {
			return new URI(text);
		} catch (URISyntaxException e) {
			// retried below with illegal characters encoded
		}
		try {
			return new URI(encodeBrackets(encodeIllegal(text)));
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Lower-cases scheme and host, drops the default port and the fragment, resolves dot segments
	 * and gives http(s) URLs at least the path "/". Opaque URIs only lose their fragment and get a
	 * lower-case scheme.
	 */
	private static URI normalise(URI u) {
		if (u == null || !u.isAbsolute()) return null;
		String scheme = u.getScheme().toLowerCase(Locale.ROOT);
		try {
			if (u.isOpaque()) {
				return new URI(scheme + ":" + u.getRawSchemeSpecificPart());
			}
			boolean web = scheme.equals("http") || scheme.equals("https");
			String host = u.getHost();
			if (host == null) {
				// A registry-based authority, e.g. with "_" in the host name: keep the text.
				if (web && u.getRawAuthority() != null) {
					return new URI(scheme + "://" + u.getRawAuthority().toLowerCase(Locale.ROOT)
						+ webPath(u.getRawPath()) + (u.getRawQuery() != null ? "?" + u.getRawQuery() : ""));
				}
				return web ? null : new URI(scheme + ":" + u.getRawSchemeSpecificPart());
			}
			host = host.toLowerCase(Locale.ROOT);
			int port = u.getPort();
			if ((scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443)) port = -1;
			StringBuilder sb = new StringBuilder();
			sb.append(scheme).append("://");
			if (u.getRawUserInfo() != null) sb.append(u.getRawUserInfo()).append('@');
			sb.append(host);
			if (port != -1) sb.append(':').append(port);
			String path = u.getRawPath();
			sb.append(web ? webPath(path) : (path == null ? "" : path));
			if (u.getRawQuery() != null) sb.append('?').append(u.getRawQuery());
			return new URI(sb.toString()).normalize();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private static String webPath(String path) {
		if (path == null || path.isEmpty()) return "/";
		String p = path;
		// normalize() keeps leading ".." segments that have nothing to go up to; browsers drop them
		while (p.startsWith("/../")) p = p.substring(3);
		if (p.equals("/..")) p = "/";
		return p;
	}

	private static boolean hasScheme(String text) {
		int colon = text.indexOf(':');
		if (colon <= 0) return false;
		if (!isAsciiLetter(text.charAt(0))) return false;
		for (int i = 1; i < colon; i++) {
			char c = text.charAt(i);
			if (!isAsciiLetter(c) && !(c >= '0' && c <= '9') && c != '+' && c != '-' && c != '.') return false;
		}
		// "host:8080/path" has a port, not a scheme
		String rest = text.substring(colon + 1);
		return !rest.matches("\\d+(/.*)?");
	}

	private static boolean isAsciiLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static String stripFragment(String text) {
		int hash = text.indexOf('#');
		return hash >= 0 ? text.substring(0, hash) : text;
	}

	/**
	 * Percent-encodes, as UTF-8, every character outside the ASCII set that URIs allow, and a
	 * "%" that does not start an escape. A second "?" in the query stays, as URIs allow it there.
	 */
	private static String encodeIllegal(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		int n = text.length();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (c == '%') {
				if (i + 2 < n && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
					sb.append(c);
				} else {
					sb.append("%25");
				}
			} else if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=".indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < n && Character.isLowSurrogate(text.charAt(end))) end++;
				for (byte b : text.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * "[" and "]" are only allowed around an IPv6 host, so outside the authority they are
	 * percent-encoded.
	 */
	private static String encodeBrackets(String text) {
		int start = -1;
		if (text.startsWith("//")) {
			start = 2;
		} else if (hasScheme(text)) {
			int colon = text.indexOf(':');
			if (text.startsWith("//", colon + 1)) start = colon + 3;
		}
		int end = start;
		if (start >= 0) {
			while (end < text.length() && text.charAt(end) != '/' && text.charAt(end) != '?') end++;
		} else {
			start = 0;
			end = 0;
		}
		return text.substring(0, start).replace("[", "%5B").replace("]", "%5D")
			+ text.substring(start, end)
			+ text.substring(end).replace("[", "%5B").replace("]", "%5D");
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
