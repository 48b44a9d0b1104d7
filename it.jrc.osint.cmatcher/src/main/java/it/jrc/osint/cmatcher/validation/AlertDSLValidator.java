/*
 * Declares no check methods, so validation adds nothing beyond the parent's registration of
 * AlertDSLPackage.
 */
package it.jrc.osint.cmatcher.validation;

public class AlertDSLValidator extends AbstractAlertDSLValidator {
}
