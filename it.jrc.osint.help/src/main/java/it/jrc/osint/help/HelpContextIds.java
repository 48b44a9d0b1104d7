/*
 * Holds help context IDs, each formed by appending a suffix to one shared prefix.
 */
package it.jrc.osint.help;

public interface HelpContextIds {

    /**
     * Ends with a dot, so each suffix is appended without adding a separator.
     */
    public final static String PREFIX = "it.jrc.osint.help.";

    public static final String NEW_PROJECT_WIZARD_PAGE = PREFIX
            + "new_project_wizard_page_context";
    public static final String NEW_PROJECT_WIZARD = PREFIX
            + "new_project_wizard_context";
}
