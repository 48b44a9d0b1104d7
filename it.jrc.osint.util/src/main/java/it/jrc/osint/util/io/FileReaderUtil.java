/*
 * Reads text from streams, either into one string or into a list of lines. When building the list,
 * lines that match a configurable exclusion pattern are dropped; by default that pattern skips
 * lines starting with '#'. The charset and pattern fields affect only readLines. Every read method
 * closes the streams it is given and logs errors instead of throwing, so on failure callers get
 * null or a partial result.
 */
package it.jrc.osint.util.io;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileReaderUtil {

    private static final Logger log = LogManager.getLogger(FileReaderUtil.class.getName());
    private String charset = "utf-8";
    private Pattern lineExcludePattern = Pattern.compile("^#(.*)");

    public String read(InputStream in, String charset) {
	String result = null;
	InputStreamReader inReader = null;
	try {
	    inReader = new InputStreamReader(in, charset);
	    result = read(inReader);
	} catch (Throwable t) {
	    log.error("Failed to read string from input stream", t);
	} finally {
	    FileUtil.close(inReader);
	    FileUtil.close(in);
	}
	return result;
    }

    /**
     * Copies the reader one character at a time, then closes the caller's reader, so that reader
     * cannot be reused.
     */
    public String read(InputStreamReader in) {
	String result = null;
	BufferedReader bufferedReader = null;
	try {
	    bufferedReader = new BufferedReader(in);
	    StringWriter outWriter = new StringWriter();
	    int ch = 0;
	    while ((ch = bufferedReader.read()) != -1) {
		outWriter.write(ch);
	    }
	    outWriter.flush();
	    result = outWriter.toString();
	} catch (Throwable t) {
	    log.error("Failed to read string from input reader", t);
	} finally {
	    FileUtil.close(bufferedReader);
	    FileUtil.close(in);
	}
	return result;
    }

    /**
     * Lines come back without terminators. If reading fails part way, the lines already collected
     * are kept. Empty input gives an empty list.
     */
    public List<String> readLines(InputStream in) {
	List<String> result = new ArrayList<String>();
	try {
	    in = new BufferedInputStream(in);
	    InputStreamReader inReader = new InputStreamReader(in, charset);
	    BufferedReader bufferedReader = new BufferedReader(inReader);
	    String line = null;
	    while ((line = bufferedReader.readLine()) != null) {
		if (!filterOut(line)) {
		    result.add(line);
		}

	    }
	    bufferedReader.close();
	} catch (Throwable t) {
	    log.error("Failed to read line separated strings from input stream", t);
	} finally {
	    FileUtil.close(in);
	}

	return result;
    }

    private boolean filterOut(String line) {
	if (lineExcludePattern == null) {
	    return false;
	}
	try {
	    Matcher matcher = lineExcludePattern.matcher(line);
	    // matches() requires the pattern to cover the whole line, so a custom pattern of "#" alone
	    // excludes only lines that are exactly "#".
	    if (matcher.matches()) {
		return true;
	    } else {
		return false;
	    }
	} catch (Throwable t) {
	    log.error("Failed to match input line against exclude pattern ", t);
	}
	return false;
    }

    public void setLineExcludePattern(String pattern) {
	lineExcludePattern = Pattern.compile(pattern);
    }

    public void setEncodingCharset(String charset) {
	this.charset = charset;
    }

}
