/*
 * Starts the camera app as soon as it is created and decodes the returned thumbnail as a QR code
 * with ZXing. Any decoded text goes to MainActivity's findTakerFor, and the activity finishes
 * whatever the outcome.
 */
package com.alrazo.android.app.views.activities.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.alrazo.android.app.views.activities.main.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Takes a picture through the camera app, opens what the QR code in it holds, and closes.
 */
public class ScanQrActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set; the activity only waits for the camera result.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            // Without an output URI the camera returns only a small thumbnail under the "data"
            // extra, so small or distant codes may fail to decode.
            String text = decodeQrCode((Bitmap) data.getExtras().get("data"));
            if (text != null) {
                // Depends on MainActivity's static instance being set, so the main screen must
                // still exist.
                MainActivity.getInstance().findTakerFor(text);
            }
        }
        // Runs on cancel, failure and success alike, so this activity never stays on screen.
        finish();
    }

    private static String decodeQrCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found, checksum and format errors; each gives null,
            // so nothing is opened.
            return null;
        }
    }
}
