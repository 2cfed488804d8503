/*
 * Runs MipcaActivityCapture under Robolectric with a shadow camera, raising the preview surface by
 * hand and feeding it generated NV21 frames. A grey frame must start nothing, and pausing must
 * release the camera and clear the activity's camera field. After resume, a new camera must be
 * opened, and a frame holding a QR code of LINK must start ConsultantDeatailActivity with LINK as
 * "Url" and finish the scanner. The private camera field is read by reflection.
 */
package com.evtatec.lvyouquan.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** The QR scanner decodes camera preview frames and opens the link it reads. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * Encoded into the QR code, and it must come back unchanged in the started intent.
     */
    private static final String LINK = "http://127.0.0.1/Page/1001/Product/101?from=qr";

    @Test
    public void previewFrameWithQrCodeOpensTheLinkAndCameraIsReleasedOnPause() throws Exception {
        ActivityController<MipcaActivityCapture> controller =
                Robolectric.buildActivity(MipcaActivityCapture.class).setup();
        MipcaActivityCapture capture = controller.get();
        // The preview surface comes up, as the window would create it.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks while
        // called does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = camera(capture);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        assertEquals(holder, shadowCamera.getPreviewDisplay());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // A plain grey frame decodes to nothing, so no activity starts.
        shadowCamera.invokePreviewCallback(frame(size, null));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(capture.isFinishing());

        controller.pause();
        assertTrue(shadowCamera.isReleased());
        assertNull(camera(capture));

        // Back in front: the camera opens again on the kept surface and reads the code.
        controller.resume();
        Camera reopened = camera(capture);
        // Resume opens a new Camera on the kept surface instead of reusing the released one.
        assertNotSame(camera, reopened);
        shadowOf(reopened).invokePreviewCallback(frame(size, LINK));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConsultantDeatailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LINK, next.getStringExtra("Url"));
        assertTrue(capture.isFinishing());
    }

    private static Camera camera(MipcaActivityCapture capture) throws Exception {
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(capture);
    }

    /** An NV21 preview frame: the Y plane (the code, or a plain grey scene) then the chroma plane. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        int w = size.width;
        int h = size.height;
        // NV21 holds w*h luma bytes and then w*h/2 chroma bytes: 640x480 gives 307200 + 153600 =
        // 460800.
        byte[] data = new byte[w * h * 3 / 2];
        // 128 makes the luma mid-grey and the chroma neutral, so there is no colour.
        Arrays.fill(data, (byte) 128);
        if (text != null) {
            // The code takes three quarters of the shorter side: 480 gives 360.
            int side = Math.min(w, h) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // The code is centred: (640 - 360) / 2 = 140 from the left.
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean dark = x >= left && x < left + side && y >= top && y < top + side
                            && code.get(x - left, y - top);
                    // Only the Y plane is written: dark modules are 0, everything else is 255.
                    data[y * w + x] = (byte) (dark ? 0 : 255);
                }
            }
        }
        return data;
    }
}
