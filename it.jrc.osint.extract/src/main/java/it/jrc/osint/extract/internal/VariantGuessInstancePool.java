package it.jrc.osint.extract.internal;

import it.jrc.extract.service.VariantException;
import it.jrc.extract.service.VariantGuess;
import it.jrc.lt.regexpfs.module.CorleoneMatcher;
import it.jrc.osint.logging.LogManager;
import it.jrc.osint.logging.Logger;
import it.jrc.osint.util.cache.SoftReferenceCache;

import java.io.File;

/**
 * Caches one VariantGuess per language. Entries are held by soft references, so they can be
 * collected under memory pressure and rebuilt on demand.
 */
public class VariantGuessInstancePool {

	/** Logger for VariantGuessInstancePool */
	private static final Logger log = LogManager
			.getLogger(VariantGuessInstancePool.class.getName());

	private SoftReferenceCache<String, VariantGuess> vgMap = new SoftReferenceCache<String, VariantGuess>();

	private String namedEntityGrammarBaseDir;

	private String defaultLanguage;

	/** Creates a new variant guess instance pool.
	 * @param namedEntityGrammarBaseDir
	 * @param defaultLanguage
	 */
	public VariantGuessInstancePool(String namedEntityGrammarBaseDir,
			String defaultLanguage) {
		super();
		this.namedEntityGrammarBaseDir = namedEntityGrammarBaseDir;
		this.defaultLanguage = defaultLanguage;
	}

	/** Sets a new defaultLanguage.
	 * @param language a language description used by the extraction service.
	 **/
	public void setDefaultLanguage(String language) {
		this.defaultLanguage = language;
	}

	/**
	 * Returns the cached {@link VariantGuess} for the language, creating it if
	 * needed.
	 * 
	 * @param language the language; the default language is used if it is
	 *            {@code null} or empty
	 * @return the {@link VariantGuess}, {@code null} if it cannot be created
	 */
	public VariantGuess getVariantGuess(String language) {
		String lang = null;
		if (language == null || "".equals(language)) {
			// The default language may itself be null or empty; that value is then used as the
			// cache key and directory name as is.
			lang = this.defaultLanguage;
		} else {
			lang = language;
		}
		VariantGuess vg = null;
		// The unlocked check is a fast path. The second check inside the lock keeps two threads
		// from building the same language at once.
		vg = this.vgMap.get(lang);
		if (vg == null) {
			/*
			 * we lock the map it may be faster to use a lock associated with
			 * the language
			 */
			synchronized (this.vgMap) {
				vg = this.vgMap.get(lang);
				if (vg == null) {
					vg = initVariantGuess(lang);
					// A failed initialisation is not cached, so the next call for that language
					// tries again.
					if (vg != null) {
						this.vgMap.put(lang, vg);
					}
				}
			}
		}
		return vg;
	}

	/** Calls the initialize of the corleone matcher which is data shared between all {@link VariantGuess} instances. */
	public void initSharedData() throws VariantException {
		try {
			// For example, a base dir "/g" gives "/g/shared/shared_matcher_configuration.cfg" on a
			// system using "/" as separator.
			CorleoneMatcher.getInstance().initialize(
					this.namedEntityGrammarBaseDir + File.separator
							+ "shared/shared_matcher_configuration.cfg");
		} catch (Exception ex) {
			throw new VariantException(ex);
		}
	}

	/** Creates a new {@link VariantGuess}
	 * @param language the language for which the variant guess is initialised.
	 * @return an initialised instance of {@link VariantGuess} {@code null} if it cannot be established.
	 */
	private VariantGuess initVariantGuess(String language) {
		VariantGuess vg = null;
		try {
			// The grammar directory is the base dir plus the language; for example "/g" and "en"
			// give "/g/en".
			vg = new VariantGuess(this.namedEntityGrammarBaseDir
					+ File.separator + language, false);
		} catch (Throwable t) {
			log.error("Failed to initialise VariantGuess for language "
					+ language, t);
		}
		return vg;
	}

}
