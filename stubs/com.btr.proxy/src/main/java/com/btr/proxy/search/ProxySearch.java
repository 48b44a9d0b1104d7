/*
 * Stand-in for the outside library com.btr.proxy (the old proxy-vole), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code. It hands on to
 * proxy-vole 1.0.5 (com.github.markusbernhardt.proxy), the library's later home.
 */
package com.btr.proxy.search;

import java.net.ProxySelector;

/**
 * Finds the proxy settings of the system, the browsers and the environment.
 */
public class ProxySearch {

	private final com.github.markusbernhardt.proxy.ProxySearch delegate;

	private ProxySearch(com.github.markusbernhardt.proxy.ProxySearch delegate) {
		this.delegate = delegate;
	}

	/** A search with the default strategies for the running platform. */
	public static ProxySearch getDefaultProxySearch() {
		return new ProxySearch(com.github.markusbernhardt.proxy.ProxySearch.getDefaultProxySearch());
	}

	/** The first selector a strategy finds, or null if none finds one. */
	public ProxySelector getProxySelector() {
		return delegate.getProxySelector();
	}
}
