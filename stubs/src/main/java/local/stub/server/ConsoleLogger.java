// Stand-in for the host server's logging: loggers that print "[LEVEL] [Name] message" (colour codes stripped) on the console output.
package local.stub.server;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.ChatColor;

public final class ConsoleLogger extends Logger {
    private ConsoleLogger(String name) {
        super(name, null);
    }

    /** A logger of its own (not in the global registry) printing to out. */
    public static Logger create(String name, PrintStream out) {
        ConsoleLogger logger = new ConsoleLogger(name);
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        SimpleFormatter formatter = new SimpleFormatter();
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                StringBuilder line = new StringBuilder();
                line.append('[').append(record.getLevel().getName()).append("] [").append(name).append("] ")
                        .append(ChatColor.stripColor(formatter.formatMessage(record)));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                out.println(line);
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
