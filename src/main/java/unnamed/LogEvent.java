/*
 * A log event, encoded by LogEventEncoder.
 */
package unnamed;

public abstract class LogEvent {
}
