/*
 * Checks PurgeArchive from outside: a table's add rejects a row whose width differs from its
 * header and keeps the rows it had, toZip writes the summary and then six CSV tables in a fixed
 * order, and isEmpty and counts follow the rows added. It also checks how csvField quotes values
 * and prefixes them. The entries helper reads a zip back into ordered text, so each test compares
 * entry names and contents directly.
 */
package z9.open.niagara.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/** Tests the archive's tables, its zip and what it tells before storing. */
public class PurgeArchiveTest
{
    @Test
    public void addStoresRowsOfTheHeaderWidthOnly()
    {
        PurgeArchive archive = new PurgeArchive();
        archive.rights().add("1", "Main", "all doors", "s1");
        try
        {
            // The rights table has four header columns, so three values must throw, and the row
            // added before must stay the only one.
            archive.rights().add("2", "Side", "one door");
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("access-rights.csv: 3 values for 4 columns", e.getMessage());
        }
        assertEquals(1, archive.rights().rows().size());
        assertArrayEquals(new String[] { "1", "Main", "all doors", "s1" }, archive.rights().rows().get(0));
    }

    @Test
    public void toZipHoldsSummaryThenEveryTableInOrder() throws IOException
    {
        PurgeArchive archive = new PurgeArchive();
        // The empty middle initial stays an empty field between two commas, and "R&D, West" holds
        // a comma, so it is written quoted; every line ends in CRLF.
        archive.persons().add("7", "Ann", "", "Lee", "E1", "R&D, West");
        Map<String, String> entries = entries(archive.toZip("purged 1"));
        // The map keeps the order of getNextEntry, so comparing its keys checks the entries' order
        // in the zip, not only their names.
        assertEquals(Arrays.asList("summary.txt", "persons.csv", "badges.csv", "access-rights.csv", "grants.csv",
            "card-formats.csv", "strike-links.csv"), new ArrayList<String>(entries.keySet()));
        assertEquals("purged 1", entries.get("summary.txt"));
        assertEquals("personId,firstName,middleInitial,lastName,employeeId,department\r\n"
            + "7,Ann,,Lee,E1,\"R&D, West\"\r\n", entries.get("persons.csv"));
        // a table with no rows is its header line alone
        assertEquals("accessRightId,name,description,scheduleId\r\n", entries.get("access-rights.csv"));
    }

    @Test
    public void isEmptyAndCountsFollowTheRows()
    {
        PurgeArchive archive = new PurgeArchive();
        assertTrue(archive.isEmpty());
        // Two rows in one table are enough to make isEmpty false, and counts still lists every
        // table, zeros included, one "name: n" line each.
        archive.strikeLinks().add("door1", "L1", "slot:/a", "out", "in");
        archive.strikeLinks().add("door2", "L2", "slot:/b", "out", "in");
        assertFalse(archive.isEmpty());
        assertEquals("persons.csv: 0\nbadges.csv: 0\naccess-rights.csv: 0\ngrants.csv: 0\ncard-formats.csv: 0\n"
            + "strike-links.csv: 2\n", archive.counts());
    }

    @Test
    public void csvFieldQuotesAndNeutralisesFormulas()
    {
        assertEquals("", PurgeArchive.csvField(null));
        assertEquals("plain", PurgeArchive.csvField("plain"));
        // The comma and the quotes force quoting, and each inner quote is doubled.
        assertEquals("\"say \"\"hi\"\", ok\"", PurgeArchive.csvField("say \"hi\", ok"));
        assertEquals("\"a\r\nb\"", PurgeArchive.csvField("a\r\nb"));
        // A value that starts with =, + or - gets a leading apostrophe.
        assertEquals("'=SUM(A1)", PurgeArchive.csvField("=SUM(A1)"));
        assertEquals("'+1", PurgeArchive.csvField("+1"));
        assertEquals("'-1", PurgeArchive.csvField("-1"));
        // The apostrophe goes inside the quotes, so the prefix is added before the comma makes the
        // field quoted.
        assertEquals("\"'@x,y\"", PurgeArchive.csvField("@x,y"));
        // An = that is not the first character is left alone.
        assertEquals("a=b", PurgeArchive.csvField("a=b"));
    }

    /** The zip's entries by name, in their order, as UTF-8 text. */
    static Map<String, String> entries(byte[] zip) throws IOException
    {
        // A LinkedHashMap keeps the entries in the order the zip stores them.
        Map<String, String> entries = new LinkedHashMap<String, String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        byte[] buffer = new byte[4096];
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
        {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // read returns -1 at the end of each entry, which ends the loop, and a new stream per
            // entry keeps the texts apart.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) text.write(buffer, 0, n);
            entries.put(entry.getName(), new String(text.toByteArray(), StandardCharsets.UTF_8));
        }
        return entries;
    }
}
