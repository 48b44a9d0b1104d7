package it.jrc.osint.grabber.internal;

import it.jrc.emmutils.HTTPStream;
import it.jrc.osint.ContentType;
import it.jrc.osint.ContentTypes;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.console.Console;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.AcquisitionMetaData;
import it.jrc.osint.metadata.GrabberMetaData;
import it.jrc.osint.operations.FetchStatus;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.util.io.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grab the content of an HTTP addressable document.
 *
 *
 */
public class GrabItemTask extends AbstractProcessingTask<DocumentMetaItem> {

    private static final Logger log = LogManager.getLogger(GrabItemTask.class.getName());

    private long httpTimeoutMillis = 30000;

    private int minimumRandomDelayMs = 0;

    /**
     * Taken once at construction, so every item grabbed by this task instance gets the same
     * timestamp.
     */
    private Date timestamp;

    private Console console;

    private GrabberServiceImpl grabberService;

    public GrabItemTask(Console listener, GrabberServiceImpl grabberService) {
        this.console = listener;
        this.grabberService = grabberService;
        timestamp = new Date();
    }

    /**
     * Any context other than a GrabberProcessingContext, including null, keeps the defaults: a
     * 30000 ms timeout and no random delay.
     */
    public void init(ProcessingContext context) {
        if (context == null || !(context instanceof GrabberServiceImpl.GrabberProcessingContext)) {
            return; // default, do not configure
        }
        GrabberServiceImpl.GrabberProcessingContext ctx = (GrabberServiceImpl.GrabberProcessingContext)context;
        setHttpTimeoutMillis(ctx.getHttpTimeoutMillis());
        this.minimumRandomDelayMs = ctx.getMiniumRandomDelayMs();
    }

    public void setHttpTimeoutMillis(long timeout) {
        httpTimeoutMillis = timeout;
    }

