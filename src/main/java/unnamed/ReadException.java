/*
 * The checked exception that reading JSON throws: wraps the IOException of Gson's reader.
 */
package unnamed;

import java.io.IOException;

public final class ReadException extends Exception {
    public ReadException(IOException cause) {
        super(cause);
    }
}
