package it.jrc.osint.extract.ui;

import it.jrc.osint.extract.entities.BuiltInEntityTypes;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Comparator;
import java.util.HashSet;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TextAnnotationModel {

	// Orders by start position, then longer annotations first
	private static class AnnotationComparator implements Comparator<TextAnnotation> {
		@Override
		public int compare(TextAnnotation ann1, TextAnnotation ann2) {
			if (ann1.getCharPos() < ann2.getCharPos()) {
				return -1;
			}
			if (ann1.getCharPos() > ann2.getCharPos()) {
				return 1;
			}
			if (ann1.getLength() < ann2.getLength()) {
				return 1;
			}
			if (ann1.getLength() > ann2.getLength()) {
				return -1;
			}
			return ann1.getType().toString().compareTo(ann2.getType().toString());
		}
	};
	
	public static interface TextAnnotationFilter {
		public boolean filterOut(TextAnnotation annotation);
	}	
	
	private static final Logger log = LogManager.getLogger(TextAnnotationModel.class
			.getName());
	
	// Separator placed between the title and the text
	private static final String TITLE_TEXT_SEPARATOR = ". ";
	
	public static final TextAnnotationModel EMPTY_MODEL = new TextAnnotationModel(0, 0);
	
	/**
	 * Keyed by start offset after title adjustment; each value holds every annotation starting
	 * there.
	 */
	private NavigableMap<Integer, Set<TextAnnotation>> annotationMap;
	
	// The length of the text section we are annotating (the section excluding 
	// the title if any)
	private int textLength;
	
	// The length of the title paragraph (zero if a title is not found in the original text)
	private int titleLength;
	
	public TextAnnotationModel(int textLength, int titleLength) {
		this.annotationMap = new TreeMap<Integer, Set<TextAnnotation>>();
		this.textLength = textLength;
		if (titleLength > 0) {
			// Stored length includes the separator: a 10-char title gives 12.
			this.titleLength = titleLength + TITLE_TEXT_SEPARATOR.length();
		} else {
			this.titleLength = 0;
		}
	}
	
	/**
	 * Mutates the annotation's start before storing it. Spans in the title or past the text are
	 * dropped, the latter with an error log.
	 */
	public void add(TextAnnotation anAnnotation) {
		
		// We don't want to annotate the title area
		if (insideTitle(anAnnotation)) {
			log.debug("Annotation of type " + anAnnotation.getType().toString()
					+ " inside title area, not added");
			return;
		}
		adjustCharPosToTitleLength(anAnnotation);
		
		if (insideText(anAnnotation)) {
			Set<TextAnnotation> annotations = annotationMap.get(
				anAnnotation.getCharPos());
			if (annotations == null) {
				annotations = new HashSet<TextAnnotation>();
				annotations.add(anAnnotation);
				this.annotationMap.put(anAnnotation.getCharPos(), annotations);
			} else {
				annotations.add(anAnnotation);
			}
		}
	}
	
	private boolean insideText(TextAnnotation anAnnotation) {	
		int charPos = anAnnotation.getCharPos(); 
		int length = anAnnotation.getLength();
		if (charPos > textLength) {
			log.error("Annotation of type " + anAnnotation.getType().toString()
					+ " out of range, charPos > textSize");			
			return false;
		}
		// An end equal to textLength is accepted; a span ending exactly at the text's end is
		// valid.
		if (charPos + length > textLength) {
			log.error("Annotation of type " + anAnnotation.getType().toString()
					+ " out of range, charPos + length > textSize");				
			return false;
		}
		return true;
	}
	
	private boolean insideTitle(TextAnnotation anAnnotation) {
		if (titleLength <= 0) {
			return false;
		}
		// With titleLength 12, starts 0 to 10 are treated as title.
		if (anAnnotation.getCharPos() < titleLength - 1) {
			return true;
		}
		return false;	
	}
	
	// Label annotations in the heading as if they were not in the heading
	private void adjustCharPosToTitleLength(TextAnnotation annotation) {
		if (annotation == null) {
			return;
		}
		if (titleLength <= 0 && !BuiltInEntityTypes.TOPONYM.equals(annotation.getType())) {
			// No need to adjust annotations in the text area when no title is found.
			// Toponyms are an exception, always adjusted
			return;
		}
		int charPos = annotation.getCharPos();
		int adjustedCharPos = charPos;
		
		if (charPos < titleLength - 1) {
			adjustedCharPos = 0;
		} else if (BuiltInEntityTypes.TOPONYM.equals(annotation.getType()) && titleLength == 0) {
			// Without a title, toponym positions are still offset by the separator
			adjustedCharPos = charPos - TITLE_TEXT_SEPARATOR.length();
		} else {
			// Title length 12 and start 20 give 8 in the text section.
			adjustedCharPos = charPos - titleLength;
		}
		annotation.setCharPos(adjustedCharPos);	
	}
	
	public void remove(TextAnnotation anAnnotation) {
		// Looks up by the current start, so the start must not have changed since add. Emptied
		// sets stay in the map.
		Set<TextAnnotation> annotations = annotationMap.get(
				anAnnotation.getCharPos());
		if (annotations == null || annotations.isEmpty()) {
			return;
		}
		annotations.remove(anAnnotation);
	}
		
	public Set<TextAnnotation> getAll() {
		// A fresh sorted copy on each call; changes to it do not affect the model.
		Set<TextAnnotation> resultSet = new TreeSet<TextAnnotation>(new AnnotationComparator());

		for (Set<TextAnnotation> annotations : annotationMap.values()) {
			resultSet.addAll(annotations);
		}
		return resultSet;
	}

	public static String dump(TextAnnotationModel aModel, String text) {
		StringBuffer strBuf = new StringBuffer();

		Set<TextAnnotation> annotations = aModel.getAll();
		if (annotations.isEmpty()) {
			strBuf.append("\n");
		}
		for (TextAnnotation anAnnotation : annotations) {
			strBuf.append(anAnnotation.toString());
			strBuf.append("\n");
		}
		return strBuf.toString();
	}
	
}
