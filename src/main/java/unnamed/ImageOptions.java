/*
 * Limits for a picked image: the largest width and height (null for no limit) and the JPEG
 * quality of a resized copy.
 */
package unnamed;

public final class ImageOptions {
    public final Double maxWidth;
    public final Double maxHeight;
    public final int quality;

    public ImageOptions(Double maxWidth, Double maxHeight, int quality) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
    }
}
