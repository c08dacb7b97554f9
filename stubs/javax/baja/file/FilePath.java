/*
 * Stand-in for the station's file and log API, so the module builds and runs on this machine.
 */
package javax.baja.file;

/**
 * A station file path such as {@code ^z9flex/purge-archive}; a leading {@code ^} is the station home.
 */
public final class FilePath
{
    private final String path;

    public FilePath(String path)
    {
        this.path = path;
    }

    /** The path string exactly as it was given. */
    public String toString()
    {
        return path;
    }
}
