/*
 * Forces software allocation and, when an image's longer side exceeds 2400 pixels, asks for a
 * sample size rounded up from that side divided by 2400.
 */
package app.bridge;

import android.graphics.ImageDecoder;


/** A {@code OnHeaderDecodedListener} that downsamples images whose longer side exceeds 2400 pixels. */
public final class ImageDownscaleListener implements ImageDecoder.OnHeaderDecodedListener {

    @Override
    public final void onHeaderDecoded(ImageDecoder dec, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        dec.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        int max = Math.max(info.getSize().getWidth(), info.getSize().getHeight());
        if (max > 2400) {
            // Ceiling division: a longer side of 5000 gives (5000 + 2399) / 2400 = 3, and a side
            // of 2401 already gives 2.
            dec.setTargetSampleSize((max + 2399) / 2400);
        }
    }
}
