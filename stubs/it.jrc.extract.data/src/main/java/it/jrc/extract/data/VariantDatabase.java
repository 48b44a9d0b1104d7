/*
 * Stand-in for the outside library it.jrc.extract (JRC EMM entity extraction), which no Maven
 * registry serves. Written from its callers in this tree; it is not the original code.
 */
package it.jrc.extract.data;

import it.jrc.extract.model.Type;
import it.jrc.extract.model.Variant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Name-variant database: profiles (an entity with a type) and their name variants, one of which
 * is the canonical name. Stored in an embedded H2 database in the single-file PageStore format, so
 * {@link #init(String, String)} with {@code <path>} uses the file {@code <path>.h2.db}. After
 * {@link #term()} that file is closed and may be copied or moved.
 * <p>
 * All methods are synchronized on the instance; one JDBC connection is shared.
 */
public class VariantDatabase {

	/** Receives progress of {@link VariantDatabase#imp(File, int, ProcedureNotify)}. */
	public interface ProcedureNotify {

		/**
		 * @param message
		 *            what is being done
		 * @param progress
		 *            fraction done, 0 to 1
		 */
		void notify(String message, Double progress);
	}

	/**
	 * H2 settings: PageStore single file ({@code .h2.db}) and no trace file next to it. H2 1.4.200
	 * rejects the old MVCC setting (PageStore there never uses MVCC).
	 */
	private static final String URL_OPTIONS = ";MV_STORE=FALSE;TRACE_LEVEL_FILE=0";

	private static final String FILE_SUFFIX = ".h2.db";

	private static final String EXPORT_HEADER = "#it.jrc.extract.data.VariantDatabase export 1";

	private static final String NULL_FIELD = "\\N";

	private static final int NOTIFY_EVERY = 500;

	private static final String[] SCHEMA = {
			"CREATE TABLE IF NOT EXISTS TYPES (ID VARCHAR PRIMARY KEY, DESCRIPTION VARCHAR)",
			"CREATE TABLE IF NOT EXISTS PROFILES (ID BIGINT AUTO_INCREMENT PRIMARY KEY, TYPE VARCHAR,"
					+ " SOURCE VARCHAR)",
			"CREATE TABLE IF NOT EXISTS VARIANTS (VKEY BIGINT AUTO_INCREMENT PRIMARY KEY,"
					+ " PROFILE_ID BIGINT NOT NULL REFERENCES PROFILES(ID) ON DELETE CASCADE,"
					+ " VARIANT VARCHAR NOT NULL, LANGUAGES VARCHAR, VALID BOOLEAN NOT NULL,"
					+ " CANONICAL BOOLEAN NOT NULL, SOURCE VARCHAR)",
			"CREATE INDEX IF NOT EXISTS VARIANTS_VARIANT ON VARIANTS(VARIANT)" };

	private static final String[][] DEFAULT_TYPES = { { "p", "Person" }, { "o", "Organization" }, { "t", "Toponym" } };

	private static final String SELECT_VARIANT = "SELECT v.VKEY, v.PROFILE_ID, p.TYPE, v.VARIANT,"
			+ " v.LANGUAGES, v.VALID FROM VARIANTS v JOIN PROFILES p ON p.ID = v.PROFILE_ID";

	private static final String INSERT_VARIANT = "INSERT INTO VARIANTS"
			+ " (PROFILE_ID, VARIANT, LANGUAGES, VALID, CANONICAL, SOURCE) VALUES (?, ?, ?, ?, ?, ?)";

	private static final String SET_CANONICAL = "UPDATE VARIANTS SET CANONICAL = (VKEY = ?)"
			+ " WHERE PROFILE_ID = ?";

	/** A JDBC body whose SQLException becomes a DatabaseException. */
	private interface Body<T> {
		T run(Connection c) throws SQLException, IOException, DatabaseException;
	}

	private Connection connection;

	private String path;

	public VariantDatabase() {
	}

	/**
	 * Opens the database file {@code <pathWithoutExtension>.h2.db}, creating an empty file when
	 * there is none (call {@link #create()} then to add the schema).
	 *
	 * @param pathWithoutExtension
	 *            database file path without {@code .h2.db}
	 * @param ponderationPath
	 *            directory of ponderation weights; may be null. Not used by this stand-in.
	 */
	public synchronized void init(String pathWithoutExtension, String ponderationPath)
			throws DatabaseException {
		if (connection != null) {
			term();
		}
		// H2 refuses paths implicitly relative to the working directory.
		String absolute = new File(pathWithoutExtension).getAbsolutePath();
		try {
			connection = open(absolute);
			path = absolute;
		} catch (SQLException e) {
			throw new DatabaseException("Failed to open " + absolute + FILE_SUFFIX, e);
		}
	}

	/**
	 * Creates the tables and the default types p (Person), o (Organization) and t (Toponym, the
	 * places); safe to repeat.
	 */
	public synchronized void create() throws DatabaseException {
		inTransaction("create schema", c -> {
			createSchema(c);
			return null;
		});
	}

	/** Closes the database; the single {@code .h2.db} file is released. Safe to repeat. */
	public synchronized void term() throws DatabaseException {
		if (connection == null) {
			return;
		}
		Connection c = connection;
		connection = null;
		try {
			c.close();
		} catch (SQLException e) {
			throw new DatabaseException("Failed to close " + path + FILE_SUFFIX, e);
		}
	}

	public synchronized List<Type> getTypes() throws DatabaseException {
		return call("read types", c -> {
			List<Type> types = new ArrayList<>();
			try (PreparedStatement ps = c.prepareStatement("SELECT ID, DESCRIPTION FROM TYPES ORDER BY ID");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					types.add(new Type(rs.getString(1), rs.getString(2)));
				}
			}
			return types;
		});
	}

	/**
	 * Adds a profile with one valid, canonical variant.
	 *
	 * @return {variant key, profile id}
	 */
	public synchronized long[] addProfile(String type, String source, String name, String languages)
			throws DatabaseException {
		return inTransaction("add profile", c -> {
			long profileId;
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO PROFILES (TYPE, SOURCE) VALUES (?, ?)",
					Statement.RETURN_GENERATED_KEYS)) {
				setString(ps, 1, type);
				setString(ps, 2, source);
				ps.executeUpdate();
				profileId = generatedKey(ps);
			}
			long key = insertVariant(c, profileId, name, languages, true, true, source);
			return new long[] { key, profileId };
		});
	}

	/** Removes a profile and all its variants. */
	public synchronized void removeProfile(long profileId) throws DatabaseException {
		inTransaction("remove profile " + profileId, c -> {
			update(c, "DELETE FROM VARIANTS WHERE PROFILE_ID = ?", profileId);
			update(c, "DELETE FROM PROFILES WHERE ID = ?", profileId);
			return null;
		});
	}

	/**
	 * Adds a valid, non-canonical variant to an existing profile.
	 *
	 * @return the key of the new variant
	 */
	public synchronized long addVariant(long profileId, String source, String name, String languages)
			throws DatabaseException {
		return call("add variant", c -> insertVariant(c, profileId, name, languages, true, false, source));
	}

	public synchronized void removeVariant(long key) throws DatabaseException {
		call("remove variant " + key, c -> update(c, "DELETE FROM VARIANTS WHERE VKEY = ?", key));
	}

	/** @throws DatabaseException also when no variant has that key */
	public synchronized Variant getVariantByKey(long key) throws DatabaseException {
		return call("read variant " + key, c -> {
			List<Variant> found = queryVariants(c, SELECT_VARIANT + " WHERE v.VKEY = ?", key);
			if (found.isEmpty()) {
				throw new DatabaseException("No variant with key " + key);
			}
			return found.get(0);
		});
	}

	/**
	 * @return the canonical variant of the profile that owns the variant {@code key}, or null if that
	 *         profile has no canonical variant
	 * @throws DatabaseException also when no variant has that key
	 */
	public synchronized Variant getCanonicalVariantByKey(long key) throws DatabaseException {
		return call("read canonical variant of " + key, c -> {
			long profileId = profileOf(c, key);
			List<Variant> found = queryVariants(c,
					SELECT_VARIANT + " WHERE v.PROFILE_ID = ? AND v.CANONICAL ORDER BY v.VKEY", profileId);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	/** Writes the name, the valid flag and the languages of {@code v}, found by its key. */
	public synchronized void updateVariant(Variant v) throws DatabaseException {
		call("update variant " + v.getKey(), c -> {
			try (PreparedStatement ps = c.prepareStatement(
					"UPDATE VARIANTS SET VARIANT = ?, VALID = ?, LANGUAGES = ? WHERE VKEY = ?")) {
				setString(ps, 1, v.getVariant());
				ps.setBoolean(2, v.isValid());
				setString(ps, 3, v.getLanguages());
				ps.setLong(4, v.getKey());
				if (ps.executeUpdate() == 0) {
					throw new DatabaseException("No variant with key " + v.getKey());
				}
			}
			return null;
		});
	}

	/** Makes the variant {@code key} the only canonical variant of its profile. */
	public synchronized void updateVariantCanonical(long key) throws DatabaseException {
		inTransaction("set canonical variant " + key, c -> {
			update(c, SET_CANONICAL, key, profileOf(c, key));
			return null;
		});
	}

	/** @return all variants of the profile, the canonical one first, then by key */
	public synchronized List<Variant> getVariantsById(long profileId) throws DatabaseException {
		return call("read variants of profile " + profileId, c -> queryVariants(c,
				SELECT_VARIANT + " WHERE v.PROFILE_ID = ? ORDER BY v.CANONICAL DESC, v.VKEY", profileId));
	}

	/** Sets the type of a profile, which is the type of all its variants; type may be null. */
	public synchronized void updateProfileType(long profileId, String type) throws DatabaseException {
		call("update type of profile " + profileId, c -> {
			try (PreparedStatement ps = c.prepareStatement("UPDATE PROFILES SET TYPE = ? WHERE ID = ?")) {
				setString(ps, 1, type);
				ps.setLong(2, profileId);
				return ps.executeUpdate();
			}
		});
	}

	/**
	 * @param likePattern
	 *            SQL LIKE pattern ({@code %}, {@code _}; backslash escapes), matched ignoring case
	 * @return matching variants of all profiles, ordered by name
	 */
	public synchronized List<Variant> queryVariantsBy(String likePattern) throws DatabaseException {
		return call("query variants", c -> queryVariants(c,
				SELECT_VARIANT + " WHERE LOWER(v.VARIANT) LIKE LOWER(?) ORDER BY v.VARIANT, v.VKEY",
				likePattern));
	}

	/**
	 * @param type
	 *            profile type; null matches any type
	 * @return a variant with exactly this name and type, or null
	 */
	public synchronized Variant hasVariant(String name, String type) throws DatabaseException {
		return call("look up variant", c -> {
			List<Variant> found = type == null
					? queryVariants(c, SELECT_VARIANT + " WHERE v.VARIANT = ? ORDER BY v.VKEY LIMIT 1", name)
					: queryVariants(c,
							SELECT_VARIANT + " WHERE v.VARIANT = ? AND p.TYPE = ? ORDER BY v.VKEY LIMIT 1",
							name, type);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	/**
	 * Writes the whole database to {@code file}.
	 *
	 * @param mode
	 *            1: UTF-8 text, one record a line, tab-separated fields (read back by
	 *            {@link #imp(File, int, ProcedureNotify)} with mode 1)
	 */
	public synchronized void exp(File file, int mode) throws DatabaseException {
		if (mode != 1) {
			throw new DatabaseException("Unsupported export mode " + mode);
		}
		call("export to " + file, c -> {
			try (BufferedWriter w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				w.write(EXPORT_HEADER);
				w.newLine();
				try (PreparedStatement ps = c.prepareStatement("SELECT ID, DESCRIPTION FROM TYPES ORDER BY ID");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						writeRecord(w, "T", rs.getString(1), rs.getString(2));
					}
				}
				try (PreparedStatement ps = c.prepareStatement("SELECT ID, TYPE, SOURCE FROM PROFILES ORDER BY ID");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						writeRecord(w, "P", Long.toString(rs.getLong(1)), rs.getString(2), rs.getString(3));
					}
				}
				try (PreparedStatement ps = c.prepareStatement("SELECT PROFILE_ID, VARIANT, LANGUAGES, VALID,"
						+ " CANONICAL, SOURCE FROM VARIANTS ORDER BY PROFILE_ID, CANONICAL DESC, VKEY");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						writeRecord(w, "V", Long.toString(rs.getLong(1)), rs.getString(2), rs.getString(3),
								rs.getBoolean(4) ? "1" : "0", rs.getBoolean(5) ? "1" : "0", rs.getString(6));
					}
				}
			}
			return null;
		});
	}

	/**
	 * Merges data into this database: types and profiles by id (imported values win), variants by
	 * profile and exact name (added when new, else valid flag and languages updated); an imported
	 * canonical variant becomes its profile's canonical. All or nothing.
	 *
	 * @param mode
	 *            1: a file written by {@link #exp(File, int)}; 2: a copy of a database file
	 *            ({@code .h2.db}) of this format, which is read from a temporary copy
	 * @param notify
	 *            progress receiver; may be null
	 */
	public synchronized void imp(File file, int mode, ProcedureNotify notify) throws DatabaseException {
		if (mode != 1 && mode != 2) {
			throw new DatabaseException("Unsupported import mode " + mode);
		}
		if (!file.isFile()) {
			throw new DatabaseException("Import file not found: " + file);
		}
		inTransaction("import " + file, c -> {
			if (mode == 1) {
				importText(c, file, notify);
			} else {
				importDatabaseFile(c, file, notify);
			}
			return null;
		});
		report(notify, "Import finished", 1.0);
	}

	// ---- import ----

	private void importText(Connection c, File file, ProcedureNotify notify)
			throws SQLException, IOException, DatabaseException {
		long total;
		try (Stream<String> lines = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
			total = lines.count();
		}
		report(notify, "Importing " + file.getName(), 0.0);
		try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			long lineNo = 0;
			while ((line = r.readLine()) != null) {
				lineNo++;
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				for (int i = 1; i < f.length; i++) {
					f[i] = unescape(f[i]);
				}
				try {
					switch (f[0]) {
					case "T" -> mergeType(c, f[1], f[2]);
					case "P" -> mergeProfile(c, Long.parseLong(f[1]), f[2], f[3]);
					case "V" -> mergeVariant(c, Long.parseLong(f[1]), f[2], f[3], "1".equals(f[4]),
							"1".equals(f[5]), f[6]);
					default -> throw new DatabaseException("Unknown record in line " + lineNo + " of " + file);
					}
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					throw new DatabaseException("Malformed line " + lineNo + " of " + file, e);
				}
				if (lineNo % NOTIFY_EVERY == 0) {
					report(notify, "Imported " + lineNo + " of " + total + " lines", (double) lineNo / total);
				}
			}
		}
	}

	private void importDatabaseFile(Connection c, File file, ProcedureNotify notify)
			throws SQLException, IOException, DatabaseException {
		// Work on a copy: opening a database file may write to it.
		Path dir = Files.createTempDirectory("variantdb-import");
		try {
			Path copy = dir.resolve("backup" + FILE_SUFFIX);
			Files.copy(file.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
			report(notify, "Opening " + file.getName(), 0.0);
			String copyPath = copy.toString();
			try (Connection source = open(copyPath.substring(0, copyPath.length() - FILE_SUFFIX.length()))) {
				long total = count(source, "TYPES") + count(source, "PROFILES") + count(source, "VARIANTS");
				long done = 0;
				try (PreparedStatement ps = source.prepareStatement("SELECT ID, DESCRIPTION FROM TYPES");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						mergeType(c, rs.getString(1), rs.getString(2));
						progress(notify, ++done, total);
					}
				}
				try (PreparedStatement ps = source.prepareStatement("SELECT ID, TYPE, SOURCE FROM PROFILES ORDER BY ID");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						mergeProfile(c, rs.getLong(1), rs.getString(2), rs.getString(3));
						progress(notify, ++done, total);
					}
				}
				try (PreparedStatement ps = source.prepareStatement("SELECT PROFILE_ID, VARIANT, LANGUAGES, VALID,"
						+ " CANONICAL, SOURCE FROM VARIANTS ORDER BY PROFILE_ID, CANONICAL DESC, VKEY");
						ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						mergeVariant(c, rs.getLong(1), rs.getString(2), rs.getString(3), rs.getBoolean(4),
								rs.getBoolean(5), rs.getString(6));
						progress(notify, ++done, total);
					}
				}
			}
		} finally {
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	private void mergeType(Connection c, String id, String description) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement("MERGE INTO TYPES (ID, DESCRIPTION) KEY (ID) VALUES (?, ?)")) {
			setString(ps, 1, id);
			setString(ps, 2, description);
			ps.executeUpdate();
		}
	}

	private void mergeProfile(Connection c, long id, String type, String source) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(
				"MERGE INTO PROFILES (ID, TYPE, SOURCE) KEY (ID) VALUES (?, ?, ?)")) {
			ps.setLong(1, id);
			setString(ps, 2, type);
			setString(ps, 3, source);
			ps.executeUpdate();
		}
	}

	private void mergeVariant(Connection c, long profileId, String name, String languages, boolean valid,
			boolean canonical, String source) throws SQLException {
		Long key = null;
		try (PreparedStatement ps = c.prepareStatement(
				"SELECT VKEY FROM VARIANTS WHERE PROFILE_ID = ? AND VARIANT = ? ORDER BY VKEY LIMIT 1")) {
			ps.setLong(1, profileId);
			setString(ps, 2, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					key = rs.getLong(1);
				}
			}
		}
		if (key == null) {
			key = insertVariant(c, profileId, name, languages, valid, false, source);
		} else {
			try (PreparedStatement ps = c.prepareStatement(
					"UPDATE VARIANTS SET VALID = ?, LANGUAGES = COALESCE(?, LANGUAGES) WHERE VKEY = ?")) {
				ps.setBoolean(1, valid);
				setString(ps, 2, languages);
				ps.setLong(3, key);
				ps.executeUpdate();
			}
		}
		if (canonical) {
			update(c, SET_CANONICAL, key, profileId);
		}
	}

	private static void progress(ProcedureNotify notify, long done, long total) {
		if (done % NOTIFY_EVERY == 0) {
			report(notify, "Imported " + done + " of " + total + " records", (double) done / total);
		}
	}

	private static void report(ProcedureNotify notify, String message, double progress) {
		if (notify != null) {
			notify.notify(message, progress);
		}
	}

	// ---- JDBC helpers ----

	private static Connection open(String absolutePathWithoutExtension) throws SQLException {
		// The driver is used directly rather than through DriverManager, which does not see
		// drivers of other bundles in OSGi.
		Connection c = org.h2.Driver.load().connect("jdbc:h2:file:" + absolutePathWithoutExtension + URL_OPTIONS,
				new Properties());
		if (c == null) {
			throw new SQLException("H2 driver refused the URL for " + absolutePathWithoutExtension);
		}
		return c;
	}

	private static void createSchema(Connection c) throws SQLException {
		try (Statement st = c.createStatement()) {
			for (String ddl : SCHEMA) {
				st.execute(ddl);
			}
		}
		for (String[] type : DEFAULT_TYPES) {
			try (PreparedStatement ps = c.prepareStatement(
					"MERGE INTO TYPES (ID, DESCRIPTION) KEY (ID) VALUES (?, ?)")) {
				ps.setString(1, type[0]);
				ps.setString(2, type[1]);
				ps.executeUpdate();
			}
		}
	}

	private <T> T call(String what, Body<T> body) throws DatabaseException {
		if (connection == null) {
			throw new DatabaseException("Database not open (" + what + ")");
		}
		try {
			return body.run(connection);
		} catch (SQLException | IOException e) {
			throw new DatabaseException("Failed to " + what, e);
		}
	}

	private <T> T inTransaction(String what, Body<T> body) throws DatabaseException {
		return call(what, c -> {
			c.setAutoCommit(false);
			boolean done = false;
			try {
				T result = body.run(c);
				c.commit();
				done = true;
				return result;
			} finally {
				if (!done) {
					c.rollback();
				}
				c.setAutoCommit(true);
			}
		});
	}

	private static long insertVariant(Connection c, long profileId, String name, String languages, boolean valid,
			boolean canonical, String source) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(INSERT_VARIANT, Statement.RETURN_GENERATED_KEYS)) {
			ps.setLong(1, profileId);
			setString(ps, 2, name);
			setString(ps, 3, languages);
			ps.setBoolean(4, valid);
			ps.setBoolean(5, canonical);
			setString(ps, 6, source);
			ps.executeUpdate();
			return generatedKey(ps);
		}
	}

	private static long profileOf(Connection c, long key) throws SQLException, DatabaseException {
		try (PreparedStatement ps = c.prepareStatement("SELECT PROFILE_ID FROM VARIANTS WHERE VKEY = ?")) {
			ps.setLong(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new DatabaseException("No variant with key " + key);
				}
				return rs.getLong(1);
			}
		}
	}

	private static List<Variant> queryVariants(Connection c, String sql, Object... params) throws SQLException {
		List<Variant> result = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new Variant(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4),
							rs.getString(5), rs.getBoolean(6)));
				}
			}
		}
		return result;
	}

	private static int update(Connection c, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			bind(ps, params);
			return ps.executeUpdate();
		}
	}

	private static long count(Connection c, String table) throws SQLException {
		// table is one of this class's constant names, never user input
		try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM " + table);
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static void bind(PreparedStatement ps, Object... params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Long l) {
				ps.setLong(i + 1, l);
			} else {
				setString(ps, i + 1, (String) params[i]);
			}
		}
	}

	private static void setString(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}

	private static long generatedKey(PreparedStatement ps) throws SQLException {
		try (ResultSet keys = ps.getGeneratedKeys()) {
			if (!keys.next()) {
				throw new SQLException("No generated key");
			}
			return keys.getLong(1);
		}
	}

	// ---- export format ----

	private static void writeRecord(BufferedWriter w, String kind, String... fields) throws IOException {
		w.write(kind);
		for (String field : fields) {
			w.write('\t');
			w.write(escape(field));
		}
		w.newLine();
	}

	private static String escape(String s) {
		if (s == null) {
			return NULL_FIELD;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '\\' -> b.append("\\\\");
			case '\t' -> b.append("\\t");
			case '\n' -> b.append("\\n");
			case '\r' -> b.append("\\r");
			default -> b.append(ch);
			}
		}
		return b.toString();
	}

	private static String unescape(String s) {
		if (NULL_FIELD.equals(s)) {
			return null;
		}
		if (s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				b.append(switch (next) {
				case 't' -> '\t';
				case 'n' -> '\n';
				case 'r' -> '\r';
				default -> next;
				});
			} else {
				b.append(ch);
			}
		}
		return b.toString();
	}
}
