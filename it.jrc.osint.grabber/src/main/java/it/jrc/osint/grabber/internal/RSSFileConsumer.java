/*
 * Adds each consumed item's RSS entry to an in-memory feed and, when finish is called, writes the
 * whole feed as UTF-8 XML to the file outputFolder/fileName.
 */
package it.jrc.osint.grabber.internal;

import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.concurrent.Consumer;
import it.jrc.osint.util.concurrent.ProcessingContext;
import it.jrc.rss.RSS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Set;

/**
 * A consumer that adds items to an RSS feed and stores the RSS as a file.
 * 
 */
public class RSSFileConsumer implements Consumer<DocumentMetaItem> {

	private static final Logger log = LogManager
			.getLogger(RSSFileConsumer.class.getName());

	private RSS rss;

	private File outputFile;

	private int consumedItems = 0;

	public RSSFileConsumer(RSS rss, File outputFolder, String fileName) {
		this.rss = rss;
		this.outputFile = new File(outputFolder, fileName);
	}

	@Override
	public void consume(DocumentMetaItem anItem) {

		// After a successful finish rss is null, so items consumed afterwards are ignored and not
		// counted.
		if (rss == null || anItem == null) {
			return;
		}
		rss.addItem(anItem.getItem());
		consumedItems++;

	}

	public int consumedItemCount() {
		return consumedItems;
	}

	/**
	 * Writes the feed once: rss is cleared only after a successful write, so a failed write leaves
	 * it set for another attempt, while a second call after success does nothing.
	 */
	public synchronized void finish() {

		if (rss == null) {
			return;
		}
		OutputStreamWriter outWriter = null;
		try {
			outWriter = new OutputStreamWriter(new FileOutputStream(
					outputFile), "utf-8");
			rss.toXML(outWriter);
			outWriter.flush();
			rss = null;
		} catch (Throwable t) {
			log.error("Failed to write RSS output file ", t);

		} finally {
			if (outWriter != null) {
				try {
					outWriter.close();
				} catch (IOException e) {
					log.error("Failed to close output writer", e);
				}
			}
		}
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void setContext(ProcessingContext context) {

	}

	public Set<String> getConsumedItemIds() {
		return null;
	}

	/**
	 * Only the counter is reset; a feed already written by finish stays cleared.
	 */
	public void reset() {
		consumedItems = 0;
		
	}

}
