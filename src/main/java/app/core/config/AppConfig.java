package app.core.config;

/** Process-wide settings that MainActivity fills at start. */
public class AppConfig {
    /** External storage root; the saved media folders sit below it. */
    public static String basePath;
}
