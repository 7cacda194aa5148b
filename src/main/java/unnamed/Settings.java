/*
 * Settings handed to a Registry; only passed around.
 */
package unnamed;

public final class Settings {
}
