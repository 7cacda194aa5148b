/*
 * The frozen flag of a preference store, set once the store is handed out.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FrozenState {
    public final AtomicBoolean frozen;

    public FrozenState(boolean frozen) {
        this.frozen = new AtomicBoolean(frozen);
    }
}
