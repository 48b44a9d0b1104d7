/*
 * Adds no scoping rules of its own and relies on the declarative base class's defaults.
 */
package it.jrc.osint.cmatcher.scoping;

import org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider;

public class AlertDSLScopeProvider extends AbstractDeclarativeScopeProvider {
}
