/*
 * Stand-in for the outside library it.jrc.geocoder (JRC EMM geo matcher), which no Maven registry
 * serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.geocoder;

/** Builds a {@link ProcessRSS} from a resource folder. */
public class GeocodeMatcher {

	public GeocodeMatcher() {
	}

	/**
	 * Loads {@code <resourceDir>gazetteer.tsv} (the caller passes the folder with a trailing
	 * separator). Throws an unchecked {@link java.io.UncheckedIOException} when it cannot be read.
	 */
	public ProcessRSS init(String resourceDir) {
		return new ProcessRSS(resourceDir + ProcessRSS.GAZETTEER_FILE);
	}
}
