/*
 * Stand-in for the station's file and log API, so the module builds and runs on this machine.
 */
package javax.baja.file;

import java.io.File;
import java.io.IOException;

/**
 * A folder on the station file system.
 */
public class BDirectory extends BIFile
{
    BDirectory(FilePath path, File file)
    {
        super(path, file);
    }

    /** The files and subfolders in this folder. */
    public BIFile[] listFiles() throws IOException
    {
        String[] names = file.list();
        if (names == null) throw new IOException("cannot list " + getFilePath());
        BIFile[] files = new BIFile[names.length];
        for (int i = 0; i < names.length; i++)
            files[i] = BFileSystem.INSTANCE.findFile(new FilePath(getFilePath() + "/" + names[i]));
        return files;
    }
}
