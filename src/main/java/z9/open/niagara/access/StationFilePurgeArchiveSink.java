/*
 * Stores purge zips in a fixed folder on the station file system and caps how many are kept there.
 * write creates the parent folder and the archive folder when they are missing, writes the bytes
 * under the given name, then prunes the folder and returns the path prefixed with "file:". prune
 * catches and logs its own errors, so a written archive is never reported as failed because of
 * pruning.
 */
package z9.open.niagara.access;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.log.Log;

/**
 * The station-file {@link PurgeArchive.Sink}: writes the purge zip under
 * {@code ^z9flex/purge-archive/} on the station file system and returns a {@code file:&lt;path&gt;} reference.
 * A write failure propagates as {@link IOException}. After each write, only the newest
 * {@link #MAX_ARCHIVES} zips are kept.
 */
public final class StationFilePurgeArchiveSink implements PurgeArchive.Sink
{

    /**
     * Every message from this class goes to the "z9open.store" log.
     */
    private static final Log log = Log.getLog("z9open.store");

    /**
     * Station file path; its parent folder is created before it in write.
     */
    static final String DIR = "^z9flex/purge-archive";

    // how many purge zips to keep in the archive folder
    static final int MAX_ARCHIVES = 20;

    public String write(String fileName, byte[] zip) throws IOException
    {
        // Folders are ensured in order, parent first, before the nested archive folder.
        ensureDir("^z9flex");
        BDirectory dir = ensureDir(DIR);
        // The caller chooses fileName. Because prune deletes the lowest names first, names must
        // sort oldest-first for the newest archives to survive.
        FilePath path = new FilePath(DIR + "/" + fileName);
        BIFile file = BFileSystem.INSTANCE.makeFile(path, null);
        OutputStream out = file.getOutputStream();
        try
        {
            out.write(zip);
        }
        finally
        {
            // The stream is closed even if the write fails; the IOException then propagates and
            // prune is skipped.
            out.close();
        }
        // Pruning runs after the write, so the new zip counts toward the cap.
        prune(dir);
        return "file:" + path;
    }

    // a retention cap on the purge-archive folder: zips are ordered by file name and the lowest ones
    // beyond the cap are deleted.
    private static void prune(BDirectory dir)
    {
        try
        {
            List<BIFile> zips = new ArrayList<BIFile>();
            BIFile[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                // Subfolders are skipped.
                if (files[i] instanceof BDirectory) continue;
                // Only names ending in ".zip" are counted or deleted; other files in the folder
                // are left alone.
                if (files[i].getFileName().endsWith(".zip")) zips.add(files[i]);
            }
            // At or below the cap nothing is sorted or deleted.
            if (zips.size() <= MAX_ARCHIVES) return;
            Collections.sort(zips, new Comparator<BIFile>()
            {
                // Plain case-sensitive String order, so "10.zip" sorts before "9.zip".
                public int compare(BIFile a, BIFile b) { return a.getFileName().compareTo(b.getFileName()); }
            });
            // For example, with 23 zips and a cap of 20, i runs from 0 to 2 and the three lowest
            // names are deleted.
            for (int i = 0; i < zips.size() - MAX_ARCHIVES; i++)
            {
                BFileSystem.INSTANCE.delete(zips.get(i).getFilePath(), null);
                log.message("purge archive: removed old archive " + zips.get(i).getFileName()
                    + " (keeping the newest " + MAX_ARCHIVES + ")");
            }
        }
        catch (Exception e)
        {
            // the archive itself is already written; pruning failures are only logged
            log.warning("purge archive: could not prune old archives in " + DIR + ": " + e);
        }
    }

    /**
     * Returns the existing folder when one is found; otherwise it asks the file system to create
     * the folder.
     */
    private static BDirectory ensureDir(String path) throws IOException
    {
        BIFile existing = BFileSystem.INSTANCE.findFile(new FilePath(path));
        if (existing instanceof BDirectory) return (BDirectory) existing;
        return BFileSystem.INSTANCE.makeDir(new FilePath(path), null);
    }
}
