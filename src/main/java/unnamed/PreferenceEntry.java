/*
 * An initial entry of a preference store; only its empty array type is used.
 */
package unnamed;

public final class PreferenceEntry {
}
