package it.jrc.osint.extract.internal;

import it.jrc.extract.service.ExpressionMatch;
import it.jrc.extract.service.VariantException;
import it.jrc.osint.DocumentMetaItem;
import it.jrc.osint.console.OSINTConsolePlugin;
import it.jrc.osint.extract.ExtractPlugin;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.metadata.ErrorStatusMetaData;
import it.jrc.osint.metadata.RepositoryMetaData;
import it.jrc.osint.util.concurrent.AbstractProcessingTask;
import it.jrc.osint.util.concurrent.ProcessingException;
import it.jrc.osint.workspace.WorkspaceService;
import it.jrc.rss.SimpleElement;

import java.util.List;

/**
 * Responsible of matching the expressions from the JRC extract service against
 * the contents of a given document, represented as {@link DocumentMetaItem}
 * instance.
 * TODO consider refactoring such that ONLY ONE of both modes is used, i.e. plain text 
 * or 'smart' text based on HTML...
 */
public class ExpressionMatcherTask extends AbstractProcessingTask<DocumentMetaItem> {
	
	//---==| MEMBERS |==---

	private static final Logger log = LogManager.getLogger(ExpressionMatcherTask.class.getName());
	
	private ExpressionMatch em;
	
	private boolean matchAgainstHTML;
	
	//---==| CONSTRUCTORS |==---
	
		
	public ExpressionMatcherTask(ExpressionMatch em, boolean matchAgainstHTML) {
		this.em = em;
		this.matchAgainstHTML = matchAgainstHTML;
	}
	
	//---==| IMPLEMENTATION |==---
	
	/** {@inheritDoc} */
	@Override
	public DocumentMetaItem process(DocumentMetaItem inputItem) throws ProcessingException {
		
		try {
			
			// Step1: check for error conditions that prevent further processing
			ErrorStatusMetaData emd = new ErrorStatusMetaData(inputItem);
			// Items already flagged with an error are passed on unchanged, with no matching.
			if (emd.hasErrorStatus()) {
				return inputItem;
			}
			
			// Step2: if the process should check the original HTML source, retrieve it here
			// and match the expressions against it instead of using the text version; if the
			// current content type is not 'HTML', perform a naive, plain text match as the 
			// extract text is the original text anyway
			if (matchAgainstHTML) {
				
				RepositoryMetaData rmd = new RepositoryMetaData(inputItem);
				// HTML matching applies only to this content type id. Other types get the
				// plain-text match even when matchAgainstHTML is set.
				if ("it.jrc.osint.contenttype.HTML".equals(rmd.getContentTypeId())) {	
					return matchHTML(inputItem);
				}
			}
		
			return matchText(inputItem);

		} catch (Throwable t) {
			log.error("Failed to process item ", t);
			OSINTConsolePlugin.getConsole().error("ExpressionMatch failed to process document " 
					+ inputItem.getResourceId() + ". Reason: " + t.getMessage());
			
			// The failure is reported to both the log and the console before being rethrown
			// wrapped.
			throw new ProcessingException("Failed to match regular expression types", t);
		}
	}

	/**
	 * Performs a vanilla, text-only match of the expressions, i.e. assuming the extracted text 
	 * is the original text. This is usually done for documents in natural language encoded using 
	 * one of the supported text-centered formats.
	 * @param inputItem
	 * @return
	 */
	private DocumentMetaItem matchText(DocumentMetaItem inputItem) throws VariantException {
		// Matches are recorded on the item itself, and the same instance is returned.
		em.process(inputItem.getItem(), null);
		return inputItem;
	}
	
	/**
	 * Performs a match of the expressions against the source HTML for the given input 
	 * document. The tags of the HTML are NOT 'encoded' as special Item attributes, i.e. 
	 * the extracted data contains the source HTML as is. This can be used to extract
	 * text encoded using structured formats like <a> tags.
	 * @param inputItem
	 * @return
	 */
	private DocumentMetaItem matchHTML(DocumentMetaItem inputItem) throws VariantException {
				
		// The originals are captured before being overwritten so the finally block can restore
		// them.
		String plainText = inputItem.getText();
		String titleText = inputItem.getTitle();
		
		try {
			// get the raw HTML source of the document
			WorkspaceService ws = ExtractPlugin.getWorkspaceService();
			String htmlSource = ws.readFile(inputItem.getResourceId());
		
			// replace the item's raw text with the HTML source and title with an empty string
			inputItem.setTitle("");
			// The title is emptied so the match runs on the HTML source alone.
			inputItem.setText(htmlSource);
			
			// do the match against the source HTML
			em.process(inputItem.getItem(), null);
			
			// Add a special attribute 'source' to all custom entity elements to denote 
			// the matching is done using HTML source text
			addHTMLMatchAttribute(inputItem);
			
		} catch (Throwable t) {
			// A failure here is only logged. The item keeps whatever matches were added, and no
			// exception reaches process().
			log.error("Failed to match custom entities against HTML source", t);
		} finally {
			// reset the original text / title field of the document otherwise other 
			// agents will treat the document as though it was HTML....
			inputItem.setText(plainText);
			// Always restored, including when reading the HTML source fails.
			inputItem.setTitle(titleText);
		}
	
		return inputItem;
	}
	
	private void addHTMLMatchAttribute(DocumentMetaItem inputItem) {
		
		List<SimpleElement> simpleElements = inputItem.getItem().getElements();
		if (simpleElements == null) {
			return;
		}
		for (SimpleElement se : simpleElements) {
			String elementName = se.getName();
			if (elementName == null || "".equals(elementName)) {
				continue;
			}
			
			// Every "emm:custom" element on the item gets source="html", including any added
			// before this match.
			if (elementName.equals("emm:custom")) {
				se.addAttribute("source", "html");
			}
		}
		
	}
}
