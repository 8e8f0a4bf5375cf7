package de.britero.easyclaim.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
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

import java.io.ByteArrayOutputStream;

/**
 * Explains the 360-degree photo and records it: after start, SHOTS_AMOUNT preview frames are
 * scaled by SCALE_FACTOR_SPINIMAGES, kept as JPEG bytes and handed to the ClaimManager.
 */
public class SpinHelpActivity extends Activity implements View.OnClickListener, Camera.PreviewCallback {

    private Camera camera;
    private FrameLayout containerPreview;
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
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            MessageDialogFragment.show(this, R.string.error, R.string.camera_not_available).setFinishActivity(true);
            return;
        }
        containerPreview.removeAllViews();
        containerPreview.addView(new CameraPreview(this, camera, this));
    }

    @Override
    protected void onPause() {
        // A recording stops with the camera; start begins a new one.
        shots = null;
        if (camera != null) {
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
        shots.put(shots.size(), toScaledJpeg(data, camera.getParameters()));
        if (shots.size() == EasyClaimConstants.SHOTS_AMOUNT) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(EasyClaimConstants.VIBRATE_DURATION);
            App.get().getClaimManager().setSpinShots(shots);
            shots = null;
            finish();
        }
    }

    private byte[] toScaledJpeg(byte[] frame, Camera.Parameters parameters) {
        Camera.Size size = parameters.getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 100, jpeg);
        Bitmap full = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        Bitmap scaled = Bitmap.createScaledBitmap(full,
                Math.round(size.width * EasyClaimConstants.SCALE_FACTOR_SPINIMAGES),
                Math.round(size.height * EasyClaimConstants.SCALE_FACTOR_SPINIMAGES), true);
        return BitmapUtils.compressAsJpegBytes(scaled, EasyClaimConstants.COMPRESSION_FACTOR);
    }
}
