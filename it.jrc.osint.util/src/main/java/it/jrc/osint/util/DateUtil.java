/*
 * Turns Date values into strings for channel and item publication dates, file-name suffixes and
 * on-screen dates and timestamps. Each public method asks a private factory for a new
 * SimpleDateFormat and formats with it at once, so no formatter object is kept between calls.
 * Every pattern uses the JVM's default time zone, and only the channel format fixes the English
 * locale, so only there do day and month names ignore the default locale.
 */
package it.jrc.osint.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for centralized date formatting.
 * <p>
 * This class is thread safe.
 * </p>
 * 
 */
public class DateUtil {
    
    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /** RFC 1036 date format; Sunday, 06-Nov-94 08:49:37 GMT */
    public static final String PATTERN_RFC1036 = "EEEE, dd-MMM-yy HH:mm:ss zzz";
    
    public static String getFormattedChannelPubDate(Date aDate) {
        return getRFC822DateFormat().format(aDate);
    }

    public static String getFormattedItemPubDate(Date aDate){
    	return getRSSDateFormat().format(aDate);
    }

    public static String getFormattedFileSuffixDate(Date aDate){
        return getFileSuffixDateFormat().format(aDate);       
        
    }
    
    public static String getFormattedTimestamp(Date aDate){
        return getDisplayTimestampFormat().format(aDate);      
    }

    public static String getFormattedDate(Date aDate){
    	return getDisplayDateFormat().format(aDate);
    }
    
    private static SimpleDateFormat getDisplayTimestampFormat(){
        return new SimpleDateFormat("dd.MM.yyyy HH:mm");
    }
    
    private static SimpleDateFormat getFileSuffixDateFormat(){
        // Holds only digits, an underscore and hyphens, with no colons or spaces, so the result
        // can go straight into a file name.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm");
    }
    
    private static SimpleDateFormat getRSSDateFormat(){
        // Z writes the zone offset as a sign and four digits, such as +0100, with no colon between
        // hours and minutes.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
    }
    
    private static SimpleDateFormat getRFC822DateFormat(){
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
    }

    private static SimpleDateFormat getDisplayDateFormat(){
    	return new SimpleDateFormat("dd.MM.yyyy");
    }
}
