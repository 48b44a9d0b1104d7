/*
 * Event topics; name-variant changes publish on osint/extract/nameVariantsDBChanged.
 */
package it.jrc.osint.extract;

public interface ExtractionServiceEventTopics {

	public static final String EXTRACT_TOPIC =
			"osint/extract";

	public static final String NAME_VARIANTS_DB_CHANGED = EXTRACT_TOPIC
			+ "/nameVariantsDBChanged";

}
