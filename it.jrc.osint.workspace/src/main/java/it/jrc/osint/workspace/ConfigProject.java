package it.jrc.osint.workspace;

/**
 * A configuration project: it holds the configuration data (entities, categories, search tools,
 * report templates) that the active configuration project supplies to the services.
 */
public interface ConfigProject extends BaseProject {

}
