/*
 * The repeated strings of a PreferenceSet.
 */
package unnamed;

import java.util.ArrayList;

public final class ProtoList extends ArrayList<String> {
}