    /**
     * Retrieve the content of a web document provided in the input DocumentMetaItem and return a new DocumentMetaItem
     * containing the downloaded content.
     * The downloaded document will contain also information about the status of the document. This details can be
     * retrieved from
     * the contained GrabberMetaData.
     *
     *
     * @param item DocumentMetaItem of type DocumentItemType.WEB_DOCUMENT
     * @return new DocumentMetaItem containing the downloaded content or null if grabbing has been interrupted
     */
    private DocumentMetaItem grabItem(DocumentMetaItem item) {

        // An item without a GUID gets System.nanoTime() as a decimal string; an existing GUID is
        // kept.
        setGUID(item);
        // item must contains the link to the web page
        String link = item.getLink();
        log.debug("Starting download of " + link);

        GrabberMetaData gmd = new GrabberMetaData(item);
        AcquisitionMetaData amd = new AcquisitionMetaData(item);

        // assigning timestamp
        gmd.setTimeStamp(timestamp);

        HTTPStream httpStream = null;
        try {

            httpStream = new HTTPStream(link, StandardCharsets.ISO_8859_1.toString(), httpTimeoutMillis);
            // A cancel seen here returns null, so callers must handle a null result. Later
            // failures return the item with a FAILED status instead.
            if (isCanceled()) {
                // if downloading has been cancelled, return null
                return null;
            }

            // eventually change link
            String streamURI = httpStream.getURI();
            // A null or empty stream URI keeps the original link. Otherwise the item link is
            // replaced, and later logs use the final address.
            if (streamURI != null && !"".equals(streamURI)) {
                item.setLink(streamURI);
                log.debug("Downloaded from " + streamURI);
            }

            final int statusCode = httpStream.getStatus();
            // A cancel noticed after connecting is recorded as FAILED with the server's status
            // code rather than returning null.
            if (statusCode != 200 || isCanceled()) {
                gmd.setFetchStatus(FetchStatus.FAILED);
                gmd.setFetchStatusDescription("FAILED: Server returned code: " + httpStream.getStatus());
                // item is returned in most of cases, with an error status.
                // In some cases, item should not be added to the search result
                log.error("Fetch of URL " + item.getLink() + " failed.");
                console.error("Fetch of URL " + item.getLink() +
                    " failed (Status code: " + httpStream.getStatus() + " )");
                return item;
            }

            // if we are here, the connection is HTTP_OK (200) and downloading can start
            gmd.setFetchStatus(FetchStatus.SUCCESS);
            gmd.setFetchStatusDescription("SUCCESS");
            amd.setSource("HTTP Web Grabber");

            // detect content type
            String httpStreamContentType = httpStream.getType();
            // Uses the link as updated from the stream URI, but the file extension below is taken
            // from the original link.
            ContentType detectedType = detectContentType(httpStreamContentType, item.getLink());
            // Unsupported content keeps the raw HTTP type on the item and returns without writing
            // any file.
            if (detectedType == ContentType.NULL_CONTENT_TYPE) {
                // content type not supported
                gmd.setFetchStatus(FetchStatus.CONTENT_NOT_SUPPORTED);
                gmd.setFetchStatusDescription("FAILED: a supported content type could not be detected");
                // item is returned in most of cases, with an error status
                // In some cases, item should not be added to the search result
                // setting the ContentType in InternalItem so that document can be logged in advanced grabber case
                item.setContentType(httpStreamContentType);
                return item;

            }
            // get file extension
            String fileExtension = getPossibleFileExtensionFromLink(link);
            // A known link suffix of up to four characters is used even if it differs from the
            // detected type's default extension.
            if (fileExtension == null) {
                fileExtension = detectedType.getDefaultFileExtension();
            }

            // Binary content is copied byte for byte; text is decoded and rewritten as UTF-8.
            if (detectedType.isBinary()) {
                // content is binary
                boolean success = downloadBinaryContent(httpStream, fileExtension, item);
                if (!success) {
                	String reason = gmd.getFetchStatusDescription();
                    log.error("Fetch of URL " + item.getLink() + " failed. Reason: " + reason);
                    console.error("Fetch of URL " + item.getLink() + " failed. Reason: " + reason);
                }
            }
            else {
                // content is textual
                boolean success = downloadTextContent(httpStream, fileExtension, item);
                if (!success) {
                	String reason = gmd.getFetchStatusDescription();
                    log.error("Fetch of URL " + item.getLink() + " failed. Reason: " + reason);
                    console.error("Fetch of URL " + item.getLink() + " failed. Reason: " + reason);
                }
            }
            console.info("Downloaded " + item.getLink());
            return item;
        }
        catch (Throwable t) {
            // log and add error
            console.error("Failed to download URL " + item.getLink());
            log.error("Fetch of URL " + item.getLink() + " failed.", t);
            // Any throwable raised while connecting or downloading ends up here, and the item is
            // returned FAILED with the throwable text as its description.
            gmd.setFetchStatus(FetchStatus.FAILED);
            gmd.setFetchStatusDescription("FAILED: " + t.toString());
        }
        finally {
            // Runs on every path, including the early null return on cancel.
            close(httpStream);
        }
        return item;
    }


    /**
     * Try to detect the content type of the specified HTTP stream using multiple approaches:
     *
     *   1. The content type is included in the  HTTP response, so try to translate it from the HTTP stream
     *   2. We try to look up a possible file extension in the link url, so try to get the a ContentType from
     *       ContentTypes. Note that this "dumb/naive" detection delegates most of the work to the web servers
     *       and  is subject to various issues: e.g. is possible to lie about content types or triggers file downloads
     *       which are being detected as incorrect content type
     *   3. Finally if nothing works and we could not detect the "official" type, use the NULL content type
     *
     */
    private ContentType detectContentType(String httpStreamContentType, String link) {
        String mimeType = null;
        ContentType contentType = null;

        if (httpStreamContentType != null) {
            mimeType = translateContentType(httpStreamContentType);
        }
        if (mimeType != null) {
            contentType = ContentTypes.getContentTypeByMimeType(mimeType);
        }

        // The extension is checked when there is no MIME type or the MIME lookup returned null.
        if (contentType == null) {
            // we could not detect content type , let's check the URL
            String fileExtension = getPossibleFileExtensionFromLink(link);
            if (fileExtension != null) {
                contentType = ContentTypes.getContentTypeByFileExtension(fileExtension);
            }
        }
        if (contentType == null) {
            contentType = ContentType.NULL_CONTENT_TYPE;
        }
        return contentType;
    }

