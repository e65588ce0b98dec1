/*
 * Bitmap helpers: sample-size calculation with two-pass thumbnail decoding from a file, brightness
 * and contrast adjustment drawn through a color matrix onto a new bitmap, and a -90 degree
 * rotation. The rotation applies only on listed device models and only for paths containing DCIM.
 * createThumbnail first reads just the image bounds and feeds them to calculateInSampleSize before
 * the real decode.
 */
package net.selvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtil {

   static final Logger logger = LoggerFactory.getLogger("ImageUtil");

   /**
    * Takes the largest of width/minW, height/minH and ceil(sqrt(pixels/maxSize)), each replaced by
    * 1 when its limit is not positive, then rounds up to a power of two. Example: 4000x3000 with
    * minW 1000, minH 1000 and maxSize 1000000 gives 4, 3 and ceil(3.46)=4, so 4.
    */
   public static int calculateInSampleSize(int width, int height, int minW, int minH, int maxSize) {

      int sampleSize = 1;
      int w = width;
      int h = height;
      int midW = minW > 0 ? w / minW : 1;
      int midH = minH > 0 ? h / minH : 1;
      int midS = maxSize > 0 ? (int) Math.ceil(Math.sqrt((double) (w * h) / maxSize)) : 1;

      sampleSize = Math.max(midW, midH);
      sampleSize = Math.max(sampleSize, midS);
      // Keeps at least 1 when the bounds are zero or negative, as BitmapFactory reports -1 after a
      // failed bounds decode; the loop below then turns 3 into 4 and 5 into 8.
      sampleSize = Math.max(sampleSize, 1);

      // round up to the next power of two
      int value = 1;
      while (value < sampleSize) {
         value <<= 1;
      }
      sampleSize = value;

      return sampleSize;
   }

   public static Bitmap adjustColor(Bitmap bitmap, int brightness, int contrast) {

      // 127 is neutral brightness; the offset goes into the matrix's fifth column and is added to
      // red, green and blue in 0-255 channel units.
      int b = brightness - 127;
      float[] BT = new float[] {1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0};

      ColorMatrix bM = new ColorMatrix();
      bM.set(BT);

      // Contrast 63 gives c = 1, which is neutral; 0 gives (64/127)^2 ≈ 0.25, scaling every color
      // channel down.
      float c = (contrast + 64) / 127f;
      c *= c;
      float[] CT = new float[] {c, 0, 0, 0, 0, 0, c, 0, 0, 0, 0, 0, c, 0, 0, 0, 0, 0, 1, 0};

      ColorMatrix cM = new ColorMatrix();
      cM.set(CT);

      ColorMatrix colorMatrix = new ColorMatrix();
      colorMatrix.postConcat(bM);
      // Brightness is applied first and the contrast scale second, so the offset is scaled too:
      // channel 100 with brightness 147 and contrast 0 becomes (100 + 20) * 0.254 ≈ 30.
      colorMatrix.postConcat(cM);

      Paint paint = new Paint();
      paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

      // The source bitmap is left as is; the result is a new ARGB_8888 bitmap of the same size.
      Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                             Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(newBitmap);
      canvas.drawBitmap(bitmap, 0, 0, paint);

      return newBitmap;
   }

   static String sNoNeedRotateDevices = "SM-G3609,GN700W,SM-G5306W";

   public static Bitmap rotateIfNeeded(Bitmap bitmap, String filePath) {

      // Substring match of Build.MODEL against the comma-joined model list; other models get the
      // bitmap back unchanged.
      if (sNoNeedRotateDevices.contains(Build.MODEL)) {
         if (filePath != null && filePath.contains("DCIM")) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                                         true); // rotating bitmap
         }
      }
      return bitmap;
   }

   public static Bitmap createThumbnail(String filePath, int targetWidth, int targetHeight) {

      // -1 turns off the pixel-count limit in calculateInSampleSize.
      return createThumbnail(filePath, targetWidth, targetHeight, -1);
   }

   public static Bitmap createThumbnail(String filePath, int targetWidth, int targetHeight,
                                        int maxSize) {

      Bitmap thumbnail = null;
      // Any Throwable from either pass, OutOfMemoryError included, is logged and leaves the result
      // null.
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;

         BitmapFactory.decodeFile(filePath, options);

         options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight,
                                                      targetWidth, targetHeight, maxSize);
         options.inJustDecodeBounds = false;
         thumbnail = BitmapFactory.decodeFile(filePath, options);
      } catch (Throwable te) {
         logger.warn("createThumbnail: ", te);
      }
      return thumbnail;
   }
}
