package de.britero.easyclaim;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, scaling and compressing of the claim's photos.
 */
public class BitmapUtils {

    /**
     * Decodes the file subsampled so that it is not much larger than maxWidth x maxHeight.
     */
    public static Bitmap decodeBitmapFileScaled(String path, int maxWidth, int maxHeight) throws FileNotFoundException {
        BitmapFactory.Options options = measureBitmapFile(path);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return decodeBitmapFile(path, options);
    }

    public static byte[] compressAsJpegBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * options may be null. Throws FileNotFoundException when the file is missing or can't be
     * decoded.
     */
    public static Bitmap decodeBitmapFile(String path, BitmapFactory.Options options) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("Can't decode " + path);
        }
        return bitmap;
    }

    /**
     * Reads only the image size into the returned options' outWidth and outHeight.
     */
    public static BitmapFactory.Options measureBitmapFile(String path) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Crops the centre to the aspect ratio of width x height, then scales it to exactly that size.
     */
    public static Bitmap cropAndScale(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int cropWidth = srcWidth;
        int cropHeight = srcHeight;
        if ((long) srcWidth * height > (long) srcHeight * width) {
            cropWidth = Math.max(1, srcHeight * width / height);
        } else {
            cropHeight = Math.max(1, srcWidth * height / width);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    public static void writeBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Can't compress bitmap to " + path);
            }
        }
    }
}
