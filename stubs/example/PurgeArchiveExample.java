/*
 * The start: plays the station's part, filling a PurgeArchive from tab-separated rows on standard
 * input and storing its zip through StationFilePurgeArchiveSink under the station home.
 */
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import z9.open.niagara.access.PurgeArchive;
import z9.open.niagara.access.StationFilePurgeArchiveSink;

/**
 * Usage: {@code PurgeArchiveExample <name>.zip "<summary>" < rows.tsv}, each input line being a
 * table's file name and that row's values, separated by tabs.
 */
public final class PurgeArchiveExample
{
    public static void main(String[] args) throws Exception
    {
        PurgeArchive archive = new PurgeArchive();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                String[] fields = line.split("\t", -1);
                table(archive, fields[0]).add(Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        catch (IllegalArgumentException e)
        {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.print(archive.counts());
        if (archive.isEmpty())
        {
            System.out.println("nothing to archive");
            return;
        }
        System.out.println(new StationFilePurgeArchiveSink().write(args[0], archive.toZip(args[1])));
    }

    /** The archive's table whose file name is the given one. */
    private static PurgeArchive.Table table(PurgeArchive archive, String fileName)
    {
        PurgeArchive.Table[] all = { archive.persons(), archive.badges(), archive.rights(),
            archive.grants(), archive.formats(), archive.strikeLinks() };
        for (int i = 0; i < all.length; i++)
            if (all[i].fileName().equals(fileName)) return all[i];
        throw new IllegalArgumentException("unknown table: " + fileName);
    }
}
