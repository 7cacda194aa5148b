/*
 * One batch read from the sample queue: the samples' ids and their JSON payloads, in the same order.
 */
package unnamed;

import java.util.List;

public final class SampleBatch {

    public final List<String> ids;
    public final List<String> payloads;

    public SampleBatch(List<String> ids, List<String> payloads) {
        this.ids = ids;
        this.payloads = payloads;
    }

    public boolean isEmpty() {
        return ids.isEmpty();
    }
}
