/*
 * Gzips a string into a byte array and turns such an array back into a string. compress encodes
 * with the platform default charset and uncompress decodes with the same default, so text survives
 * a round trip only when both run under the same default. Failures inside either try block are
 * logged and rethrown as IOException carrying the original cause; a null string given to compress
 * ends that way, while a null array given to uncompress simply returns null.
 */
package it.jrc.osint.util;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
    
    private static final Logger log = LogManager.getLogger(ZipUtil.class.getName());

    private final static int DEFAULT_BUFFER_SIZE = 4096;

    public final static byte[] compress(String uncompressed)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = new GZIPOutputStream(baos);
        try {           
            byte[] uncompressedBytes = uncompressed.getBytes();
            gzos.write(uncompressedBytes, 0, uncompressedBytes.length);
            // finish() writes the remaining compressed data and the gzip trailer into baos;
            // reading the bytes before it would give an incomplete stream.
            gzos.finish();
            return baos.toByteArray();
        } catch(Throwable t){
            log.error("Failed to compress string", t);
            throw new IOException("Failed to compress tring", t);
        }finally {
            if (gzos != null) {               
                gzos.close();
            }
        }
    }

    public final static String uncompress(byte[] compressed)
            throws IOException {
        if (compressed == null) {
            return null;
        }       
        ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
        // The GZIPInputStream constructor reads the gzip header here, outside the try, so an array
        // that is not gzip data throws its IOException directly, with no log entry.
        GZIPInputStream gzis = new GZIPInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {          
            int numBytesRead = 0;
            byte[] tempBytes = new byte[DEFAULT_BUFFER_SIZE];
            // Reads in chunks of up to 4096 bytes until read returns -1 at end of stream; 10000
            // bytes of output take at least three reads.
            while ((numBytesRead = gzis.read(tempBytes, 0, tempBytes.length)) != -1) {
                baos.write(tempBytes, 0, numBytesRead);
            }
            return new String(baos.toByteArray());
        } catch(Throwable t){
            log.error("Uncompressing of String failed", t);
            throw new IOException("Uncompressing of string failed", t);
        }finally {
            if (gzis != null) {
                gzis.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }
    
}
