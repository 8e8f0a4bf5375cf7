/*
 * Records the spin photo from camera preview frames. onResume opens the camera and attaches a
 * CameraPreview that feeds onPreviewFrame, and the start button creates shots, which arms
 * recording. Each armed frame becomes a down-sampled JPEG under the next index. At SHOTS_AMOUNT
 * frames the phone vibrates, the array goes to the ClaimManager and the activity finishes; onPause
 * drops a partial recording and releases the camera.
 */
package de.britero.easyclaim.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import de.britero.easyclaim.App;
import de.britero.easyclaim.BitmapUtils;
import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.R;
import de.britero.easyclaim.fragment.MessageDialogFragment;
import de.britero.easyclaim.photo.CameraPreview;

/**
 * Explains the 360-degree photo and records it: after start, SHOTS_AMOUNT preview frames are
 * scaled by SCALE_FACTOR_SPINIMAGES, kept as JPEG bytes and handed to the ClaimManager.
 */
public class SpinHelpActivity extends Activity implements View.OnClickListener, Camera.PreviewCallback {

    private Camera camera;
    private FrameLayout containerPreview;
    /**
     * Non-null only while recording; keys run 0, 1, 2 and so on in frame order.
     */
    private SparseArray<byte[]> shots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin_help);
        containerPreview = (FrameLayout) findViewById(R.id.container_cameraPreview);
        findViewById(R.id.button_start).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open can throw when the camera is busy, or return null without a back-facing
        // camera; both cases end in the dialog that finishes the activity.
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            MessageDialogFragment.show(this, R.string.error, R.string.camera_not_available).setFinishActivity(true);
            return;
        }
        // Removes the preview left from an earlier resume, whose camera onPause released.
        containerPreview.removeAllViews();
        containerPreview.addView(new CameraPreview(this, camera, this));
    }

    @Override
    protected void onPause() {
        // A recording stops with the camera; start begins a new one.
        shots = null;
        findViewById(R.id.button_start).setEnabled(true);
        if (camera != null) {
            // The callback is cleared before release so that no further frame reaches
            // onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_start && camera != null) {
            shots = new SparseArray<>(EasyClaimConstants.SHOTS_AMOUNT);
            v.setEnabled(false);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (shots == null) {
            return;
        }
        // size() before the put is the next free index, so shots fill 0 to SHOTS_AMOUNT-1 without
        // gaps.
        shots.put(shots.size(), toScaledJpeg(data, camera.getParameters()));
        if (shots.size() == EasyClaimConstants.SHOTS_AMOUNT) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(EasyClaimConstants.VIBRATE_DURATION);
            App.get().getClaimManager().setSpinShots(shots);
            // Nulled so that frames arriving before finish takes effect are ignored.
            shots = null;
            finish();
        }
    }

    /**
     * Converts an NV21 preview frame to RGB, keeping every n-th pixel of each row and column so
     * that the image is scaled by SCALE_FACTOR_SPINIMAGES, and compresses it as JPEG.
     */
    private byte[] toScaledJpeg(byte[] frame, Camera.Parameters parameters) {
        Camera.Size size = parameters.getPreviewSize();
        // Example: a SCALE_FACTOR_SPINIMAGES of 0.25 gives step 4, so a 640x480 preview becomes
        // 160x120.
        int step = Math.round(1 / EasyClaimConstants.SCALE_FACTOR_SPINIMAGES);
        int width = size.width / step;
        int height = size.height / step;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = x * step;
                int sy = y * step;
                int luma = frame[sy * size.width + sx] & 0xff;
                // After the luma plane come interleaved V/U pairs, one per 2x2 block.
                int chroma = size.width * size.height + (sy / 2) * size.width + (sx & ~1);
                // Worked example: for pixel sx=5, sy=3 in a 640x480 frame, V is read at 307200 +
                // 640 + 4 and U right after it; subtracting 128 centres both on zero.
                int v = (frame[chroma] & 0xff) - 128;
                int u = (frame[chroma + 1] & 0xff) - 128;
                // BT.601 YUV-to-RGB coefficients. clamp rounds each channel and limits it to
                // 0..255; for example luma 250 with v 40 gives red 306, which becomes 255.
                pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return BitmapUtils.compressAsJpegBytes(bitmap, EasyClaimConstants.COMPRESSION_FACTOR);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
