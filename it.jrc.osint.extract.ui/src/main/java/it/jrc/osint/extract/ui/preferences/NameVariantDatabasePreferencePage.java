/*
 * Preference page registered for the name variant database, bound to the same instance-scope node
 * as the entity extraction settings, it.jrc.osint.extract. It adds no controls of its own, and
 * init does nothing.
 */
package it.jrc.osint.extract.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NameVariantDatabasePreferencePage extends PreferencePage
	implements IWorkbenchPreferencePage {
	
	public NameVariantDatabasePreferencePage() {
		super("Name Variant Database");
	    setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "it.jrc.osint.extract"));
		setDescription("Enabled Extraction Steps");
	}
	
	public void init(IWorkbench workbench) {
		
	}
	
	@Override
	protected Control createContents(Composite parent) {
		return null;
	}
	
}
