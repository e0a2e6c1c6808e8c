/*
 * Builds PNG files on disk, one holding a QR code and one that is all white, and feeds each path
 * to CaptureActivity. The code image must come back as RESULT_OK with the decoded text in
 * "result". The blank image must give RESULT_CANCELED and a toast.
 */
package com.velbevio.guotou.features.scan;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sub page's QR scanner: a picture of a QR code comes back as its text; one without a code gives nothing. */
public class CaptureActivityTest extends RoboTest {

    private static File picture(String text) throws Exception {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // A null text gives an empty 240-wide matrix, so every pixel below is set white and the
        // file contains no code.
        BitMatrix code = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File file = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * The scan result is read straight after setup, so decoding has to finish within the
     * activity's startup lifecycle.
     */
    private static Activity scan(File picture) {
        Intent intent = new Intent().putExtra(CaptureActivity.EXTRA_IMAGE_PATH, picture.getPath());
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void readsTheCodeOrSaysThereIsNone() throws Exception {
        Activity read = scan(picture("bill:7"));
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        assertEquals("bill:7", shadowOf(read).getResultIntent().getStringExtra("result"));

        Activity none = scan(picture(null));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertEquals("未识别到二维码", lastToast());
    }
}
