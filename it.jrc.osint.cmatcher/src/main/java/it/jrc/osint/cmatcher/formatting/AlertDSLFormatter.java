/*
 * Declares no formatting rules: configureFormatting leaves the FormattingConfig untouched, so only
 * the inherited declarative formatter's own behaviour applies.
 */
package it.jrc.osint.cmatcher.formatting;

import org.eclipse.xtext.formatting.impl.AbstractDeclarativeFormatter;
import org.eclipse.xtext.formatting.impl.FormattingConfig;

@SuppressWarnings("all")
public class AlertDSLFormatter extends AbstractDeclarativeFormatter {
  @Override
  protected void configureFormatting(final FormattingConfig c) {
  }
}
