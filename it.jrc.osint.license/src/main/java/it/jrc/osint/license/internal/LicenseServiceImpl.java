/*
 * Builds a version label once, from the bundle's version and the JVM's architecture, and reads the
 * evaluation flag from a system property on every call.
 */
package it.jrc.osint.license.internal;

import it.jrc.osint.license.LicenseService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class LicenseServiceImpl implements LicenseService  {
			
	private String versionLabel;
	
	public LicenseServiceImpl(BundleContext context)
	{
		final Version v = context.getBundle().getVersion();
		final StringBuilder verStr = new StringBuilder();

		verStr.append(v.getMajor());
		verStr.append(".");
		verStr.append(v.getMinor());
		verStr.append(".");
		verStr.append(v.getMicro());
		verStr.append(" (");
		String architecture = System.getProperty("os.arch");
		// Any os.arch containing "64" counts as 64-bit, e.g. version 1.2.3 on "amd64" gives "1.2.3
		// (64-bit)"; others such as "x86" give 32-bit.
		if (architecture.contains("64"))
			verStr.append("64-bit");
		else
			verStr.append("32-bit");
		verStr.append(")");
		
		this.versionLabel = verStr.toString();
	}
	
	@Override
	public String getVersionLabel()
	{
		return this.versionLabel;
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.license.LicenseService#isEvaluation()
	 */
	@Override
	public boolean isEvaluation()
	{
		// system property "lt" set to "e" marks an evaluation license
		String licenseType = System.getProperty("lt");
		// Unset or any value other than "e" means not evaluation.
		if (licenseType == null)
			return false;
		else if ("e".equals(licenseType))
			return true;
		else
			return false;
	}
}
