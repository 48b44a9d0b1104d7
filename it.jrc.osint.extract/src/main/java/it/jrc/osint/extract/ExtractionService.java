/*
 * Declares the extraction operations. These are: pulling documents from a producer for entity
 * extraction into a case project; detecting language either in bulk (producer to consumer) or for
 * one document; listing and looking up entity types; and exporting or importing the name-variant
 * database. Imports report through an ImportProgressListener.
 */
package it.jrc.osint.extract;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.extract.entities.EntityType;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.Producer;
import it.jrc.osint.workspace.CaseProject;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ExtractionService {
	public void extractEntities(Producer<DocumentMetaItem> items,
			CaseProject caseProject, IProgressMonitor monitor);


	public void detectLanguage(
			Producer<DocumentMetaItem> documents,
			Consumer<DocumentMetaItem> results,
			IProgressMonitor monitor);
	public void detectLanguage(DocumentMetaItem doc);

	public EntityExtractionPreferences getPreferences();

	public List<EntityType> getEntityTypes();

	EntityType getEntityType(String name);

	public OperationStatus exportDatabase(String targetLocation);
	public void importDatabase(String fileName, ImportProgressListener impListener);
	public void importDatabaseBackup(final String backupLocation, final ImportProgressListener impListener);

	public Set<String> getGuessingLanguages();


}