    /**
     * This method heuristically returns a possible file extension contained in the link.
     * Strings which does not follow a suffix extension pattern are commonly used in web servers and
     * so we filter them out.
     *
     * Strings which end with a dot and strings ending with Strings like "id=123.456&foo=.." are not valid extensions!
     */
    private String getPossibleFileExtensionFromLink(String link) {
        int extensionIdx = link.lastIndexOf(".");
        if ((extensionIdx != -1)  && (extensionIdx + 1 < link.length())) {
            // we assume no file or no path has been included in the link.
            String fileExtension = link.substring(extensionIdx + 1);
            if (fileExtension.length() <= 4 && ContentTypes.containsFileExtension(fileExtension)) {
                return fileExtension;
            }
            return null;
        }
        return null;
    }


    /**
     * ContentType coming from the HTTPStream are short abbreviation, let's try to get the corresponding MIMETypes
     */
    private String translateContentType(String httpStreamContentType) {
        if (httpStreamContentType == null) {
            return null;
        }
        // Maps the short names HTTPStream reports to MIME types. Any other value is passed through
        // unchanged and treated as a MIME type.
        if (httpStreamContentType.equals("xml")) {
            return "application/xml";
        }
        else if (httpStreamContentType.equals("html")) {
            return "text/html";
        }
        else if (httpStreamContentType.equals("text")) {
            return "text/plain";
        }
        else if (httpStreamContentType.equals("pdf")) {
            return "application/pdf";
        }
        return httpStreamContentType;
    }

    private boolean isUTF8(String encoding) {
        // The match is case-sensitive, so "UTF-8" fails this test but still resolves through
        // Charset.forName below. A null encoding throws here and ends in the ISO-8859-1 fallback.
        Pattern p = Pattern.compile("(.*)utf-8(.*)");
        Matcher m = p.matcher(encoding);
        return m.matches();
    }

