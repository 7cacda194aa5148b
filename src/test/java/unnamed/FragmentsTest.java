/*
 * Tests of the fragments: random bits, cancel handler, log event encoder, tables, cache key, media
 * scan resize, and the codec's payload and executor providers.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
    /**
     * Collects success results in arrival order; the scan tests look them up by index.
     */
    private final List<Object> answers = new ArrayList<>();
    private final MethodResult result = new MethodResult() {
        public void success(Object r) {
            answers.add(r);
        }

        public void notImplemented() {
        }
    };

    @Test
    public void randomBaseTakesTopBitsOfOneDraw() {
        Random ref = new Random(7);
        Random own = new Random(7);
        RandomBase r = new RandomBase() {
            public Random getRandom() {
                return own;
            }
        };
        // Both Random objects use seed 7. nextBits(8) equals the top 8 bits of one draw.
        // nextBits(0) returns 0 but still uses a draw, which is why ref skips one before its next
        // value matches r.nextInt().
        assertEquals(ref.nextInt() >>> 24, r.nextBits(8));
        assertEquals(0, r.nextBits(0));
        ref.nextInt();
        assertEquals(ref.nextInt(), r.nextInt());
    }

    @Test
    public void cancelHandlerForwardsOnceAcrossThreads() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Throwable cause = new Exception();
        Throwable[] got = new Throwable[1];
        OnceCancelHandler h = new OnceCancelHandler(c -> {
            calls.incrementAndGet();
            got[0] = c;
        });
        // 8 threads each call invoke 1000 times with the same cause; the callback must run exactly
        // once and receive that cause.
        Thread[] ts = new Thread[8];
        for (int i = 0; i < ts.length; i++) {
            (ts[i] = new Thread(() -> {
                for (int j = 0; j < 1000; j++) h.invoke(cause);
            })).start();
        }
        for (Thread t : ts) t.join();
        assertEquals(1, calls.get());
        assertSame(cause, got[0]);
    }

    @Test
    public void logEventEncoderAddsBothFields() throws Exception {
        Map<String, Object> added = new HashMap<>();
        PrivacyContext pc = new PrivacyContext();
        // The context lambda records each field name with its value, so the map shows exactly what
        // the encoder added.
        LogEventEncoder.INSTANCE.encode(new AutoValue_LogEvent(pc), (EncoderContext) (f, v) -> added.put(f.name, v));
        assertEquals(Map.of("privacyContext", pc, "productIdOrigin", ProductIdOrigin.EVENT_OVERRIDE), added);
    }

    @Test
    public void serializerAndTokenTables() {
        assertEquals(Map.of(SerializerRegistry.class, RegistrySerializer.INSTANCE, Payload.class,
                PayloadSerializer.INSTANCE, Envelope.class, EnvelopeSerializer.INSTANCE),
                SerializerRegistry.SERIALIZERS.serializers);
        assertArrayEquals(new int[]{1, 2, 4, 5, 6, 7, 3, 8, 9}, TokenTypeMap.MAPPING);
    }

    @Test
    public void cacheKeyComparesAllThreeParts() {
        Owner o = new Owner();
        Kind k = new Kind();
        CacheKey a = new CacheKey(o, k, "x");
        CacheKey b = new CacheKey(o, k, new String("x"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(new CacheKey(o, k, null), new CacheKey(o, k, null));
        assertNotEquals(a, new CacheKey(new Owner(), k, "x"));
        assertNotEquals(a, new CacheKey(o, new Kind(), "x"));
        assertNotEquals(a, new CacheKey(o, k, "y"));
        assertNotEquals(a, new CacheKey(o, k, null));
    }

    private File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A 40x20 image with one colored pixel per column, written as PNG to the cache directory.
        for (int x = 0; x < 40; x++) b.setPixel(x, x % 20, 0xFF000000 | x * 0x60503);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private void scan(File f, int mode, ImageOptions options) {
        // With no options there is no pending request, so no result is delivered.
        MediaDelegate d = new MediaDelegate(new ImageResizer(), options == null ? null : new PendingRequest(options, result));
        new MediaScanCompletedListener(new ScanTask(mode, d)).onScanCompleted(f.getPath(), null);
    }

    @Test
    public void mediaScanScalesImageToPendingRequest() throws Exception {
        File big = image("a.png");
        // Limits of 10x4 on a 40x20 image give 8x4, keeping the 2:1 ratio; the source file is
        // deleted and the answer is the path of the scaled file. The same limits at quality 100
        // produce a larger file than at quality 1.
        scan(big, 0, new ImageOptions(10.0, 4.0, 1));
        assertFalse(big.exists());
        Bitmap out = BitmapFactory.decodeFile((String) answers.get(0));
        assertEquals("8x4", out.getWidth() + "x" + out.getHeight());
        scan(image("b.png"), 0, new ImageOptions(10.0, 4.0, 100));
        assertTrue(new File((String) answers.get(1)).length() > new File((String) answers.get(0)).length());

        File keep = image("c.png");
        // No limits, limits equal to the image size, and mode 1 each answer with the original path
        // and keep the file; the call with no request answers nothing, so three answers are added,
        // not four.
        scan(keep, 0, new ImageOptions(null, null, 1));
        scan(keep, 0, new ImageOptions(40.0, 20.0, 1));
        scan(keep, 1, new ImageOptions(10.0, 4.0, 1));
        scan(keep, 0, null);
        assertEquals(Collections.nCopies(3, keep.getPath()), answers.subList(2, 5));
        assertTrue(keep.exists());
    }

    @Test
    public void codecUnpacksNotificationsAndProvidesExecutors() throws Exception {
        Intent intent = new Intent("x");
        Bundle b = new Bundle();
        b.putParcelable("notification_data", intent);
        // TYPE_NOTIFICATION unwraps the Intent stored under "notification_data" and returns null
        // for an empty bundle; TYPE_ONE returns null for any payload.
        assertSame(intent, ((AndroidNotificationData) JsonMessageCodec.TYPE_NOTIFICATION.createFromPayload(() -> b)).intent);
        assertNull(JsonMessageCodec.TYPE_NOTIFICATION.createFromPayload(Bundle::new));
        assertNull(JsonMessageCodec.TYPE_ONE.createFromPayload(() -> b));

        List<Runnable> ran = new ArrayList<>();
        Runnable task = () -> { };
        Map<TypeKey, Object> bindings = Map.of(new TypeKey(Dispatcher.class, Executor.class), (Executor) ran::add);
        ((Executor) JsonMessageCodec.TYPE_ONE.provide(bindings::get)).execute(task);
        assertEquals(List.of(task), ran);

        Thread[] t = new Thread[2];
        CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            int n = i;
            ((Executor) JsonMessageCodec.TYPE_ONE.get()).execute(() -> {
                t[n] = Thread.currentThread();
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), t[0]);
        assertNotSame(t[0], t[1]);
    }
}
