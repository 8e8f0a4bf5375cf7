/*
 * Full-screen camera screen that takes one photo and writes it to the File passed in the launching
 * intent, which callers build with newIntent. The camera is opened in onResume and released in
 * onPause, and each open rebuilds the preview view. The shot button captures at the widest
 * supported picture size, and the callback keeps the JPEG bytes and swaps the shot bar for the
 * save/repeat bar. Save writes the bytes, sets RESULT_OK and finishes. Repeat swaps the bars back
 * and rebuilds the preview.
 */
package de.britero.easyclaim.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.britero.easyclaim.R;
import de.britero.easyclaim.fragment.MessageDialogFragment;
import de.britero.easyclaim.photo.CameraPreview;
import de.greenrobot.MyLog;
import de.greenrobot.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoActivity extends Activity implements View.OnClickListener, Camera.PictureCallback {

    /**
     * Intent key for the target File, stored as a Serializable and read back only when save is
     * pressed.
     */
    private static final String EXTRA_PHOTO_FILE = "PHOTO_FILE";
    /**
     * Intent key for the overlay flag; the overlay is hidden only when this extra is present and
     * false.
     */
    private static final String EXTRA_SHOW_OVERLAY = "SHOW_OVERLAY";

    protected Camera camera;
    protected FrameLayout containerPreview;
    protected CameraPreview cameraPreview;
    private ImageView cameraOverlay;
    private RelativeLayout shotLayout;
    private LinearLayout buttonLayout;
    /**
     * JPEG bytes from the latest onPictureTaken; the next shot replaces them.
     */
    private byte[] lastPictureData;
    private ImageButton saveButton;
    private ImageButton repeatButton;

    public static final Intent newIntent(Context context, File photoFile) {
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(EXTRA_PHOTO_FILE, photoFile);
        return intent;
    }

    public static final Intent newIntent(Context context, File photoFile, boolean showCameraOverlay) {
        Intent intent = newIntent(context, photoFile);
        intent.putExtra(EXTRA_SHOW_OVERLAY, showCameraOverlay);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo);

        findViewById(R.id.button_shot).setOnClickListener(this);

        containerPreview = (FrameLayout) findViewById(R.id.container_cameraPreview);
        cameraOverlay = (ImageView) findViewById(R.id.imageView_camOverlay);
        // The default of true means that a missing extra, or one set to true, leaves the overlay
        // visible.
        if (getIntent().hasExtra(EXTRA_SHOW_OVERLAY) && !getIntent().getBooleanExtra(EXTRA_SHOW_OVERLAY, true)) {
            cameraOverlay.setVisibility(View.INVISIBLE);
        }

        shotLayout = (RelativeLayout) findViewById(R.id.container_button);
        buttonLayout = (LinearLayout) findViewById(R.id.container_buttons);
        saveButton = (ImageButton) findViewById(R.id.photo_activity_button_save);
        repeatButton = (ImageButton) findViewById(R.id.photo_activity_button_repeat);

        saveButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
    }

    /**
     * Releasing before super.onPause frees the camera for other apps while this screen is paused.
     */
    @Override protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        // Paired with the release in onPause; a null camera makes refreshCameraPreview finish the
        // activity.
        camera = openCamera();
        refreshCameraPreview();
    }


    /**
     * Replaces any previous preview child with a new CameraPreview; repeat calls this to show the
     * live image again after a shot.
     */
    protected void refreshCameraPreview() {
        if (camera != null) {
            cameraPreview = new CameraPreview(this, camera, null);
            containerPreview.removeAllViews();
            containerPreview.addView(cameraPreview);
        } else {
            MyLog.e("No camera");
            finish();
        }
    }

    /**
     * Any exception during open or setup lands in the catch, which shows an error dialog set to
     * finish the activity; the caller then sees null.
     */
    private Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();

            Camera.Parameters params = camera.getParameters();
            // Asks the camera to rotate captured pictures by 90 degrees.
            params.setRotation(90);
            List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
            // Continuous-picture focus is set only when the device lists it, since setParameters
            // can reject unsupported values.
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
        } catch (Exception e) {
            MessageDialogFragment.show(this, R.string.error, R.string.camera_not_available).setFinishActivity(true);
        }
        return camera;
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_shot:
                takeShot();
                break;
            case R.id.photo_activity_button_save:
                // Save path: write the stored shot to the intent's File, then return RESULT_OK.
                File file = (File) getIntent().getSerializableExtra(EXTRA_PHOTO_FILE);
                savePicture(lastPictureData, file);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.photo_activity_button_repeat:
                // Returns to the shot bar; lastPictureData is kept until the next shot overwrites
                // it.
                switchButtonBar();
                refreshCameraPreview();
                break;
        }
    }

    /**
     * Toggles on the shot bar's current visibility, so the two bars always show opposite states: a
     * picture moves shot→buttons, and repeat moves buttons→shot.
     */
    private void switchButtonBar() {
        if (shotLayout.getVisibility() == View.VISIBLE) {
            shotLayout.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            shotLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the widest supported size. For example, from 640x480, 2048x1536 and 1920x1080 it picks
     * 2048x1536; on equal widths the first listed wins.
     */
    protected void takeShot() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
            Camera.Size largestSize = pictureSizes.get(0);
            for (Camera.Size size : pictureSizes) {
                if (size.width > largestSize.width) {
                    largestSize = size;
                }
            }
            params.setPictureSize(largestSize.width, largestSize.height);
            camera.setParameters(params);
            // Shutter and raw callbacks are null, so only the JPEG reaches onPictureTaken.
            camera.takePicture(null, null, this);
        }
    }

    @Override public void onPictureTaken(byte[] bytes, Camera camera) {
        lastPictureData = bytes;
        switchButtonBar();
    }

    /**
     * On IOException it logs and finishes. The KB figure uses integer division, so 250000 bytes
     * logs 244 KB.
     */
    protected void savePicture(byte[] bytes, File file) {
        try {
            FileUtils.writeBytes(file, bytes);
            MyLog.d("Saved photo (" + bytes.length / 1024 + " KB)");
        } catch (IOException e) {
            MyLog.e("Could not write photo bytes", e);
            finish();
        }
    }
}
