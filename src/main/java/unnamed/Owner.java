/*
 * The owner part of a CacheKey; only compared.
 */
package unnamed;

public final class Owner {
}
