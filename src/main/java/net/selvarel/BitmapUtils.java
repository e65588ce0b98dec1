/*
 * Decodes a drawable resource and returns a copy turned 180 degrees. It returns null when the id
 * is not positive, resources is null, decoding yields nothing, or bitmap creation throws
 * IllegalArgumentException or runs out of memory.
 */
package net.selvarel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

   public static final Bitmap loadRotatedResource(Resources resources, int resId) {

      if (resId > 0 && resources != null) {
         Bitmap rotatedBitmap = null;
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         try {
            Bitmap src = BitmapFactory.decodeResource(resources, resId);
            if (src == null) {
               return null;
            }
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(180);
            rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                                                matrix, true);
            // The source is recycled once the rotated copy exists, so only the returned bitmap
            // remains usable.
            src.recycle();
         } catch (IllegalArgumentException | OutOfMemoryError e) {
         }
         return rotatedBitmap;
      }
      return null;
   }
}
