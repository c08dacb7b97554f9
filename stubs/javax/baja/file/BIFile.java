/*
 * Stand-in for the station's file and log API, so the module builds and runs on this machine.
 */
package javax.baja.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file on the station file system, backed by a file on this machine.
 */
public class BIFile
{
    private final FilePath path;
    final File file;

    BIFile(FilePath path, File file)
    {
        this.path = path;
        this.file = file;
    }

    /** The last part of the path. */
    public String getFileName()
    {
        return file.getName();
    }

    public FilePath getFilePath()
    {
        return path;
    }

    /** Opens the file for writing from its start. */
    public OutputStream getOutputStream() throws IOException
    {
        return new FileOutputStream(file);
    }
}
