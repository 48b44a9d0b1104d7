package it.jrc.osint.analysis.ui.views;

import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;

import java.util.Comparator;
import java.util.HashSet;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Utility class that keeps a list of text-entity model and 
 * other items for helping the text-entity display.
 *
 */
public class EntityTextAnnotationModel {
	
	/**
	 * Orders by start position and then by length, longer first. For example (5,3) comes before
	 * (5,2), and both come before (6,9).
	 */
	private static class AnnotationComparator implements Comparator<EntityTextAnnotation> {
		
		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(EntityTextAnnotation ann1, 
				EntityTextAnnotation ann2) {

			// sorting by charPos
			if (ann1.getCharPos()<ann2.getCharPos()) {
				return -1;
			} else if (ann1.getCharPos()>ann2.getCharPos()) {
				return 1;
			} // end-if
			
			// in case the charPos is the same (unlikely but possible)
			// sorting by length (biggest length first)
			if (ann1.getLength()<ann2.getLength()) {
				return 1;
			} else if (ann1.getLength()>ann2.getLength()) {
				return -1;
			} // end-if
			
			// Equal position and equal length are ordered by type, so annotations of different
			// types are all kept.
			return String.valueOf(ann1.getType()).compareTo(String.valueOf(ann2.getType()));
		}
		
	}
	
	
	
	private static final Logger log = LogManager.getLogger(EntityTextAnnotationModel.class.getName());
	
	/*
	 * The separator in between the document title and document text
	 */
	private static final String TITLE_TEXT_SEPARATOR = ". ";
	
	/*
	 * An empty EntityTextAnnotationModel
	 */
	public static final EntityTextAnnotationModel EMPTY_MODEL =
			new EntityTextAnnotationModel(0,0);
	
	/*
	 * Using a sorted map to keep track of annotations
	 */
	private NavigableMap<Integer,Set<EntityTextAnnotation>> annotationMap = 
			new TreeMap<Integer,Set<EntityTextAnnotation>>();

	/*
	 * The set of filters applied to added annotations
	 */
	private Set<EntityTextAnnotationFilter> filterSet =
			new HashSet<EntityTextAnnotationFilter>();
	
	/*
	 * The length of the underlying text indexed by this model
	 */
	private int textLength;
		
