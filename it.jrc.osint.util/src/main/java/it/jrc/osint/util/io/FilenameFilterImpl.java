/*
 * A FilenameFilter that accepts or rejects an entry by whether a plain substring occurs in its
 * directory path joined with its name.
 */
package it.jrc.osint.util.io;

import java.io.File;
import java.io.FilenameFilter;

public class FilenameFilterImpl implements FilenameFilter {
    
    private boolean include = true;
    private String  matchString = "";
    
    public FilenameFilterImpl(String matchString, boolean include) {
        this.matchString = matchString;
        this.include = include;
    }

    @Override
    public boolean accept(File dir, String name) {
        String filePath = dir.getPath() + File.separator + name;
        if (filePath.contains(matchString)) {                       
            if (include) {
                return true;
            } else {
                return false;
            }
        } else {
            if (include) {
                return false;
            } else {
                return true;
            }
        }
    }

}
