/*
 * Works in two decodes: the first reads only the size, the second the pixels at the chosen
 * reduction. The folder is then made if needed and the JPEG is written; a file that cannot be
 * decoded and a folder that cannot be made both end in IOException.
 */
package com.sydelix.lcm.customerserviceprovider.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG of an image: read at a half, a quarter... of its size while that still
 * reaches 720 wide or 1280 high, and saved at quality 80 in the cache folder.
 */
public class Compressor {

    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;
    private static final int QUALITY = 80;

    private File destinationDirectory;

    public Compressor(Context context) {
        destinationDirectory = new File(context.getCacheDir(), "images");
    }

    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        options.inSampleSize = 1;
        // Example: 3000×4000 goes to 2 (1500 ≥ 720), then 4 (750 ≥ 720), and stops there since 375
        // and 500 are both below their limits; the bitmap decodes at 750×1000.
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH
                || options.outHeight / (options.inSampleSize * 2) >= MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + imageFile);
        }

        if (!destinationDirectory.exists() && !destinationDirectory.mkdirs()) {
            throw new IOException("cannot create " + destinationDirectory);
        }
        // photo.png becomes photo.png.jpg; a later file with the same name overwrites it.
        File compressed = new File(destinationDirectory, imageFile.getName() + ".jpg");
        FileOutputStream out = new FileOutputStream(compressed);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Closed even when compress throws.
            out.close();
        }
        return compressed;
    }
}
