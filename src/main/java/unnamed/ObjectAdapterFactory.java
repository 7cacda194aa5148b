/*
 * Makes the ObjectTypeAdapter for a Gson, reading numbers with the given NumberReader policy.
 */
package unnamed;

public final class ObjectAdapterFactory {
    public final int numberPolicy;

    public ObjectAdapterFactory(int numberPolicy) {
        this.numberPolicy = numberPolicy;
    }

    public ObjectTypeAdapter create(Gson gson) {
        return new ObjectTypeAdapter(gson, numberPolicy);
    }
}