	/*
	 * The length of the underlying text title (if > 0)
	 */
	private int titleLength;
	
	
	/**
	 * A positive title length is widened by the two separator characters, e.g. 10 is stored as 12.
	 * Zero or negative means no title.
	 */
	public EntityTextAnnotationModel(int textLength, int titleLength) {
		this.textLength = textLength;
		if (titleLength > 0) {
			// adjusting for title length + title-text separator
			this.titleLength = titleLength + TITLE_TEXT_SEPARATOR.length();
		} else {
			this.titleLength = 0;
		} // end-if
	}
	
	
	/**
	 * The set is stored as given, so later changes by the caller affect filtering. It must not be
	 * null once add is called.
	 */
	public void setFilterSet(Set<EntityTextAnnotationFilter> filterSet) {
		this.filterSet = filterSet;
	}

	
	/**
	 * Title and filter checks see the original position. The range check sees the shifted one. The
	 * caller's object is shifted in place even if the range check then rejects it.
	 */
	public void add(EntityTextAnnotation anAnnotation) {
		
		if ( insideTitle(anAnnotation) ) {
			log.debug(new StringBuilder()
					.append("Annotation ").append(anAnnotation.toString())
					.append(" inside title area, not added").toString());
			return;
		} // end-if
		
		if ( filterOut(anAnnotation) ) {			
			log.debug(new StringBuilder()
					.append("Annotation ").append(anAnnotation.toString())
					.append(" filtered out.")
					.toString());
			return;
		} // end-if
		adjustCharPosToTitleLength(anAnnotation);
		
		if ( insideText(anAnnotation) ) {
			// Annotations that start at the same offset share one set.
			Set<EntityTextAnnotation> annotations = annotationMap.get(anAnnotation.getCharPos());
			if (annotations==null) {
				annotations = new HashSet<EntityTextAnnotation>();
				annotations.add(anAnnotation);
				annotationMap.put(anAnnotation.getCharPos(), annotations);
			} else {
				annotations.add(anAnnotation);
			} // end-if
		} // end-if
	}
		
	
	private boolean insideText(EntityTextAnnotation anAnnotation) {
		
		int charPos = anAnnotation.getCharPos();
		int length = anAnnotation.getLength();
		if (charPos > this.textLength) {
			log.error(new StringBuilder()
					.append("Annotation of type ").append(anAnnotation.getType().toString())
					.append(" out of range, charPos > textSize")
					.toString());
			return false;
		} // end-if
		
		// The end is exclusive. With textLength 100, (95,5) fits and (95,6) is rejected.
		if ((charPos + length) > this.textLength) {
			log.error(new StringBuilder()
					.append("Annotation of type ").append(anAnnotation.getType().toString())
					.append(" out of range, charPos + length > textSize")
					.toString());
			return false;
		} // end-if
		
		return true;		
	}
	
	
	private boolean insideTitle(EntityTextAnnotation anAnnotation) {
		if ( this.titleLength <= 0 ) {
			return false;
		}
		// With a stored titleLength of 12, positions 0 to 10 count as title and are rejected.
		if ( anAnnotation.getCharPos() < (this.titleLength-1) ) {
			return true;
		} // end-if
		return false;
	}
	
	
	private void adjustCharPosToTitleLength(EntityTextAnnotation annotation) {

		if (annotation==null) {
			return;
		} // end-if
		
		// Runs when there is a title, or for type "t" even without one.
		if ((this.titleLength>0) 
			|| ("t".equals(annotation.getType()))) {

			int charPos = annotation.getCharPos();
			int adjustedCharPos = charPos;
			
			// With no title the threshold is -1, so only negative positions are set to 0.
			if (charPos < (this.titleLength-1)) {
				// annotations inside the title are shifted to
				// the beginning of the text, under the offset 0
				adjustedCharPos = 0;
				
			} else {
				// Type "t" with no title moves back by the separator length, e.g. 7 becomes 5.
				if (("t".equals(annotation.getType()))
					&& (this.titleLength==0)) {
					// these are annotations over empty title, so we just
					// shifting them backwards...
					adjustedCharPos = charPos - TITLE_TEXT_SEPARATOR.length();
					
				} else {
					// ...otherwise we adjust to the effective title length
					adjustedCharPos = charPos - this.titleLength;
					
				} // end-else
			} // end-else
			
			annotation.setCharPos(adjustedCharPos);
		} // end-if
	}
	
	
	
	public void remove(EntityTextAnnotation anAnnotation) {
		// Looks up by the current, already shifted position. A set emptied here stays in the map,
		// which getAll tolerates.
		Set<EntityTextAnnotation> annotations = annotationMap.get(anAnnotation.getCharPos());
		if (annotations == null || annotations.isEmpty()) {
			return;
		} // end-if
		annotations.remove(anAnnotation);
	}
	
	
	public Set<EntityTextAnnotation> getAll() {	
		// note: we return a sorted set, instead of the 
		// internal sorted map representation
		Set<EntityTextAnnotation> resultSet =
				new TreeSet<EntityTextAnnotation>(new AnnotationComparator());
		// The TreeSet re-sorts across all positions using AnnotationComparator.
		for (Set<EntityTextAnnotation> annotations : this.annotationMap.values()) {
			resultSet.addAll(annotations);
		} // end-for
		return resultSet;
	}

	
	private boolean filterOut(EntityTextAnnotation anAnnotation) {
		for (EntityTextAnnotationFilter filter : filterSet) {
			if (filter.filterOut(anAnnotation)) {
				return true;
			} // end-if
		} // end-for
		return false;
	}

	
	/**
	 * Just for debugging purposes..
	 */
	public static String dump(EntityTextAnnotationModel aModel, String text) {
		
		// The text argument is not used. An empty model yields just a newline.
		StringBuffer strBuf = new StringBuffer();
		Set<EntityTextAnnotation> annotations = aModel.getAll();
		if (annotations.isEmpty()) {
			strBuf.append("\n");
		} // end-if		
		for (EntityTextAnnotation anAnnotation : annotations) {
			strBuf.append( anAnnotation.toString() );
			strBuf.append( "\n" );
		} // end-for
		
		return strBuf.toString();
	}
}
