/*
 * Decodes image files at a reduced size and scales bitmaps with a matrix.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Bitmap decoding and scaling. */
public class BitmapUtils {
    /** Decodes the file at the largest power-of-two reduction that stays at least reqWidth by reqHeight. */
    public static Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, String path, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size into outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while halving once more still meets both sizes: a 4000 by 3000 image with a
        // request of 1000 by 700 goes 1, 2, 4 and stops before 8 (500 wide), decoding at 1000 by
        // 750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scale(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The final true asks for filtering while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
