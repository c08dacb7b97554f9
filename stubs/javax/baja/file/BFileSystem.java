/*
 * Stand-in for the station's file and log API, so the module builds and runs on this machine.
 */
package javax.baja.file;

import java.io.File;
import java.io.IOException;

/**
 * The station file system: a leading {@code ^} in a path is the station home, the folder named by
 * the system property {@code station.home} (the current folder when it is unset).
 */
public final class BFileSystem
{
    public static final BFileSystem INSTANCE = new BFileSystem();

    private BFileSystem()
    {
    }

    /** The file or folder at the path, or null when nothing is there. */
    public BIFile findFile(FilePath path)
    {
        File file = toFile(path);
        if (file.isDirectory()) return new BDirectory(path, file);
        if (file.exists()) return new BIFile(path, file);
        return null;
    }

    /** Makes one folder; its parent must exist. */
    public BDirectory makeDir(FilePath path, Object context) throws IOException
    {
        File file = toFile(path);
        if (!file.mkdir() && !file.isDirectory()) throw new IOException("cannot make folder " + path);
        return new BDirectory(path, file);
    }

    /** Makes an empty file, or returns the one that is there. */
    public BIFile makeFile(FilePath path, Object context) throws IOException
    {
        File file = toFile(path);
        if (!file.createNewFile() && !file.isFile()) throw new IOException("cannot make file " + path);
        return new BIFile(path, file);
    }

    public void delete(FilePath path, Object context) throws IOException
    {
        if (!toFile(path).delete()) throw new IOException("cannot delete " + path);
    }

    private static File toFile(FilePath path)
    {
        String s = path.toString();
        if (s.startsWith("^")) s = s.substring(1);
        return new File(System.getProperty("station.home", "."), s);
    }
}
