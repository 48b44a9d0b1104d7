/*
 * Holds a report template's settings. Description, output extension, script path and template path
 * live in a versioned PersistentMap, and that map is what saveTemplateToStream writes out. Name,
 * id and working directory are plain fields, set by the service from the descriptor file and its
 * folder, and are not persisted. Setters that change the map call modelChanged; the others do not.
 */
package it.jrc.osint.report.internal;

import it.jrc.osint.ResourceId;
import it.jrc.osint.report.ReportTemplate;
import it.jrc.osint.util.WorkspaceFileEditorModelImpl;
import it.jrc.osint.util.io.PersistentMap;

import java.io.Serializable;

/**
 * Implementation of the ReportTemplate. 
 */
public class ReportTemplateImpl extends WorkspaceFileEditorModelImpl implements ReportTemplate {

	private static final long serialVersionUID = 1L;

	private static final int VERSION = 1;
	
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String OUTPUT_EXTENSION = "outputExtension";
	private static final String SCRIPT_PATH = "scriptPath";
	private static final String TEMPLATE_PATH = "templatePath";
	
	private PersistentMap map;
	
	/**
	 * Directory that the template's paths are resolved against; set by the service when templates
	 * are loaded.
	 */
	private String resourceFolderPath;
	
	private ResourceId id;
	private String name;
	
	
	/**
	 * New templates start at the current version with all four persisted keys set to empty
	 * strings.
	 */
	ReportTemplateImpl() {
		map = new PersistentMap(ReportServiceImpl.REPORT_TEMPLATE_CONTENT_ID, VERSION);
		map.put(DESCRIPTION, "");
		map.put(OUTPUT_EXTENSION, "");
		map.put(SCRIPT_PATH, "");
		map.put(TEMPLATE_PATH, "");
	}
	
	/**
	 * Maps older than version 1 are upgraded in place by dropping their id and name entries, since
	 * those values are now taken from the file.
	 */
	ReportTemplateImpl(PersistentMap map) {
		if (map.getVersion() < VERSION) {
			//upgrade to version 1
			map.setVersion(VERSION);
			map.remove(ID);
			map.remove(NAME);
		}
		this.map = map;
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#setTemplatePath(java.lang.String)
	 */
	public void setTemplatePath(String newTemplatePath) {
		map.put(TEMPLATE_PATH, newTemplatePath);
		modelChanged();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getTemplatePath()
	 */
	public String getTemplatePath() {
		return (String)map.get(TEMPLATE_PATH);
	}

	protected Serializable getPersistenceObject() {
		return map;
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getName()
	 */
	public String getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#setName(java.lang.String)
	 */
	public void setName(String newName) {
		name = newName;
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getDescription()
	 */
	public String getDescription() {
		return (String)map.get(DESCRIPTION);
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#setDescription(java.lang.String)
	 */
	public void setDescription(String newDescription) {
		map.put(DESCRIPTION, newDescription);
		modelChanged();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getScriptPath()
	 */
	public String getScriptPath() {
		return (String)map.get(SCRIPT_PATH);
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#setScriptPath(java.lang.String)
	 */
	public void setScriptPath(String newScript) {
		map.put(SCRIPT_PATH, newScript);
		modelChanged();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getOutputFileExtension()
	 */
	public String getOutputFileExtension() {
		return (String)map.get(OUTPUT_EXTENSION);
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#setOutputFileExtension(java.lang.String)
	 */
	public void setOutputFileExtension(String newFileExtension) {
		// Null or empty input leaves the stored extension unchanged and does not call
		// modelChanged.
		if ((null == newFileExtension) || "".equals(newFileExtension)) {
			return;
		}
		String normalisedFileExtension = newFileExtension;
		// Only one leading dot is removed: ".html" becomes "html", "..x" becomes ".x".
		if (newFileExtension.startsWith(".")) {
			normalisedFileExtension = newFileExtension.substring(1);
		}
		map.put(OUTPUT_EXTENSION, normalisedFileExtension);
		modelChanged();
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getId()
	 */
	public ResourceId getId() {
		// Templates not loaded from a file get a new ResourceId on the first call, which then
		// stays fixed.
		if (id == null) {
			id = new ResourceId();
		}
		return id;
	}

	void setId(ResourceId newId) {
		id = newId;
	}
	
	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#getWorkingDirPath()
	 */
	public String getWorkingDirPath() {
		return resourceFolderPath;
	}

	/* (non-Javadoc)
	 * @see it.jrc.osint.report.ReportTemplate#setWorkingDirPath(java.lang.String)
	 */
	public void setWorkingDirPath(String resourcePath) {
		this.resourceFolderPath = resourcePath;
	}

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Name: ");
		strBuf.append(getName());
		strBuf.append("; Description: ");
		strBuf.append(getDescription());
		strBuf.append("; Output Ext: ");
		strBuf.append(getOutputFileExtension());
		strBuf.append("; Template path:");
		strBuf.append(getTemplatePath());
		return strBuf.toString();
	}
	
	
}
