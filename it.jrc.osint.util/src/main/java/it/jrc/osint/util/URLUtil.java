/*
 * Builds URL filters from regular expressions and extracts the host name of a URL. createFilter
 * compiles each expression once into a MultiplePatternFilter; an expression that fails to compile
 * is logged and left out, and the filter keeps working with the rest. matches() returns true when
 * any pattern fits the whole URL, meaning the URL is to be filtered out, while NULL_FILTER returns
 * false for every URL and so lets all of them through. Failures in compiling, matching or parsing
 * are logged rather than thrown.
 */
package it.jrc.osint.util;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLUtil {

    private static final Logger log = LogManager.getLogger(URLUtil.class.getName());
    
    /**
     * The default filter is a filter where all URLs are allowed.
     */
    public static URLFilter NULL_FILTER = new NullFilter();

    private static class NullFilter implements URLFilter {

        public boolean matches(String URL) {
            return false;
        }

    }
    
    
    private static class MultiplePatternFilter implements URLFilter {
        
        /**
         * Pattern does not override equals, so the same expression given twice is compiled and
         * kept twice.
         */
        private Set<Pattern> patternSet = new HashSet<Pattern> ();
        
        public MultiplePatternFilter(List<String> regexPatterns) {                    
            for (String pattern : regexPatterns) {
                try {
                    Pattern p = Pattern.compile(pattern);
                    patternSet.add(p);
                } catch (Throwable t) {
                    log.error("Failed to compile pattern: " + pattern, t);
                }
            }
        }
        
        public MultiplePatternFilter(String[] regexPatterns){
            this(Arrays.asList(regexPatterns));
        }

        public boolean matches(String URL) {
            // A null URL counts as matched, so it is always filtered out.
            if (URL == null) {
                return true;
            }
            // With no usable patterns nothing can match, so every non-null URL passes.
            if (patternSet.isEmpty()) {
                return false;
            }
            boolean patternMatched = false;
            
            Iterator<Pattern> pIterator = patternSet.iterator();
            // Stops at the first pattern that matches; HashSet order decides which is tried first
            // but not the result.
            while (pIterator.hasNext() && !patternMatched) {               
                Pattern pattern = pIterator.next();               
                patternMatched = matchesOnePattern(URL, pattern);
            }          
            
            return patternMatched;
        }
        
        private boolean matchesOnePattern(String URL, Pattern pattern){
            try {
                boolean matched = false;
                Matcher m = pattern.matcher(URL);
                matched = m.matches();
                return matched;
            } catch (Throwable t) {
                log.error("Failed to match pattern \"" + pattern
                        + "\" against URL " + URL);
                return false;
            }
        }

    }

    public static URLFilter createFilter(List<String> regexPatterns) {
        return new MultiplePatternFilter(regexPatterns);
    }
    
    public static URLFilter createFilter(String[] regexPatterns){
        return new MultiplePatternFilter(regexPatterns);
    }
    
    public static String getDomainName(String url){
        try{
            URI uri = new URI(url);
            // strip a leading "www." so both forms give the same domain
            String domain = uri.getHost();
            return domain.startsWith("www.") ? domain.substring(4) : domain;

        }catch(Throwable t){
            log.error("Failed to parse URL " + url);
            return null;
        }
    }

}
