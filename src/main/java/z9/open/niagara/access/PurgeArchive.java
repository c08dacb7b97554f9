/*
 * Collects rows for six fixed tables and packs them, with a summary text from the caller, into a
 * zip held in memory. Each Table checks every row's width against its header when the row is
 * added. toZip, isEmpty and counts all walk tables() in one fixed order, so zip entries and count
 * lines come out in the same sequence. appendRow and csvField turn rows into CSV text, and the
 * caller hands the finished bytes to a Sink.
 */
package z9.open.niagara.access;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a purge archive: a set of ordered CSV tables plus a caller-supplied summary, packed into one zip.
 *
 * <h2>Layout (one zip)</h2>
 *
 * <pre>
 * summary.txt        supplied by the caller
 * persons.csv
 * badges.csv
 * access-rights.csv
 * grants.csv
 * card-formats.csv
 * strike-links.csv
 * </pre>
 *
 * <p>The write target is a {@link Sink}, so the archive bytes can be produced without a station.
 * {@link StationFilePurgeArchiveSink} writes the zip under {@code ^z9flex/purge-archive/} on the station file system.
 * {@link #toZip}/{@link #isEmpty}/{@link #counts} allow a caller to inspect before it persists.
 */
public final class PurgeArchive
{

    /** Where an archive is persisted; returns a reference to the written archive.
     * @throws IOException if the archive cannot be written. */
    public interface Sink { String write(String fileName, byte[] zip) throws IOException; }

    /** Column layout, file name, ordered rows. */
    public static final class Table
    {
        /**
         * Used both as the zip entry name and as the label in counts().
         */
        private final String fileName;
        private final String[] header;
        private final List<String[]> rows = new ArrayList<String[]>();

        /**
         * The constructor is package-private, so PurgeArchive creates all tables. The header
         * length fixes how many values every add call must pass.
         */
        Table(String fileName, String[] header)
        {
            this.fileName = fileName;
            this.header = header;
        }

        /** Appends one row; the value count must match the header. */
        public void add(String... values)
        {
            // For example, adding three values to the four-column access-rights table throws
            // "access-rights.csv: 3 values for 4 columns" and stores nothing.
            if (values.length != header.length)
                throw new IllegalArgumentException(fileName + ": " + values.length
                    + " values for " + header.length + " columns");
            rows.add(values);
        }

        public String fileName() { return fileName; }
        /**
         * Callers can read rows but can only append them through add, which keeps the width check
         * in force.
         */
        public List<String[]> rows() { return Collections.unmodifiableList(rows); }

        String toCsv()
        {
            StringBuilder sb = new StringBuilder();
            // The header is always written, so a table with no rows still becomes a one-line CSV.
            appendRow(sb, header);
            for (int i = 0; i < rows.size(); i++) appendRow(sb, rows.get(i));
            return sb.toString();
        }
    }

    // file names of the archived tables
    public static final String PERSONS = "persons.csv";
    public static final String BADGES = "badges.csv";
    public static final String ACCESS_RIGHTS = "access-rights.csv";
    public static final String GRANTS = "grants.csv";
    public static final String CARD_FORMATS = "card-formats.csv";
    public static final String STRIKE_LINKS = "strike-links.csv";

    /**
     * Each header array fixes both the column order in its CSV and the row width that add
     * requires.
     */
    private final Table persons = new Table(PERSONS,
        new String[] { "personId", "firstName", "middleInitial", "lastName", "employeeId", "department" });
    private final Table badges = new Table(BADGES,
        new String[] { "badgeId", "credential", "facilityCode", "description", "status", "ownerPersonId",
            "wiegandFormatId", "issueDate", "expirationDate" });
    private final Table rights = new Table(ACCESS_RIGHTS,
        new String[] { "accessRightId", "name", "description", "scheduleId" });
    private final Table grants = new Table(GRANTS,
        new String[] { "personId", "personName", "accessRightId", "accessRightName", "startDate", "endDate" });
    private final Table formats = new Table(CARD_FORMATS,
        new String[] { "wiegandFormatId", "name", "bitLength", "credentialStart", "credentialLength",
            "facilityStart", "facilityLength", "parityBits", "format", "parity", "facilityCode" });
    private final Table strikeLinks = new Table(STRIKE_LINKS,
        new String[] { "strike", "linkName", "sourceOrd", "sourceSlot", "targetSlot" });

    public Table persons() { return persons; }
    public Table badges() { return badges; }
    public Table rights() { return rights; }
    public Table grants() { return grants; }
    public Table formats() { return formats; }
    public Table strikeLinks() { return strikeLinks; }

    /**
     * Builds a new list on every call. This order sets the zip entry order and the counts() line
     * order, and a table left out of this list is never archived or counted.
     */
    private List<Table> tables()
    {
        List<Table> all = new ArrayList<Table>();
        all.add(persons);
        all.add(badges);
        all.add(rights);
        all.add(grants);
        all.add(formats);
        all.add(strikeLinks);
        return all;
    }

    /** True when no table has any rows. */
    public boolean isEmpty()
    {
        List<Table> all = tables();
        for (int i = 0; i < all.size(); i++)
            if (!all.get(i).rows.isEmpty()) return false;
        return true;
    }

    /** Builds the zip: the caller-supplied {@code summary.txt} plus one CSV per table (header only when empty). */
    public byte[] toZip(String summary) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip is written into the in-memory buffer, so no file exists until a Sink persists
        // the bytes.
        ZipOutputStream zip = new ZipOutputStream(bytes);
        try
        {
            // The summary comes first; summary must not be null, because getBytes on a null string
            // throws NullPointerException.
            putEntry(zip, "summary.txt", summary);
            List<Table> all = tables();
            for (int i = 0; i < all.size(); i++) putEntry(zip, all.get(i).fileName, all.get(i).toCsv());
        }
        finally
        {
            // Closing writes the zip's central directory, so the buffer only holds a complete
            // archive after this step.
            zip.close();
        }
        // Read after close, so the returned bytes form a complete zip.
        return bytes.toByteArray();
    }

    /** One line per table ({@code file: count}). */
    public String counts()
    {
        StringBuilder sb = new StringBuilder();
        List<Table> all = tables();
        for (int i = 0; i < all.size(); i++)
            sb.append(all.get(i).fileName).append(": ").append(all.get(i).rows.size()).append('\n');
        return sb.toString();
    }

    private static void putEntry(ZipOutputStream zip, String name, String text) throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        // Text is always stored as UTF-8, whatever the platform's default charset.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static void appendRow(StringBuilder sb, String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            // Fields are separated by commas with no padding.
            if (i > 0) sb.append(',');
            sb.append(csvField(values[i]));
        }
        // Every row, including the header and the last row, ends with CRLF.
        sb.append("\r\n");
    }

    /**
     * RFC 4180 quoting, plus spreadsheet-formula neutralisation: a value starting with
     * {@code =,+,-,@} is prefixed with an apostrophe so a spreadsheet does not evaluate it as a formula.
     */
    static String csvField(String v)
    {
        // A null value becomes an empty field, so it cannot be told apart from an empty string in
        // the CSV.
        if (v == null) return "";
        String s = v;
        // For example, "=SUM(A1)" becomes "'=SUM(A1)". The prefix is added before the quoting
        // check, so it ends up inside any quotes.
        if (!s.isEmpty() && "=+-@".indexOf(s.charAt(0)) >= 0) s = "'" + s;
        // For example, say "hi", ok becomes "say ""hi"", ok": the field is wrapped in quotes and
        // each inner quote is doubled.
        if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0)
            return '"' + s.replace("\"", "\"\"") + '"';
        return s;
    }
}
