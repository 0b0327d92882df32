/*
 * MakeDb: builds one SQLite file from a schema and readable TSV files. A build tool of the project
 * (not shipped in the app), compiled by data/dictionary.sh with javac together with
 * src/main/java/com/miterix/ead21/encrypt.java and Digest.java into BUILD_DIR/data-tools.
 *
 * Usage:
 *   java -cp BUILD_DIR/data-tools:SQLITE_JDBC_JAR MakeDb OUT.db SCHEMA.sql TSV_DIR
 *
 *   OUT.db      is deleted first, then made afresh.
 *   SCHEMA.sql  DDL only (no values): statements ended by ';', '--' comments allowed.
 *   TSV_DIR     holds TABLE.tsv for any table of the schema that has rows (a table without a file
 *               stays empty). Rows are inserted in file order (= rowid order) with a prepared
 *               statement whose values are parameters.
 *
 * TSV format: UTF-8, one row a line, cells separated by a TAB. The first line that is not blank
 * and not a comment names the columns; lines starting with '#' and blank lines are skipped.
 * A cell is taken literally (no escapes); a cell that is exactly \N is NULL. Values are bound as
 * text and converted by the column's declared type (INTEGER columns store integers).
 * A column name may carry one annotation after ':' saying how its cells are stored:
 *   name:enc=SEEDCOL    text encoded for encrypt.decrypt_string(stored, seed), the seed being the
 *                       integer in column SEEDCOL of the same row (e.g. word:enc=id, form's
 *                       word:enc=word_id, category:enc=cat_id). Empty text stays "".
 *   name:digest=COL     the cell is ignored (write -); stored value is Digest.make(plain text of
 *                       COL in the same row), as the app's Digest computes it.
 *   name:file           BLOB read from the file named in the cell (relative to TSV_DIR).
 *   name:file-encbytes  as :file, then passed through encrypt.encrypt_bytes (sound blobs).
 *   name:sort           rows are inserted sorted ascending by this column (SQLite BINARY order).
 *   name:char           the cell is one character; its char code is stored (INTEGER columns).
 *   name:skip           not stored: a column for the reader (e.g. the Arabic script of a word).
 */

