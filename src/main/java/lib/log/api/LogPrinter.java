package lib.log.api;

/** Prints log lines under one tag. */
public interface LogPrinter {
    void info(String message);

    void warn(String message);

    void error(Throwable t, String message);
}
