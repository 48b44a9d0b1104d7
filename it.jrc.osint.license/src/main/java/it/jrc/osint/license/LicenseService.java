/*
 * Exposes a display version label and whether the license is evaluation-only.
 */
package it.jrc.osint.license;

public interface LicenseService {

	public String getVersionLabel();

	public boolean isEvaluation();
}