import com.miterix.ead21.encrypt;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakeDb {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: MakeDb OUT.db SCHEMA.sql TSV_DIR");
			System.exit(2);
		}
		File out = new File(args[0]);
		File dir = new File(args[2]);
		// The schema's CREATE TABLE statements run on an empty file, and no rows of an earlier
		// build remain.
		Files.deleteIfExists(out.toPath());
		// Comments are removed before table names are matched and before the text is split at ';',
		// so a commented-out CREATE TABLE is not loaded and a ';' inside a comment does not end a
		// statement.
		String ddl = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8)
				.replaceAll("--[^\n]*", "");
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + out.getPath())) {
			// All DDL and inserts run in one transaction, committed once at the end, instead of
			// one commit per row.
			db.setAutoCommit(false);
			List<String> tables = new ArrayList<String>();
			Matcher m = Pattern.compile("(?i)CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(\\w+)").matcher(ddl);
			while (m.find()) tables.add(m.group(1));
			try (Statement st = db.createStatement()) {
				for (String sql : ddl.split(";")) {
					if (sql.trim().length() > 0) st.executeUpdate(sql);
				}
			}
			// Tables load in schema order; a TSV file whose name is not a schema table is never
			// read.
			for (String table : tables) {
				File tsv = new File(dir, table + ".tsv");
				if (tsv.exists()) load(db, table, tsv, dir);
			}
			db.commit();
		}
	}

	private static void load(Connection db, String table, File tsv, File dir) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		String[] header = null;
		for (String line : Files.readAllLines(tsv.toPath(), StandardCharsets.UTF_8)) {
			// '#' counts only at the very start of a line. A line of nothing but tabs is blank
			// after trim, so it is skipped, not read as a row of empty cells.
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			// Limit -1 keeps trailing empty cells, so a row ending in empty cells still has
			// header.length cells.
			String[] cells = line.split("\t", -1);
			if (header == null) { header = cells; continue; }
			if (cells.length != header.length)
				throw new IllegalArgumentException(tsv + ": " + cells.length + " cells, expected "
						+ header.length + ": " + line);
			rows.add(cells);
		}
		int n = header.length;
		String[] names = new String[n], kinds = new String[n], args = new String[n];
		for (int i = 0; i < n; i++) {
			// Only the first ':' splits, and only the first '=' after it: "word:enc=id" gives name
			// word, kind enc, argument id.
			String[] p = header[i].split(":", 2);
			names[i] = p[0];
			kinds[i] = p.length > 1 ? p[1] : "";
			int eq = kinds[i].indexOf('=');
			if (eq >= 0) {
				args[i] = kinds[i].substring(eq + 1);
				kinds[i] = kinds[i].substring(0, eq);
			}
		}
		// List.sort is stable. With several :sort columns, the last one is the main order, earlier
		// ones break ties, and equal keys keep file order.
		for (int i = 0; i < n; i++) {
			if (kinds[i].equals("sort")) {
				final int c = i;
				rows.sort((a, b) -> a[c].compareTo(b[c]));
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (");
		StringBuilder values = new StringBuilder(") VALUES (");
		// k counts stored columns only, so a :skip column gets neither a name nor a placeholder.
		for (int i = 0, k = 0; i < n; i++) {
			if (kinds[i].equals("skip")) continue;
			sql.append(k > 0 ? ", " : "").append(names[i]);
			values.append(k++ > 0 ? ", ?" : "?");
		}
		sql.append(values).append(")");
		try (PreparedStatement ps = db.prepareStatement(sql.toString())) {
			for (String[] row : rows) {
				// p is the 1-based parameter index. Like k above, it advances only for stored
				// columns, so the values line up with the placeholders.
				for (int i = 0, p = 0; i < n; i++) {
					String v = row[i];
					if (kinds[i].equals("skip")) {
						continue;
					}
					p++;
					// \N is tested before any annotation, so it stores NULL for :enc, :digest and
					// :file columns too.
					if (v.equals("\\N")) {
						ps.setObject(p, null);
					} else if (kinds[i].equals("enc")) {
						// The seed is the TSV text of SEEDCOL, so it must be a plain integer; \N
						// or any other text there throws NumberFormatException.
						ps.setString(p, encode(v, Integer.parseInt(row[column(names, args[i])])));
					} else if (kinds[i].equals("digest")) {
						// COL's cell is read as written in the TSV, so an :enc column gives the
						// digest of its plain text, not of the encoded value.
						ps.setInt(p, digest(row[column(names, args[i])]));
					} else if (kinds[i].equals("char") && v.length() == 1) {
						ps.setInt(p, v.charAt(0));
					} else if (kinds[i].startsWith("file")) {
						byte[] data = Files.readAllBytes(new File(dir, v).toPath());
						if (kinds[i].equals("file-encbytes")) encrypt.encrypt_bytes(data);
						ps.setBytes(p, data);
					} else if (kinds[i].equals("") || kinds[i].equals("sort")) {
						// Bound as text. The column's declared type converts it, so "12" in an
						// INTEGER column is stored as 12.
						ps.setString(p, v);
					} else {
						throw new IllegalArgumentException(tsv + ": unknown annotation " + header[i]);
					}
				}
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The first column with that name wins. A missing name throws only when the first row needing
	 * it is bound.
	 */
	private static int column(String[] names, String name) {
		for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return i;
		throw new IllegalArgumentException("no column " + name);
	}

	/** The app's own Digest.make (private there), called as it is. */
	static int digest(String plain) throws Exception {
		// Reflection is needed because make is private in Digest; setAccessible lets it be called
		// from here.
		Method make = Class.forName("com.miterix.ead21.Digest").getDeclaredMethod("make", String.class);
		make.setAccessible(true);
		return (Integer) make.invoke(null, plain);
	}

	/**
	 * The inverse of encrypt.decrypt_string: 1 + seed%5 filler chars, the body, 1 + seed%3 filler
	 * chars. Since the XOR is its own inverse, each body char is found by decrypting one char at
	 * its key position (a 1-char body placed with the same filler) and the cipher char is escaped:
	 * '\0' as "EF", 'E' as "EE".
	 */
	public static String encode(String plain, int seed) {
		// Empty text gets no filler, so it is stored as "".
		if (plain.length() == 0) return "";
		// For example, seed 7 gives 1 + 2 = 3 leading and 1 + 1 = 2 trailing filler chars.
		int start = 1 + (seed % 5), tail = 1 + (seed % 3);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < start; i++) sb.append(filler(seed + i));
		String keys = keyStream(seed, plain.length());
		for (int k = 0; k < plain.length(); k++) {
			char c = (char) (plain.charAt(k) ^ keys.charAt(k));
			// A lone surrogate has no UTF-8 form, so it could not be stored as text and read back
			// unchanged.
			if (Character.isSurrogate(c))
				throw new IllegalArgumentException("cipher char is a surrogate: " + plain);
			if (c == 0) sb.append("EF");
			else if (c == 'E') sb.append("EE");
			else sb.append(c);
		}
		// Trailing filler uses positions seed+3, seed+10, ..., separate from the leading ones.
		for (int i = 0; i < tail; i++) sb.append(filler(seed + 7 * i + 3));
		String s = sb.toString();
		// Every stored string is checked against the app's own decrypt_string, so an encoding that
		// would not decode stops the build.
		if (!encrypt.decrypt_string(s, seed).equals(plain))
			throw new IllegalStateException("round trip failed for seed " + seed + ": " + plain);
		return s;
	}

	/** The n key chars for seed: decrypt_string of a body of n cipher '\0's ("EF" each). */
	private static String keyStream(int seed, int n) {
		// The filler counts must equal encode's so the key chars fall at the same body positions.
		// Filler content differs here ('x'); the round trip check in encode covers that.
		int start = 1 + (seed % 5), tail = 1 + (seed % 3);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < start; i++) sb.append('x');
		// "EF" is cipher '\0', and 0 XOR key is the key, so decrypting this body yields the key
		// chars themselves.
		for (int i = 0; i < n; i++) sb.append("EF");
		for (int i = 0; i < tail; i++) sb.append('x');
		return encrypt.decrypt_string(sb.toString(), seed);
	}

	private static char filler(int n) {
		// This keeps the index in 0..15 for a negative n: -3 gives ((-3 % 16) + 16) % 16 = 13.
		return "qjxvkzwypgbmfhdc".charAt(((n % 16) + 16) % 16);
	}
}