    private boolean downloadTextContent(HTTPStream httpStream, String fileExtension, DocumentMetaItem item) {
        InputStreamReader inReader = null;
        OutputStreamWriter outWriter = null;
        GrabberMetaData gmd = new GrabberMetaData(item);

        // detect encoding used in the page eventually forcing it to UTF-8
        Charset encodingCharset = null;
        try {
            String encoding = httpStream.getEncoding();
            if (isUTF8(encoding)) {
                encodingCharset = StandardCharsets.UTF_8;
            }
            else {
                // A name Charset cannot resolve throws, which also leads to the ISO-8859-1
                // fallback.
                encodingCharset = Charset.forName(encoding.toUpperCase());
            }
        }
        catch (Throwable t) {
            // unknown encoding
            encodingCharset = StandardCharsets.ISO_8859_1;
            log.warn("Failed to obtain encoding from HTTP, using default ISO-8859-1", t);
        }

        if (encodingCharset == null) {
            // if not defined, use by default a single-byte character encoding for latin alphabet
            encodingCharset = StandardCharsets.ISO_8859_1;
        }
        try {

            inReader = new InputStreamReader(new BufferedInputStream(httpStream), encodingCharset);

            // create the temp file in the working directory so it will be copied in the working directory
            // of the subsequent processing tasks. Working directory is the folder assigned to the current
            // CaseProject.

            File tmpTextFile = grabberService.createTempFile(
                FileUtil.createFilenameFromURL(httpStream.getURI()),
                "." + fileExtension);

            // The file is always written as UTF-8 whatever the source charset, so readers of the
            // raw content path must decode it as UTF-8.
            outWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(tmpTextFile)),
                StandardCharsets.UTF_8);
            int ch;
            // Copies one char at a time; the buffered streams on both sides keep this from
            // reaching the network or disk per character.
            while ((ch = inReader.read()) != -1) {
                outWriter.write(ch);
            }
            outWriter.flush();
            // The raw content path is set only after a full copy and flush. On failure it stays
            // unset and the status is FAILED.
            gmd.setRawContentPath(tmpTextFile.getAbsolutePath());
            gmd.setFetchStatus(FetchStatus.SUCCESS);
            return true;
        }
        catch (Throwable t) {
            log.error("Failed to download text content", t);
            gmd.setFetchStatus(FetchStatus.FAILED);
            gmd.setFetchStatusDescription(t.toString());
            return false;
        }
        finally {
            // Either may still be null here if an earlier step threw.
            FileUtil.close(inReader);
            FileUtil.close(outWriter);
        }
    }

    private boolean downloadBinaryContent(HTTPStream httpStream, String fileExtension, DocumentMetaItem item) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        GrabberMetaData gmd = new GrabberMetaData(item);
        try {
            in = new BufferedInputStream(httpStream);

            // create the temp file in the working directory so it will be copied in the working directory
            // of the subsequent processing tasks. Working directory is the folder assigned to the current CaseProject.
            File tmpBinFile = grabberService.createTempFile(
                FileUtil.createFilenameFromURL(httpStream.getURI()),
                "." + fileExtension);

            // Binary data is written unchanged, and no charset applies.
            out = new BufferedOutputStream(new FileOutputStream(tmpBinFile));
            int ch;
            while ((ch = in.read()) != -1) {
                out.write(ch);
            }
            out.flush();
            gmd.setRawContentPath(tmpBinFile.getAbsolutePath());
            gmd.setFetchStatus(FetchStatus.SUCCESS);
            return true;
        }
        catch (Throwable t) {
            log.error("Failed to download binary content", t);
            gmd.setFetchStatus(FetchStatus.FAILED);
            gmd.setFetchStatusDescription(t.toString());
            return false;
        }
        finally {
            FileUtil.close(in);
            FileUtil.close(out);
        }
    }

    private void setGUID(DocumentMetaItem item) {
        // setting the OSIDXObject id
        if (item.getGuid() == null) {
            item.setGuid(Long.toString(System.nanoTime()));
        }
    }

    private void close(HTTPStream aStream) {
        if (aStream != null) {
            try {
                aStream.close();
            }
            catch (Exception e) {
                log.error("Could not close HttpStream properly", e);
            }
        }
    }

    @Override
    public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {

        // sleep for a random amount of Millis
        if (minimumRandomDelayMs > 0) {
            // Sleeps 3000 ms plus a random 0 to minimumRandomDelayMs-1 ms; for example, 500 gives
            // 3000 to 3499 ms. When the value is zero or negative there is no pause at all, not
            // even the fixed 3000 ms.
            try {
                Random random = new Random();
                Thread.sleep(random.nextInt(minimumRandomDelayMs) + 3000);
            }
            catch (InterruptedException e) {
                // an interrupted sleep keeps the interrupt flag and the item is not grabbed
                Thread.currentThread().interrupt();
                return null;
            }
            catch (Throwable t) {
                // A failed sleep is logged and the grab goes ahead.
                log.error("Failed to wait for a random delay");
            }
        }

        // Used only to mark the input item FAILED if grabItem throws an Exception.
        GrabberMetaData gmd = new GrabberMetaData(inputItem);

        try {
            return grabItem(inputItem);
        }
        catch (OutOfMemoryError e) {
            // OutOfMemoryError is rethrown so the worker sees it. Other throwables that are not
            // Exceptions also propagate.
            log.error("Out of memory. Failed to fetch URL: " + inputItem.getLink(), e);
            throw e;
        }
        catch (Exception t) {
            // we catch everything this in a way that in case of exceptions in a single grabbing
            // the whole worker does not crash
            log.error("Failed to fetch URL: " + inputItem.getLink(), t);
            gmd.setFetchStatus(FetchStatus.FAILED);
            gmd.setFetchStatusDescription("Could not be fetched: " + t.toString());
        }

        // Reached only after a caught Exception, returning the input item with a FAILED status
        // instead of throwing.
        return inputItem;
    }
}
