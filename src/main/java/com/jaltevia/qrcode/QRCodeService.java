/*
 * Encodes a string as a QR code, draws it into a square ARGB_8888 bitmap of black modules on
 * white, and writes that bitmap as a PNG file to the given path. createBitmap does the encoding
 * and pixel fill, then hands the bitmap to saveBitmap, whose boolean becomes its own result.
 * Encoding and write errors are logged and give false.
 */
package com.jaltevia.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * @ClassName: QRCodeService.java 
 * @Description: QR code utils
 */
public class QRCodeService {
	
    /**
     * Returns true only when the PNG file was written. An empty url or a size below 1 returns
     * false without touching the file.
     */
    public static boolean createBitmap(Context context, String url, int size, String saveFile) {
        //string is empty
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (size <= 0) {
            return false;
        }
        try {
            // Requests high error correction and a one-module quiet zone in place of the library's
            // default of four.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            //CHARACTER_SET
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //ERROR_CORRECTION
            hints.put(EncodeHintType.ERROR_CORRECTION, "H");
            //MARGIN
            hints.put(EncodeHintType.MARGIN, "1");
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size, hints);
            // Row-major buffer: i is the row (y) and j the column (x), matching matrix.get(x, y);
            // with size 200, row 3 column 5 lands at index 605.
            int[] pixels = new int[size * size];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (matrix.get(j, i)) {
                        // Opaque black for a set module, opaque white otherwise.
                        pixels[i * size + j] = 0xff000000;
                    } else {
                        pixels[i * size + j] = 0xffffffff;
                    }
                }
            }
            
            Bitmap resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            resultBitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return saveBitmap(resultBitmap, saveFile);
        } catch (WriterException e) {
        	logger.error(new StringBuilder("occur exception: ").append(e).toString());
        }
        return false;
    }
    
	private final static ILogger logger = LogFactory.getLogger();
    /**
     * Synchronized on the class, so concurrent callers write files one at a time; any exception,
     * such as a missing parent directory, yields false.
     */
    private static synchronized boolean saveBitmap(Bitmap bitmap, String saveFile) {
        File file = new File(saveFile);
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value 80.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
            fOut.flush();
            return true;
        } catch (Exception e) {
        	logger.error(new StringBuilder("occur exception: ").append(e).toString());
        }
        return false;
    }

	/**
	 * Returns true when the path already exists; otherwise tries to create it and any missing
	 * parents as directories and returns whether that worked.
	 */
	private static boolean fileIsExist(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }
}
