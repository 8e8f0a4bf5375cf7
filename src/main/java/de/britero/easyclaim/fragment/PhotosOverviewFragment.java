/*
 * Runs the photo step of a claim: three numbered photos shown as thumbnails, a swipeable spin
 * preview, and a submit button, with spin taps, spin delete and submit passed to the hosting
 * activity through the nested listener interface. New photos come from PhotoActivity or the system
 * gallery via startActivityForResult. onActivityResult copies gallery picks into the claim's photo
 * file and rebuilds the thumbnail at the preview's laid-out size. Spin shots are reloaded from
 * ClaimManager on resume and on EventBus events, and horizontal drags step through them while a
 * full-size overlay fades in and out. A read-only flag, taken from the arguments or the saved
 * state, hides the editing controls and disables submit.
 */
package de.britero.easyclaim.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.britero.easyclaim.App;
import de.britero.easyclaim.BitmapUtils;
import de.britero.easyclaim.ClaimManager;
import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.Events;
import de.britero.easyclaim.R;
import de.britero.easyclaim.activity.PhotoActivity;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.ThrowableFailureEvent;
import de.greenrobot.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PhotosOverviewFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_READONLY = "read-only";
    private ImageView photoSpinPreview;
    private ImageView fullSpinPreview;
    /**
     * Slots 0..2 show photos 1..3; ClaimManager photo numbers are 1-based, so the code converts
     * them with +1.
     */
    private ImageView[] photoPreviews = new ImageView[3];
    /**
     * Index into shots of the frame on screen; only showShot changes it.
     */
    private int currentPhoto = 0;
    private View swipeMe;
    private Button spin360DeleteButton;
    private View submitButton;
    private PhotosOverviewFragmentListener listener;
    private RelativeLayout photoViewLayout;
    private ImageView photoViewImage;
    private Button redoPhotoButton;
    private Button closePhotoButton;
    private boolean readOnly;
    private ClaimManager claimManager;
    /**
     * Starts empty so move and showShot do nothing before the first load.
     */
    private List<byte[]> shots = Collections.emptyList();
    private View photoSpinPreviewFrame;
    /**
     * Shared by every fade-out so the overlay goes GONE once it reaches zero alpha;
     * startFullScreenPreview clears it before fading in.
     */
    private final AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            fullSpinPreview.setVisibility(View.GONE);
        }
    };
    /**
     * 1-based number of the photo last opened in the viewer, reused by the redo button.
     */
    private int photoIndex = 0;

    /**
     * readOnly is only the starting state; setButtonReadOnly can change it later, and
     * onSaveInstanceState stores the current value.
     */
    public static PhotosOverviewFragment newInstance(boolean readOnly) {
        PhotosOverviewFragment fragment = new PhotosOverviewFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_READONLY, readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotosOverviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_photos_overview, container, false);

        submitButton = root.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);

        boolean readOnly;
        // Saved state takes precedence over the arguments, so a read-only change made after
        // creation survives re-creation.
        if (savedInstanceState != null) {
            readOnly = savedInstanceState.getBoolean(ARG_READONLY, false);
        } else {
            readOnly = getArguments().getBoolean(ARG_READONLY, false);
        }
        setButtonReadOnly(readOnly);

        photoSpinPreview = (ImageView) root.findViewById(R.id.imageView_photoSpinPreview);
        fullSpinPreview = (ImageView) root.findViewById(R.id.imageView_fullSpinPreview);
        photoPreviews[0] = (ImageView) root.findViewById(R.id.imageView_photoPreview1);
        photoPreviews[1] = (ImageView) root.findViewById(R.id.imageView_photoPreview2);
        photoPreviews[2] = (ImageView) root.findViewById(R.id.imageView_photoPreview3);

        swipeMe = root.findViewById(R.id.imageView_swipeme);

        root.findViewById(R.id.imageView_photoPreview1_frame).setOnClickListener(this);
        root.findViewById(R.id.imageView_photoPreview2_frame).setOnClickListener(this);
        root.findViewById(R.id.imageView_photoPreview3_frame).setOnClickListener(this);

        claimManager = App.get().getClaimManager();
        // Thumbnails are read only when the claim directory is available; a missing one leaves the
        // layout's default image.
        if (claimManager.isClaimDirAvailable()) {
            for (int i = 0; i < photoPreviews.length; ++i) {
                Bitmap thumb = loadThumbnailOrNull(i+1);
                if (thumb != null) {
                    photoPreviews[i].setImageBitmap(thumb);
                }
            }
        }

        // One listener instance serves both the small frame and the overlay, so they share the
        // same swipe state.
        SpinPhotoSwipeTouchListener swipeListener = new SpinPhotoSwipeTouchListener();

        photoSpinPreviewFrame = root.findViewById(R.id.imageView_photoSpinPreview_frame);
        photoSpinPreviewFrame.setOnTouchListener(swipeListener);
        fullSpinPreview.setOnTouchListener(swipeListener);

        // just to be sure that keyboard is hidden
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(root.getWindowToken(), 0);

        photoViewLayout = (RelativeLayout) root.findViewById(R.id.photo_fragment_photo_view_layout);
        photoViewImage = (ImageView) root.findViewById(R.id.photo_fragment_photo_view_image);
        redoPhotoButton = (Button) root.findViewById(R.id.photo_fragment_button_redo);
        closePhotoButton = (Button) root.findViewById(R.id.photo_fragment_button_close);
        spin360DeleteButton = (Button) root.findViewById(R.id.photo_fragment_spin360_delete_button);

        // In read-only mode, redo and delete are hidden and get no click listener; close stays
        // wired so the viewer can still be dismissed.
        if (readOnly) {
            redoPhotoButton.setVisibility(View.INVISIBLE);
            spin360DeleteButton.setVisibility(View.GONE);
        } else {
            redoPhotoButton.setOnClickListener(this);
            spin360DeleteButton.setOnClickListener(this);
        }
        closePhotoButton.setOnClickListener(this);


        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_READONLY, readOnly);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while stopped are not
        // delivered; onResume reloads the spin preview anyway.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The method name makes EventBus deliver this on the main thread; reloading resets the preview
     * to the first shot.
     */
    public void onEventMainThread(Events.NewSpinPhotoAvailableEvent e) {
        updateSpinPhotoPreview();
    }

    public void onEventMainThread(ThrowableFailureEvent e) {
        // re-enable button after failure
        setButtonReadOnly(false);
    }

    /**
     * Also updates the readOnly field, which gates the redo and delete clicks; 65% opacity marks
     * the disabled submit.
     */
    public void setButtonReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        submitButton.setEnabled(!readOnly);
        submitButton.setAlpha(readOnly ? 0.65f : 1.0f);
    }

    /**
     * index is 1-based; returns null when the thumbnail file is not there.
     */
    private Bitmap loadThumbnailOrNull(int index) {
        Bitmap bitmap = null;
        try {
            File photoThumbFile = claimManager.getPhotoThumbFile(index);
            bitmap = BitmapUtils.decodeBitmapFile(photoThumbFile.getAbsolutePath(), null);
        } catch (FileNotFoundException ignored) {
        }

        return bitmap;
    }

    /**
     * Turns a horizontal drag, measured as a fraction of the view width, into whole frame steps
     * and returns the leftover below one step so the caller can carry it forward. Each 0.08 of the
     * width is one frame, and a positive delta steps backwards. Example with 10 shots at frame 1:
     * delta 0.25 gives 3 steps and a leftover of 0.25 - 0.24 = 0.01; the new frame is (10 + 1 - 3)
     * % 10 = 8, and the method returns 0.01.
     */
    public float move(float delta) {
        if (shots == null || shots.size() == 0) {
            return 0;
        }

        final float oneFrameDistance = 0.08f;
        final int sign = (int) Math.signum(delta);
        float absDelta = Math.abs(delta);
        if (absDelta > oneFrameDistance) {
            int change = (int) (absDelta / oneFrameDistance);
            absDelta -= change * oneFrameDistance;
            change = -change * sign;
            // Adding shots.size() before the modulo lets a backward step from frame 0 wrap to the
            // last frame.
            int newShot = (shots.size() + currentPhoto + change) % shots.size();
            showShot(newShot);
            // Only the sub-frame remainder is returned, with its original sign; a delta of one
            // frame or less comes back unchanged.
            delta = absDelta * sign;
        }

        return delta;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PhotosOverviewFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PhotosOverviewFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Called both from view clicks and from the swipe listener's tap handling, which passes
        // the touched view.
        switch (v.getId()) {
            case R.id.imageView_photoSpinPreview_frame:
                listener.onSpinPhotoClicked(this);
                break;
            case R.id.photo_fragment_spin360_delete_button:
                if (!readOnly)
                    listener.onSpinPhotoDeleteButtonClicked(this);
                break;
            case R.id.button_submit:
                // Submit needs photo files 1 to 3 and a spin photo; otherwise an error dialog is
                // shown and the listener is not called.
                if (isEnoughPhotos()) {
                    listener.onSubmit(this);
                } else {
                    MessageDialogFragment.show(getActivity(), R.string.error, R.string.pictures_missing_all);
                }
                break;
            case R.id.photo_fragment_button_redo:
                if (!readOnly) {
                    // The viewer is closed before the camera/gallery chooser opens for the same
                    // photo.
                    photoViewLayout.setVisibility(View.GONE);
                    getPhoto(photoIndex);
                }
                break;
            case R.id.photo_fragment_button_close:
                photoViewLayout.setVisibility(View.GONE);
                break;
            case R.id.imageView_photoPreview1_frame: {
                viewPhotoWithIndex(1);
                break;
            }
            case R.id.imageView_photoPreview2_frame: {
                viewPhotoWithIndex(2);
                break;
            }
            case R.id.imageView_photoPreview3_frame: {
                viewPhotoWithIndex(3);
                break;
            }
        }
    }

    /**
     * Opens the viewer for a 1-based photo. inSampleSize 2 decodes at half the width and height, a
     * quarter of the pixels, to limit memory use. A missing file goes straight to the
     * camera/gallery chooser unless read-only, and running out of memory shows an error dialog.
     */
    private void viewPhotoWithIndex(int index) {
        photoIndex = index;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 2048;
            options.outHeight = 2048;
            options.inSampleSize = 2;

            final Bitmap bitmap = BitmapUtils.decodeBitmapFile(claimManager.getPhotoFile(index).getAbsolutePath(), options);
            photoViewImage.setImageBitmap(bitmap);
            photoViewLayout.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException e) {
            if (!readOnly) {
                getPhoto(photoIndex);
            }
        } catch (OutOfMemoryError e) {
            MessageDialogFragment.show(getActivity(), R.string.error, R.string.error_occured);
        }
    }

    /**
     * The negative button means camera and the positive button means gallery; either one starts an
     * activity whose result returns in onActivityResult.
     */
    private void getPhoto(final int index) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_photo);
        builder.setMessage(R.string.new_photo_text);
        builder.setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getPhotoFromCamera(index);
            }
        });
        builder.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getPhotoFromGallery(index);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void getPhotoFromCamera(final int index) {
        if (claimManager.isClaimDirAvailable()) {
            // With the launchVehicleDocumentCamera flag set, photo 1 uses the two-argument
            // PhotoActivity intent and its own request code. Every other case uses
            // BASE_CAPTURE_REQUEST_CODE plus the 1-based index. The target photo file is handed to
            // PhotoActivity, so onActivityResult copies nothing for camera results.
            if ((getResources().getBoolean(R.bool.launchVehicleDocumentCamera)) && (index == 1)) {
                File photoFile = claimManager.getPhotoFile(1);
                Intent intent = PhotoActivity.newIntent(getActivity(), photoFile);
                startActivityForResult(intent, EasyClaimConstants.CAPTURE_IMAGE_1_ACTIVITY_REQUEST_CODE);
            } else {
                File photoFile = claimManager.getPhotoFile(index);
                Intent intent = PhotoActivity.newIntent(getActivity(), photoFile, false);
                startActivityForResult(intent, EasyClaimConstants.BASE_CAPTURE_REQUEST_CODE + index);
            }
        } else {
            MessageDialogFragment.show(getActivity(), R.string.error, R.string.error_no_storage);
        }
    }

    private void getPhotoFromGallery(final int index) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code is BASE_GALLERY_REQUEST_CODE plus the 1-based index; the picked URI is
        // copied into the claim in onActivityResult.
        startActivityForResult(galleryIntent, EasyClaimConstants.BASE_GALLERY_REQUEST_CODE + index);
    }

    private boolean isEnoughPhotos() {
        return photoExists(1) && photoExists(2) && photoExists(3)
                && claimManager.hasSpinPhoto();
    }

    private boolean photoExists(int index) {
        // Numbers outside 1..3 count as missing without touching the file system.
        return (index <= 3 && index >= 1 && claimManager.getPhotoFile(index).exists());
    }

    @Override
    public void onResume() {
        super.onResume();

        updateSpinPhotoPreview();
    }

    /**
     * Reads the spin frames fresh each time and starts at frame 0; with no frames, the swipe hint
     * is hidden.
     */
    private void updateSpinPhotoPreview() {
        ClaimManager claimManager = App.get().getClaimManager();
        shots = claimManager.getSpinShotsAsList();
        if (!shots.isEmpty()) {
            showShot(0);
            swipeMe.setVisibility(View.VISIBLE);
            if (!readOnly)
                spin360DeleteButton.setVisibility(View.VISIBLE);
        } else {
            swipeMe.setVisibility(View.GONE);
        }
    }

    /**
     * Out-of-range indexes are ignored and leave currentPhoto unchanged; the small preview and the
     * overlay show the same decoded bitmap.
     */
    private void showShot(int index) {
        if (shots != null && index < shots.size()) {
            byte[] data = shots.get(index);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            photoSpinPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoSpinPreview.setImageBitmap(bitmap);
            fullSpinPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fullSpinPreview.setImageBitmap(bitmap);
            currentPhoto = index;
        }
    }

    /**
     * Builds and stores the thumbnail for a 1-based photo. It measures the file, picks a sample
     * size for the target size, decodes the downsampled image, passes it to cropAndScale, and
     * writes the result as a PNG, where the quality argument has no effect. Returns null when the
     * photo file is missing or an I/O step fails.
     */
    private Bitmap createThumbnail(int index, int width, int height) {
        File photoFile = claimManager.getPhotoFile(index);

        Bitmap bitmap = null;
        if (photoFile.exists()) {
            try {
                BitmapFactory.Options options = BitmapUtils.measureBitmapFile(photoFile.getAbsolutePath());
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
                // Bounds-only decoding is switched off so the next decode returns pixels.
                options.inJustDecodeBounds = false;

                bitmap = BitmapUtils.decodeBitmapFile(photoFile.getAbsolutePath(), options);
                bitmap = BitmapUtils.cropAndScale(bitmap, width, height);

                BitmapUtils.writeBitmapToFile(bitmap, claimManager.getPhotoThumbFile(index).getAbsolutePath(), Bitmap.CompressFormat.PNG, 0);
            } catch (IOException e) {
                MyLog.e("Can't create thumbnail", e);
                bitmap = null;
            }

        }
        return bitmap;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Request codes map to a 0-based slot, gallery
        // results are first copied into that photo's file, and any recognised code then rebuilds
        // the slot's thumbnail; unknown codes leave index at -1 and change nothing.
        if (resultCode == Activity.RESULT_OK) {
            int index = -1;
            switch (requestCode) {
                case EasyClaimConstants.CAPTURE_IMAGE_1_ACTIVITY_REQUEST_CODE:
                    index = 0;
                    break;
                case EasyClaimConstants.CAPTURE_IMAGE_2_ACTIVITY_REQUEST_CODE:
                    index = 1;
                    break;
                case EasyClaimConstants.CAPTURE_IMAGE_3_ACTIVITY_REQUEST_CODE:
                    index = 2;
                    break;
                case EasyClaimConstants.GALLERY_IMAGE_1_ACTIVITY_REQUEST_CODE:
                    index = 0;
                    copyPictureFromGalleryByUri(data.getData(), index);
                    break;
                case EasyClaimConstants.GALLERY_IMAGE_2_ACTIVITY_REQUEST_CODE:
                    index = 1;
                    copyPictureFromGalleryByUri(data.getData(), index);
                    break;
                case EasyClaimConstants.GALLERY_IMAGE_3_ACTIVITY_REQUEST_CODE:
                    index = 2;
                    copyPictureFromGalleryByUri(data.getData(), index);
            }

            if (index != -1)
                updateThumbnail(index);
        }
    }

    /**
     * photoIndex is 0-based here and becomes the 1-based photo file number. An empty or unresolved
     * path is raised as FileNotFoundException, which the IOException handler turns into an error
     * dialog; the return value reports whether the copy happened.
     */
    private boolean copyPictureFromGalleryByUri(Uri uri, int photoIndex) {
        boolean copied = false;
        try {
            String path = getRealPathFromURI(uri);
            if (path == null || path.isEmpty()) {
                throw new FileNotFoundException("No file path for " + uri);
            }
            File src = new File(path);
            src.createNewFile();

            File dest = claimManager.getPhotoFile(photoIndex + 1);
            FileUtils.copyFile(src, dest);

            copied = true;
        } catch (IOException e) {
            MessageDialogFragment.show(getActivity(), R.string.error, R.string.error_occured);
        }
        return copied;
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column of the first row,
     * or null when the provider has no such column or row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery gives the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
    }

    /**
     * index is 0-based. The old thumbnail file is deleted first so a stale image cannot be loaded
     * for the new photo.
     */
    private void updateThumbnail(final int index) {
        File photoThumbFile = claimManager.getPhotoThumbFile(index + 1);
        photoThumbFile.delete();

        int width = photoPreviews[index].getWidth();
        int height = photoPreviews[index].getHeight();

        // A preview that has not been laid out reports zero size, so the work is deferred to the
        // next layout pass, where this method runs again with real dimensions.
        if (width == 0 || height == 0) {
            photoPreviews[index].setImageBitmap(null);
            photoPreviews[index].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before retrying so it runs only once; the
                    // removal method was renamed in API 16, hence the version check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        photoPreviews[index].getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        photoPreviews[index].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    updateThumbnail(index);
                }
            });
            return;
        }

        Bitmap b = createThumbnail(index + 1, width, height);
        photoPreviews[index].setImageBitmap(b);
    }

    private void stopFullscreenPreview() {
        // Fades the overlay out over 400 ms; animatorListener then sets it GONE, which lets the
        // swipe handler fade it in again.
        fullSpinPreview.animate().alpha(0).setDuration(400).setListener(animatorListener).start();
    }

    private void startFullScreenPreview() {
        // Cancelling first stops a fade-out in progress, and setting VISIBLE afterwards undoes any
        // GONE its end callback applied. Clearing the listener stops the fade-in's own end from
        // hiding the overlay.
        fullSpinPreview.animate().cancel();
        fullSpinPreview.setVisibility(View.VISIBLE);
        fullSpinPreview.animate().alpha(1).setStartDelay(0).setDuration(300).setListener(null).start();
    }

    public interface PhotosOverviewFragmentListener {
        public void onSpinPhotoClicked(PhotosOverviewFragment fragment);

        public void onSpinPhotoDeleteButtonClicked(PhotosOverviewFragment fragment);

        public void onSubmit(PhotosOverviewFragment fragment);
    }

    /**
     * Touch x positions are divided by the view width, so every delta is a fraction of the width,
     * matching move's per-frame distance.
     */
    private class SpinPhotoSwipeTouchListener implements View.OnTouchListener {
        private float lastX;
        /**
         * Total unsigned movement since ACTION_DOWN, used to tell a tap from a swipe.
         */
        private float sumDelta;
        /**
         * Signed movement not yet turned into a frame step, carried between move events.
         */
        private float remainDelta;
        /**
         * True after release while a delayed fade-out is pending; a new swipe clears it, and the
         * pending fade-out then does nothing.
         */
        private boolean stopping;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    v.setPressed(true);
                    lastX = event.getX() / v.getWidth();
                    sumDelta = 0;
                    remainDelta = 0;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = event.getX() / v.getWidth();
                    final float delta = x - lastX;
                    sumDelta += Math.abs(delta);
                    remainDelta += delta;
                    lastX = x;
                    remainDelta = move(remainDelta);

                    // The overlay fades in once the finger has moved far enough, a spin photo
                    // exists, and the overlay is hidden or about to be hidden.
                    if (sumDelta > EasyClaimConstants.MIN_SWIPE_DELTA
                            && claimManager.hasSpinPhoto()
                            && (fullSpinPreview.getVisibility() == View.GONE || stopping)) {
                        stopping = false;
                        startFullScreenPreview();
                    }

                    break;
                }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // A short movement counts as a tap and goes to onClick with the touched view,
                    // where only the small frame's id has a case. A longer swipe falls through to
                    // the cancel handling.
                    if (sumDelta < EasyClaimConstants.MIN_SWIPE_DELTA) {
                        onClick(v);
                        break;
                    }
                case MotionEvent.ACTION_CANCEL:
                    if (fullSpinPreview.getVisibility() == View.VISIBLE) {
                        stopping = true;
                        stopFullscreenPreviewDelayed();
                    }
                    break;
            }
            // Returning true consumes the gesture, so this listener keeps receiving the move and
            // up events.
            return true;
        }

        private void stopFullscreenPreviewDelayed() {
            // Waits 750 ms and checks stopping only then, so a new swipe within that delay keeps
            // the overlay up.
            fullSpinPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stopping) {
                        stopFullscreenPreview();
                    }
                }
            }, 750);
        }
    }

}
