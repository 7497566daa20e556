/*
 * A Glide transformation that turns any loaded bitmap into a square icon 40 dp wide, ignoring the
 * size Glide asks for; the id carries the pixel size so that results cached for different
 * densities stay apart.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Scales a downloaded icon to the size of a map marker (40 dp). */
public class MarkerIconTransform extends BitmapTransformation {
    private final int size;

    public MarkerIconTransform(Context context) {
        super(context);
        // Converts 40 dp to pixels: at density 2.75, 40 × 2.75 = 110.
        size = Math.round(40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return Bitmap.createScaledBitmap(toTransform, size, size, true);
    }

    @Override
    public String getId() {
        return "MarkerIconTransform" + size;
    }
}
