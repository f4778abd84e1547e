// Stand-in for the native GIF decoder of android-gif-drawable (pl.droidsonroids.gif), whose bionic
// library a desktop JVM cannot load: a Robolectric shadow of GifInfoHandle that decodes with the
// JDK's javax.imageio GIF reader. It reports the GIF's own width, height and frame count and draws
// its frames; each frame counts 100 ms. Named in src/test/resources/robolectric.properties; see README.
package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes every frame up front and keeps them in a static map under handles from a counter; the
 * getters, render and seek look a handle up there, and free drops it.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    private static final int FRAME_MILLIS = 100;
    private static final Map<Long, List<BufferedImage>> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /** Skips loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) {
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            return open(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) {
        return open(new ByteArrayInputStream(bytes));
    }

    @Implementation
    protected static long openStream(InputStream stream) {
        return open(stream);
    }

    private static long open(InputStream in) {
        try (ImageInputStream images = ImageIO.createImageInputStream(in)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(images);
            List<BufferedImage> frames = new ArrayList<>();
            for (int i = 0, n = reader.getNumImages(true); i < n; i++) {
                frames.add(reader.read(i));
            }
            long handle = NEXT_HANDLE.getAndIncrement();
            GIFS.put(handle, frames);
            return handle;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).get(0).getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).get(0).getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return GIFS.get(handle).size();
    }

    @Implementation
    protected static int getDuration(long handle) {
        return getNumberOfFrames(handle) * FRAME_MILLIS;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        return FRAME_MILLIS;
    }

    /** Draws the first frame; a single-frame GIF asks for no further frames (-1). */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        draw(GIFS.get(handle).get(0), bitmap);
        return getNumberOfFrames(handle) > 1 ? FRAME_MILLIS : -1;
    }

    @Implementation
    protected static void seekToTime(long handle, int position, Bitmap bitmap) {
        List<BufferedImage> frames = GIFS.get(handle);
        // Unlike the library, which seeks by each frame's own delay, this picks frame position /
        // 100 and clamps it to the last frame: 250 ms in a two-frame GIF gives min(2, 1), so index
        // 1.
        draw(frames.get(Math.min(position / FRAME_MILLIS, frames.size() - 1)), bitmap);
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }

    private static void draw(BufferedImage frame, Bitmap bitmap) {
        int width = Math.min(frame.getWidth(), bitmap.getWidth());
        int height = Math.min(frame.getHeight(), bitmap.getHeight());
        int[] argb = frame.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
    }
}
