package it.jrc.osint.util;

/**
 * Returning true means the URL is to be filtered out.
 */
public interface URLFilter {

    /**
     * Returns true if the URL matches the filter.
     * 
     * @param URL the absolute URL that has to be filtered
     * @return whether it should be filtered out
     */
    public boolean matches(String URL);
    
}
