/*
 * The default Settings.
 */
package unnamed;

public final class Configs {
    public static final Settings DEFAULT = new Settings();
}
