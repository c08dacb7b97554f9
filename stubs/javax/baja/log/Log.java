/*
 * Stand-in for the station's file and log API, so the module builds and runs on this machine.
 */
package javax.baja.log;

/**
 * A named log; each entry is one line on standard error.
 */
public final class Log
{
    private final String name;

    private Log(String name)
    {
        this.name = name;
    }

    public static Log getLog(String name)
    {
        return new Log(name);
    }

    public void message(String text)
    {
        System.err.println(name + " MESSAGE: " + text);
    }

    public void warning(String text)
    {
        System.err.println(name + " WARNING: " + text);
    }
}
