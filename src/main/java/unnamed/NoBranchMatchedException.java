/*
 * A value that no branch of a switch over all known cases handles.
 */
package unnamed;

public final class NoBranchMatchedException extends RuntimeException {
}
