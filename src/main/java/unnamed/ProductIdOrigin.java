/*
 * Where a log event's product id comes from.
 */
package unnamed;

public enum ProductIdOrigin {
    EVENT_OVERRIDE
}
