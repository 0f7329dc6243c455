package backend;

/**
 * The one backend stand-in of a test run. This package is loaded outside Robolectric's sandboxes,
 * so every test class sees the same server.
 */
public class Running {
    public static Backend backend;
}
