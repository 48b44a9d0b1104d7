/*
 * Topic strings for events from the category-matcher service. Each topic is the base topic plus a
 * slash and a suffix, so CATEGORIES_LOADED, for example, is osint/cmatcher/categoriesLoaded.
 */
package it.jrc.osint.cmatcher;

/**
 * Event topics for use with the cmatcher service.
 * 
 */
public class CmatcherServiceEventTopics {

    public static final String CMATCHER_SERVICE_TOPIC = "osint/cmatcher"; //$NON-NLS-1$

    public static final String CATEGORIES_LOADED = CMATCHER_SERVICE_TOPIC + "/categoriesLoaded"; //$NON-NLS-1$

    public static final String CATEGORIES_UNLOADED = CMATCHER_SERVICE_TOPIC + "/categoriesUnloaded"; //$NON-NLS-1$

    public static final String CATEGORIES_NOT_FOUND = CMATCHER_SERVICE_TOPIC + "/categoriesNotFound"; //$NON-NLS-1$

    public static final String ACTIVE_CONFIG_PROJECT_NOT_FOUND = CMATCHER_SERVICE_TOPIC + "/activeConfigProjectNotFound"; //$NON-NLS-1$

    /**
     * The value's suffix is activeConfigProject, without the New in the constant's name.
     */
    public static final String ACTIVE_CONFIG_PROJECT_NEW = CMATCHER_SERVICE_TOPIC + "/activeConfigProject"; //$NON-NLS-1$
    
    public static final String CATEGORY_DATAMODEL_CHANGED = CMATCHER_SERVICE_TOPIC + "/categoryDatamodelChanged"; //$NON-NLS-1$

}
