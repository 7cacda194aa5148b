/*
 * Closes a reader after a failure, keeping a failure of the close as suppressed by the first one.
 */
package unnamed;

import java.io.Closeable;

public final class WidgetSupport {
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable e) {
            cause.addSuppressed(e);
        }
    }
}
