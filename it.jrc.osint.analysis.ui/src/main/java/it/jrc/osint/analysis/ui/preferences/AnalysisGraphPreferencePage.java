/*
 * Preference page with one integer field, labelled as the maximum hops for also adding shortest
 * paths when an entity is added to the graph. It is laid out in a grid and stored under the key
 * graphAddEntityShortestPath in instance-scope preferences for the it.jrc.osint.analysis
 * qualifier.
 */
package it.jrc.osint.analysis.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class AnalysisGraphPreferencePage
    extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

    private IntegerFieldEditor addEntityShortestPath;

    public AnalysisGraphPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // The store is set here, before createFieldEditors runs, so the field editor loads and
        // saves its value through it.
        setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "it.jrc.osint.analysis")); //$NON-NLS-1$
        setDescription("Analysis Graph View Options"); //$NON-NLS-1$
    }

    @Override
    protected void createFieldEditors() {
        addEntityShortestPath = new IntegerFieldEditor("graphAddEntityShortestPath", "When adding entity, also add shortest path to existing entities with max. hops", getFieldEditorParent()); //$NON-NLS-1$ //$NON-NLS-2$
        addField(addEntityShortestPath);
    }

    @Override
    public void init(IWorkbench workbench) {
    }

}
