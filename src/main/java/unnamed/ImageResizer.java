/*
 * Scales an image down to fit the given limits, keeping its aspect ratio, and writes the result
 * as a JPEG beside the original ("name_scaled.jpg"). Returns the original path when no limit is
 * given, the image already fits, or it cannot be read or written.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageResizer {

    public String resizeIfNeeded(String path, Double maxWidth, Double maxHeight, int quality) {
        if (maxWidth == null && maxHeight == null) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double scale = 1;
        if (maxWidth != null) {
            scale = Math.min(scale, maxWidth / width);
        }
        if (maxHeight != null) {
            scale = Math.min(scale, maxHeight / height);
        }
        if (scale >= 1) {
            return path;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale)), true);
        File original = new File(path);
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(original.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_scaled.jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getPath();
    }
}
