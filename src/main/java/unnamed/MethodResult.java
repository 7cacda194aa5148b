/*
 * Receives a method call's outcome: a result, or word that the method is not implemented.
 */
package unnamed;

public interface MethodResult {
    void success(Object result);

    void notImplemented();
}
