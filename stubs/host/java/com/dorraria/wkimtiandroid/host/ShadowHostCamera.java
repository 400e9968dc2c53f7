package com.dorraria.wkimtiandroid.host;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side under Robolectric: the device camera. Robolectric's ShadowCamera, which also keeps the camera last
 * opened, so that a run or a test can hold a QR code in front of it: {@link #showQRCode} encodes a text with
 * zxing's QR encoder into an NV21 preview frame of the camera's preview size and hands it to the preview callback.
 */
@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {
    private static Camera sLastOpened;

    @Implementation
    protected static Camera open() {
        sLastOpened = ShadowCamera.open();
        return sLastOpened;
    }

    /** Shows a QR code of text, centred, a third of the frame's short side, to the open camera; false if none is open. */
    public static boolean showQRCode(String text) throws WriterException {
        if (sLastOpened == null || shadowOf(sLastOpened).isReleased()) {
            return false;
        }
        Camera.Size size = sLastOpened.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 3;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        int left = (size.width - matrix.getWidth()) / 2;
        int top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(sLastOpened).invokePreviewCallback(frame);
        return true;
    }
}
