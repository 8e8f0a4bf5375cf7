/*
 * Wraps a camera in a SurfaceView. The preview starts once the surface exists and restarts
 * whenever the surface changes. A non-null preview callback is attached once, in the constructor.
 */
package de.britero.easyclaim.photo;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.greenrobot.MyLog;

import java.io.IOException;

/**
 * Shows the camera's preview and hands each preview frame to the given callback, if any. The
 * owner opens and releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context);
        this.camera = camera;
        if (previewCallback != null) {
            // With a null callback the camera's callback setting is left untouched.
            camera.setPreviewCallback(previewCallback);
        }
        // Registers for surface create, change and destroy events; the preview can only start once
        // a surface is available.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed start is logged and not rethrown, so the view stays up without a preview.
            MyLog.e("Can't start camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            // Without a surface there is nothing to restart.
            return;
        }
        try {
            // The preview is stopped before the display is re-attached, then started again on the
            // changed surface.
            camera.stopPreview();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            MyLog.e("Can't restart camera preview", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
