package app.report;

/**
 * Settings of the EventReporter.
 */
public class ReporterConfig {
    /** Period of the automatic upload while the app is in the foreground. */
    public long uploadIntervalMs = 60 * 1000L;
}
