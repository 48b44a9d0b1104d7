package it.jrc.osint.analysis.ui.views;

/**
 * Interface used to filter entity annotations by an optional filter.
 *
 */
public interface EntityTextAnnotationFilter {

	/**
	 * Returns true to drop the annotation. A single true among the model's filters is enough to
	 * drop it.
	 */
	boolean filterOut(EntityTextAnnotation anAnnotation);
	
}
