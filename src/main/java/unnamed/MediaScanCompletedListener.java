/*
 * Runs after the media scanner finishes a file and hands the final path to the task's delegate. In
 * mode 0, when the delegate has a pending request, the scanned image is resized to that request's
 * limits and quality. If resizing produced a different file, the scanned one is deleted. Other
 * modes, or no pending request, pass the scanned path unchanged.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
   public final ScanTask task;

   public MediaScanCompletedListener(ScanTask task) {
      this.task = task;
   }

   @Override
   public final void onScanCompleted(String path, Uri uri) {
      ScanTask task = this.task;
      int mode = task.mode;
      MediaDelegate delegate = task.delegate;
      switch (mode) {
         case 0:
            {
               ImageOptions options;
               // The pending request is read under the delegate's lock; if it has already been
               // cleared, the original path is handled without resizing.
               synchronized (delegate.lock) {
                  PendingRequest pendingRequest = delegate.pendingRequest;
                  if (pendingRequest != null) {
                     options = (ImageOptions) pendingRequest.payload;
                  } else {
                     options = null;
                  }
               }
               if (options != null) {
                  String resizedPath = delegate.resizer.resizeIfNeeded(path, options.maxWidth, options.maxHeight, (int) options.quality);
                  // Remove the original once a separate resized copy exists.
                  if (resizedPath != null && !resizedPath.equals(path)) {
                     new File(path).delete();
                  }
                  delegate.handlePath(resizedPath);
                  break;
               }
               delegate.handlePath(path);
               break;
            }
         default:
            delegate.handlePath(path);
            break;
      }
   }
}
