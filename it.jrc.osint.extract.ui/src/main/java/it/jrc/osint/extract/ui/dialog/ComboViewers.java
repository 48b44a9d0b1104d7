/*
 * Builds JFace combo viewers for two kinds of list input: entity types and languages. Each factory
 * pairs a content provider with a label provider. The content provider turns a List input into a
 * typed array and passes any other input to the adapter's getElements. The label provider shows
 * each element's name. Both label providers show null as an empty string, a String as itself and
 * any other object through toString.
 */
package it.jrc.osint.extract.ui.dialog;

import it.jrc.osint.Language;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.util.ui.LabelProviderAdapter;
import it.jrc.osint.util.ui.StructuredContentProviderAdapter;

import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Combo;

public class ComboViewers {
	/**
	 * Shows EntityType elements by getName, while the String branch lets plain text entries appear
	 * unchanged.
	 */
	private static class LabelProviderImpl extends LabelProviderAdapter {
		
		public String getText(Object element) {
			if (element == null)
				return "";
			if (element instanceof String)
				return (String) element;
			else if (element instanceof EntityType) {
				EntityType et = (EntityType) element;
				return et.getName();
			} else
				return element.toString();
		}
	}
	private static class ContentProviderImpl extends StructuredContentProviderAdapter {
		@SuppressWarnings("rawtypes")
		@Override
		public Object[] getElements(Object input) {
			// A List input must hold only EntityType objects, since toArray into an EntityType
			// array throws ArrayStoreException otherwise; an empty list gives an empty combo.
			if (input instanceof List) {
				List<EntityType> typesList = (List) input;
				return typesList.toArray(new EntityType[0]);
			} else
				return super.getElements(input);
		}
	}

	private static class LanguageTypeContentProviderImpl extends StructuredContentProviderAdapter {

		@SuppressWarnings("rawtypes")
		@Override
		public Object[] getElements(Object input) {
			if (input instanceof List) {
				// Same rule as for entity types: every list element must be a Language, and input
				// that is not a List goes to the adapter.
				List<Language> typesList = (List) input;
				return typesList.toArray(new Language[0]);
			} else
				return super.getElements(input);
		}
	}

	private static class LanguageTypeLabelProviderImpl extends LabelProviderAdapter {

		public String getText(Object element) {
			if (element == null)
				return "";
			if (element instanceof String)
				return (String) element;
			else if (element instanceof Language) {
				Language lt = (Language) element;
				return lt.getName();
			} else
				return element.toString();
		}
	}

	public static ComboViewer createEntityTypeComboViewer(Combo list) {
		ComboViewer viewer = new ComboViewer(list);
		viewer.setLabelProvider(new LabelProviderImpl());
		viewer.setContentProvider(new ContentProviderImpl());
		return viewer;
	}

	public static ComboViewer createLanguageComboViewer(Combo list) {
		ComboViewer viewer = new ComboViewer(list);
		viewer.setContentProvider(new LanguageTypeContentProviderImpl());
		viewer.setLabelProvider(new LanguageTypeLabelProviderImpl());
		return viewer;
	}
}
