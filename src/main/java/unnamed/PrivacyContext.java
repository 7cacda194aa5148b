/*
 * The privacy context of a log event; only passed around.
 */
package unnamed;

public final class PrivacyContext {
}
