/*
 * Checks StationFilePurgeArchiveSink against a temporary station home. Before each test
 * station.home points at the temporary folder, so BFileSystem resolves ^ paths inside it, and
 * after each test the property is cleared. The tests check that write makes the missing folders,
 * stores the bytes unchanged and returns a file:^ path, and that repeated writes keep only twenty
 * zips while other entries stay.
 */
package z9.open.niagara.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Tests storing archives under a station home in a temporary folder. */
public class StationFilePurgeArchiveSinkTest
{
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Before
    public void pointStationHome()
    {
        // BFileSystem reads this property for each path; without it, files would land in the
        // current folder.
        System.setProperty("station.home", home.getRoot().getPath());
    }

    @After
    public void clearStationHome()
    {
        System.clearProperty("station.home");
    }

    @Test
    public void writeMakesTheFoldersAndStoresTheZip() throws IOException
    {
        PurgeArchive archive = new PurgeArchive();
        archive.persons().add("7", "Ann", "", "Lee", "E1", "Sales");
        byte[] zip = archive.toZip("purged 1");
        assertEquals("file:^z9flex/purge-archive/p1.zip", new StationFilePurgeArchiveSink().write("p1.zip", zip));
        assertArrayEquals(zip, Files.readAllBytes(new File(home.getRoot(), "z9flex/purge-archive/p1.zip").toPath()));
    }

    @Test
    public void writeKeepsTheNewestTwentyZipsAndLeavesOtherEntries() throws IOException
    {
        File dir = new File(home.getRoot(), "z9flex/purge-archive");
        // This makes the purge-archive folder plus a folder named a00.zip, which the sink must
        // leave in place.
        assertTrue(new File(dir, "a00.zip").mkdirs());
        assertTrue(new File(dir, "a00.txt").createNewFile());
        StationFilePurgeArchiveSink sink = new StationFilePurgeArchiveSink();
        for (int i = 1; i <= 22; i++) sink.write(String.format("a%02d.zip", i), new byte[] { 1 });
        String[] names = dir.list();
        Arrays.sort(names);
        // Here 22 is a00.txt, the a00.zip folder and twenty zips; a01.zip and a02.zip, the two
        // written first, are gone, so the sorted names go straight from a00.zip to a03.zip.
        assertEquals(22, names.length);
        assertEquals("a00.txt", names[0]);
        assertTrue(new File(dir, "a00.zip").isDirectory());
        assertEquals("a03.zip", names[2]);
        assertEquals("a22.zip", names[21]);
    }
}
