/*
 * Names the class whose adapter Gson.getAdapter looks up.
 */
package unnamed;

public final class TypeToken<T> {
    public final Class<T> rawType;

    public TypeToken(Class<T> rawType) {
        this.rawType = rawType;
    }
}
