/*
 * Decodes the image behind a content Uri into a Bitmap shrunk so its longer side is about maxSize
 * pixels or less. decodeUri opens a read-only descriptor and passes it to decodeSampledBitmap,
 * which reads the bounds, picks a power-of-two sample size and then decodes; any failure ends in
 * null.
 */
package com.garnobex.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public class BitmapDecoder {

    public static Bitmap decodeUri(ContentResolver cr, Uri imageUri, int maxSize) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = cr.openFileDescriptor(imageUri , "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap bitmap = decodeSampledBitmap(fileDescriptor, maxSize);

            try {
                parcelFileDescriptor.close();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static Bitmap decodeSampledBitmap(FileDescriptor fileDescriptor, int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize should be > 0");
        }
        Bitmap result = null;

        byte[] internalTemp = new byte[16 * 1024];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // A header the decoder can't read leaves the sizes at -1, so null is returned before the
        // ratio below is computed.
        if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
            System.out.println("Image can't be decoded (" + fileDescriptor + "). Options are:" + "cancel " + options.mCancel + " width " + options.outWidth);
            return null;
        }

        // Example: 4000x3000 with maxSize 1024 gives 3.90625, rounded up to 4, so every fourth
        // pixel is kept and the result is 1000x750.
        float numBytesTotal = (float) Math.max(options.outWidth, options.outHeight) / maxSize;
        int powerOfTwo = (int) Math.ceil(numBytesTotal);

        options.inTempStorage = internalTemp;
        options.inJustDecodeBounds = false;
        options.inSampleSize = nextPowerOfTwo(powerOfTwo);
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        System.gc();
        result = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        return result;
    }

    /**
     * Smallest power of two at or above val: 5 gives 8, 4 gives 4, and 0 or less gives 1.
     */
    public static int nextPowerOfTwo(int val) {
        int powerTwo = 1;
        while(powerTwo < val) {
            powerTwo *= 2;
        }

        return powerTwo;
    }
}
