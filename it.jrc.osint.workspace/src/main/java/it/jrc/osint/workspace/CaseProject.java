package it.jrc.osint.workspace;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.ResourceId;
import it.jrc.osint.operations.OperationStatus;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.Producer;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * A case project: a repository of documents under its Documents folder, each with a meta item,
 * built by the case project builder.
 */
public interface CaseProject extends BaseProject {

	public Set<ResourceId> getDocumentIds();

	public boolean containsDocument(IPath path);

	public boolean containsDocument(ResourceId resourceId);

	public void dumpMetaItem(IFile file);

	/**
	 * Imports the files, with their meta items, into a new unique folder below parentFolderPath,
	 * which must lie in the Documents folder. Imports with the same correlation id share one folder.
	 */
	public void importFiles(List<File> files, List<DocumentMetaItem> metaItems, IPath parentFolderPath, String correlationId);

	public IPath getDocumentFolderPath();

	public Producer<DocumentMetaItem> getMetaItemProducer();

	public Producer<DocumentMetaItem> getMetaItemProducer(Set<ResourceId> ids);

	/**
	 * Produces the meta items of the documents that carry a marker of the given type.
	 */
	public Producer<DocumentMetaItem> getMetaItemProducer(String markerType);

	public Consumer<DocumentMetaItem> getMetaItemConsumer();

	public boolean hasMetaItem(ResourceId id);

	public DocumentMetaItem getMetaItem(ResourceId id);

	public void saveMetaItem(DocumentMetaItem metaItem);

	public void saveMetaItems(List<DocumentMetaItem> metaItems);

	public void saveMetaItem_rm(DocumentMetaItem metaItem);

	/**
	 * Saves a file inside the project but outside the Documents folder. The stream is closed.
	 */
	public OperationStatus saveFile(IPath filePath, InputStream contents, boolean overwrite);

	public void fullBuild();

	public void incrementalBuild(String parentPath);

	public void cleanAndBuild();

	public void clean();
}
