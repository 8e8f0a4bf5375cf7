/*
 * Drives the claim workflow end to end under Robolectric, with the real App and MainActivity. Each
 * test either starts from the launcher or first writes a stored claim to temp storage, then clicks
 * through the screens. It checks the shown fragment, dialogs, stored claim details and requests
 * recorded by the TestServer. Helpers idle the main looper after each click, so fragment
 * transactions and dialogs are in place before assertions. Every activity passed through track is
 * closed after each test.
 */
package de.britero.easyclaim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.britero.easyclaim.activity.LaunchActivity;
import de.britero.easyclaim.activity.LegalNoticeActivity;
import de.britero.easyclaim.activity.MainActivity;
import de.britero.easyclaim.activity.PhotoActivity;
import de.britero.easyclaim.activity.SpinHelpActivity;
import de.britero.easyclaim.backend.TransactionDecision;
import de.britero.easyclaim.backend.TransactionInfo;
import de.britero.easyclaim.backend.TransactionState;
import de.britero.easyclaim.fragment.BankDataFragment;
import de.britero.easyclaim.fragment.CashPayoutFragment;
import de.britero.easyclaim.fragment.ClaimDetailFragment;
import de.britero.easyclaim.fragment.ClaimNumberFragment;
import de.britero.easyclaim.fragment.ClaimResetFragment;
import de.britero.easyclaim.fragment.EmailMileageFragment;
import de.britero.easyclaim.fragment.EstimationFragment;
import de.britero.easyclaim.fragment.PhotosOverviewFragment;
import de.britero.easyclaim.fragment.RepairFragment;
import de.britero.easyclaim.fragment.SuccessfulPayoutFragment;
import de.britero.easyclaim.fragment.UserPrivacyFragment;
import de.britero.easyclaim.fragment.VinNumberFragment;
import de.britero.easyclaim.fragment.WaitingFragment;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.britero.easyclaim.TestSupport.idle;
import static de.britero.easyclaim.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The claim flow as the driver goes through it: the real App, MainActivity and its screens, with a
 * local server in place of the claims backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimFlowTest {

    /**
     * Read once per test class; the valid claim number is built from it, and the test that wants a
     * rejected one uses YEAR - 2.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * AR, the four-digit current year, a dash and eight digits.
     */
    private static final String CLAIM_NUMBER = "AR" + YEAR + "-12345678";
    private static final String EMAIL = "fahrer@example.de";

    /**
     * Static, so it is obtained before the first test and taken again from TestServer.shared()
     * after each one.
     */
    private static TestServer server;

    /**
     * Filled only by track(); closeActivities closes them in the order they were started.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ActivityController<MainActivity> mainController;
    /**
     * The MainActivity of the latest start() call; click, type and screen all look views up on it.
     */
    private MainActivity main;

    @Before
    public void freshEventBus() {
        // Runs before every test, so event-bus state from earlier tests is reset through
        // TestSupport before the test starts.
        TestSupport.resetEventBus();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.shared();
    }

    @After
    public void closeActivities() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Closing takes each activity through the rest of its lifecycle, so nothing from this
            // test stays resumed.
            controller.close();
        }
        server = TestServer.shared();
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void firstStartShowsPrivacyAndAcceptingOpensClaimNumber() {
        // With no stored claim, the first screen is the privacy statement.
        launch();
        assertScreen(UserPrivacyFragment.class);
        click(R.id.button_accept);
        assertScreen(ClaimNumberFragment.class);
        // Accepting marks the claim as started, not only the screen change.
        assertTrue(claims().getClaimDetails().isStarted());
    }

    @Test
    public void laterStartRestoresTheStoredClaim() {
        // A stored claim with no transaction info and no decision restores to the waiting screen.
        storeClaim(null, null);
        launch();
        assertScreen(WaitingFragment.class);
        assertEquals(CLAIM_NUMBER, claims().getClaimDetails().getClaimNumber());
        assertEquals(Integer.valueOf(42000), claims().getClaimDetails().getMileage());
    }

    @Test
    public void claimNumberGetsDashIsValidatedKeptAndCallsTheBrandsNumber() {
        launch();
        click(R.id.button_accept);
        EditText field = (EditText) main.findViewById(R.id.editText_claimNumber);
        // Clicking the empty field puts in the "AR" prefix.
        field.performClick();
        assertEquals("AR", field.getText().toString());
        for (char c : (YEAR + "12345678").toCharArray()) {
            // Characters are appended one at a time so the watcher runs on each change and inserts
            // the dash after the year.
            field.getText().append(c);
        }
        assertEquals(CLAIM_NUMBER, field.getText().toString());

        // A year two years back is rejected by the validator, and the screen stays.
        field.setText("AR" + (YEAR - 2) + "-12345678");
        click(R.id.button_continue);
        assertDialog(R.string.claim_number_not_valid);
        assertScreen(ClaimNumberFragment.class);

        // Pausing stores the field text under "temp.claim-number", even when the number is
        // invalid.
        mainController.pause().resume();
        assertEquals("AR" + (YEAR - 2) + "-12345678", claims().getTempStorage().getString("temp.claim-number", null));

        click(R.id.button_call);
        // The call button dials the brand's support number.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:030 55501 00001", dial.getDataString());

        // With a valid number, Continue stores it and moves on.
        field.setText(CLAIM_NUMBER);
        click(R.id.button_continue);
        assertScreen(EmailMileageFragment.class);
        assertEquals(CLAIM_NUMBER, claims().getClaimDetails().getClaimNumber());
    }

    @Test
    public void emailAndMileageAreValidatedBeforePhotos() {
        toEmailMileage();
        // The address has no @, so the email check fails first.
        type(R.id.editText_email, "fahrer.example.de");
        type(R.id.editText_mileage, "42000");
        click(R.id.button_continue);
        assertDialog(R.string.email_not_valid);

        type(R.id.editText_email, EMAIL);
        // An empty mileage fails with the general mileage message.
        type(R.id.editText_mileage, "");
        click(R.id.button_continue);
        assertDialog(R.string.mileage_not_valid);

        // 1000000 is one above MILEAGE_MAX (999999), so it gets the separate maximum message.
        type(R.id.editText_mileage, "1000000");
        click(R.id.button_continue);
        assertDialog(R.string.mileage_not_valid_max);
        assertScreen(EmailMileageFragment.class);

        // Only after both fields pass are they stored and the photo screen opens.
        type(R.id.editText_mileage, "42000");
        click(R.id.button_continue);
        assertScreen(PhotosOverviewFragment.class);
        assertEquals(EMAIL, claims().getClaimDetails().getEmail());
        assertEquals(Integer.valueOf(42000), claims().getClaimDetails().getMileage());
    }

    @Test
    public void photosFromCameraAndGalleryGiveThumbnails() throws Exception {
        toPhotos();
        // camera: the tile asks camera or gallery, PhotoActivity shoots and saves
        click(R.id.imageView_photoPreview1_frame);
        // The negative button of the source dialog picks the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // PhotoActivity is built from the intent MainActivity started for a result, so it runs
        // with that request's extras.
        ActivityController<PhotoActivity> camera = track(Robolectric.buildActivity(PhotoActivity.class, cameraIntent).setup());
        camera.get().findViewById(R.id.button_shot).performClick();
        // After a shot the save and redo buttons container is visible.
        assertEquals(View.VISIBLE, camera.get().findViewById(R.id.container_buttons).getVisibility());
        // An 800x600 JPEG goes straight to onPictureTaken, without a real capture.
        camera.get().onPictureTaken(jpeg(800, 600), null);
        camera.get().findViewById(R.id.photo_activity_button_save).performClick();
        assertTrue(camera.get().isFinishing());
        // The result is delivered to MainActivity by hand, using the request's own intent so it
        // matches the request.
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        idle();
        assertThumbnail(1);

        // gallery: the picked image is copied into the claim
        File picked = File.createTempFile("gallery", ".jpg");
        // The picked image is a real file on disk, so the claim can copy it.
        Files.write(picked.toPath(), jpeg(640, 480));
        // Registered under the "media" authority, so the content: uri below resolves through this
        // provider to the temp file's path.
        ShadowContentResolver.registerProviderInternal("media", gallery(picked));
        click(R.id.imageView_photoPreview2_frame);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The uri's authority is "media", which routes the query to the provider registered above.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertTrue(claims().getPhotoFile(2).exists());
        assertThumbnail(2);

        // a gallery entry without a file path gives an error message instead of a crash
        ShadowContentResolver.registerProviderInternal("media", gallery(null));
        click(R.id.imageView_photoPreview3_frame);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertDialog(R.string.error_occured);
        // After the error, no file exists for photo 3.
        assertFalse(claims().getPhotoFile(3).exists());

        // full view of a taken photo, then close
        click(R.id.imageView_photoPreview1_frame);
        // Tapping a tile that already has a photo opens the full view instead of the source
        // dialog.
        assertEquals(View.VISIBLE, main.findViewById(R.id.photo_fragment_photo_view_layout).getVisibility());
        // The bitmap shown must not have been recycled.
        assertFalse(((BitmapDrawable) ((ImageView) main.findViewById(R.id.photo_fragment_photo_view_image)).getDrawable()).getBitmap().isRecycled());
        click(R.id.photo_fragment_button_close);
        assertEquals(View.GONE, main.findViewById(R.id.photo_fragment_photo_view_layout).getVisibility());
    }

    @Test
    public void spinPhotoIsRecordedSwipedAndRetaken() {
        toPhotos();
        // The spin tile reacts to a touch sequence, not to performClick, so tap() sends a down and
        // an up.
        tap(main.findViewById(R.id.imageView_photoSpinPreview_frame));
        Intent spinIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SpinHelpActivity.class.getName(), spinIntent.getComponent().getClassName());

        ActivityController<SpinHelpActivity> spin = track(Robolectric.buildActivity(SpinHelpActivity.class, spinIntent).setup());
        View start = spin.get().findViewById(R.id.button_start);
        start.performClick();
        // Start disables itself while recording.
        assertFalse(start.isEnabled());
        // leaving the screen mid-recording drops it; Start begins a new one on return
        spin.pause().resume();
        assertTrue(start.isEnabled());
        start.performClick();
        // The activity's private camera field is read by reflection to feed frames to its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(spin.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < EasyClaimConstants.SHOTS_AMOUNT; i++) {
            // Sized as a YUV 4:2:0 frame: width*height luma bytes plus half that for chroma;
            // 640x480 gives 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // Only the luma plane is filled, with i*5, so each frame has its own brightness and
            // the frames can be told apart later.
            java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) (i * 5));
            shadowOf(camera).invokePreviewCallback(frame);
        }
        // After SHOTS_AMOUNT frames the activity finishes on its own and vibrates for
        // VIBRATE_DURATION.
        assertTrue(spin.get().isFinishing());
        assertEquals(EasyClaimConstants.VIBRATE_DURATION, shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class)).getMilliseconds());
        // Shots are processed off the main thread, so this polls until every shot is stored and
        // the swipe hint shows.
        waitFor(() -> claims().getSpinShotsAsList().size() == EasyClaimConstants.SHOTS_AMOUNT
                && main.findViewById(R.id.imageView_swipeme).getVisibility() == View.VISIBLE);
        Bitmap first = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView_photoSpinPreview)).getDrawable()).getBitmap();
        // The preview bitmap is the frame width scaled by SCALE_FACTOR_SPINIMAGES and rounded.
        assertEquals(Math.round(size.width * EasyClaimConstants.SCALE_FACTOR_SPINIMAGES), first.getWidth());

        // a swipe steps to another frame
        View frame = main.findViewById(R.id.imageView_photoSpinPreview_frame);
        touch(frame, MotionEvent.ACTION_DOWN, 0);
        // A horizontal drag of half the tile width moves to another shot, which has a different
        // brightness from the first.
        touch(frame, MotionEvent.ACTION_MOVE, frame.getWidth() / 2f);
        touch(frame, MotionEvent.ACTION_UP, frame.getWidth() / 2f);
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView_photoSpinPreview)).getDrawable()).getBitmap();
        assertFalse(first.sameAs(shown));

        // delete asks, then records a new spin
        click(R.id.photo_fragment_spin360_delete_button);
        assertDialogText(main.getString(R.string.dismiss_360));
        // Confirming the delete starts SpinHelpActivity again for a new recording.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SpinHelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitNeedsAllPhotosThenUploadsAndPolls() throws Exception {
        // Result is a JSON string holding a quoted id, which the app turns into the transaction id
        // T-77.
        server.reply("UploadData", 200, "{\"Result\":\"\\\"T-77\\\"\"}");
        // A null Result gives no estimate yet, so the claim keeps waiting.
        server.reply("GetTransactionInfo", 200, "{\"Result\":null}");
        toPhotos();
        click(R.id.button_submit);
        // Submitting without photos shows a dialog and sends no upload request.
        assertDialog(R.string.pictures_missing_all);
        assertNull(server.last("UploadData"));

        withAllPhotos();
        click(R.id.button_submit);
        // A progress dialog covers the upload, which runs off the main thread; hence the waitFor.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> screen() instanceof WaitingFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String upload = server.last("UploadData").body;
        assertTrue(upload.contains(CLAIM_NUMBER) && upload.contains(EMAIL) && upload.contains("42000"));
        // Form parts are named after the photo and spin-shot indices; with three photos and
        // shots(3), Image_03 and SpinImage_2 are the last of each.
        assertTrue(upload.contains("name=\"Image_03\"") && upload.contains("name=\"SpinImage_2\""));
        assertTrue(upload.contains(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals("T-77", claims().getClaimDetails().getTransactionId());
        // After sending, an alarm is scheduled.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm());

        // Advancing the main looper clock by 60 seconds lets the status poll run; it asks for
        // transaction T-77.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> server.last("GetTransactionInfo") != null);
        assertTrue(server.last("GetTransactionInfo").query.contains("id=T-77"));
    }

    @Test
    public void uploadEndingInTheBackgroundOpensWaitingScreenOnReturn() throws Exception {
        server.reply("UploadData", 200, "{\"Result\":\"\\\"T-78\\\"\"}");
        toPhotos();
        withAllPhotos();
        main.findViewById(R.id.button_submit).performClick();
        // The activity is stopped before the upload can finish, so the result arrives while it is
        // in the background.
        mainController.pause().stop();
        // The sticky ClaimSentEvent is kept on the bus, so the restarted activity still finds it.
        waitFor(() -> EventBus.getDefault().getStickyEvent(Events.ClaimSentEvent.class) != null);
        mainController.restart().resume();
        assertScreen(WaitingFragment.class);
        // On return the waiting screen shows and the progress dialog is closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void waitingScreenDemoControlsFakeResults() throws Exception {
        server.reply("GetTransactionInfo", 200, "{\"Result\":null}");
        storeClaim(null, null);
        launch();
        View demo = main.findViewById(R.id.waiting_fragment_demo_buttons_layout);
        // The demo buttons start hidden; a click on the logo reveals them after a delay within 500
        // ms.
        assertEquals(View.GONE, demo.getVisibility());
        click(R.id.waiting_fragment_logo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, demo.getVisibility());

        // The request count before the click, so the status check is seen as at least one new
        // request.
        int requests = server.received.size();
        click(R.id.waiting_fragment_btn_demo_statusscheck);
        waitFor(() -> server.received.size() > requests);

        click(R.id.waiting_fragment_btn_demo_totaldmg);
        // "Total damage" only reports that the calculation is still running.
        assertDialog(R.string.calculation_in_progress);

        click(R.id.waiting_fragment_btn_demo_ok);
        assertScreen(EstimationFragment.class);
        // The amount is shown in German number format with " €" appended.
        assertEquals("1.931,48 €", ((TextView) main.findViewById(R.id.textView_amount)).getText().toString());
        byte[] report = Files.readAllBytes(claims().getReportFile().toPath());
        // ISO-8859-1 maps each byte to one character, so the first four bytes compare as the PDF
        // header.
        assertEquals("%PDF", new String(report, 0, 4, "ISO-8859-1"));
    }

    @Test
    public void backendResultOpensEstimation() {
        // The Result is itself escaped JSON holding the damage sum, an empty report and the state
        // value.
        server.reply("GetTransactionInfo", 200, "{\"Result\":\"{\\\"DamageSum\\\":\\\"2.500,00\\\",\\\"ReportContent\\\":\\\"\\\",\\\"State\\\":3}\"}");
        storeClaim(null, null);
        launch();
        // The stored claim is polled on launch, and the reply moves the app to the estimation
        // screen without a click.
        waitFor(() -> screen() instanceof EstimationFragment);
        assertEquals("2.500,00 €", ((TextView) main.findViewById(R.id.textView_amount)).getText().toString());
    }

    @Test
    public void cashPayoutIsConfirmedAsFictiveDecision() {
        server.reply("TransactionDecision", 200, "{\"Succeeded\":true}");
        storeClaim(new TransactionInfo("1.931,48", pdf(), TransactionState.FINISHED), null);
        launch();
        assertScreen(EstimationFragment.class);
        // The take-cash button leads to the payout screen first; the decision is only sent on
        // confirm.
        click(R.id.button_takeCache);
        assertScreen(CashPayoutFragment.class);
        assertEquals("1.931,48 €", ((TextView) main.findViewById(R.id.textView_amount)).getText().toString());
        click(R.id.button_confirm);
        waitFor(() -> screen() instanceof SuccessfulPayoutFragment);
        // A cash payout is sent as DecisionState=1 and stored as the FICTIVE decision.
        assertTrue(server.last("TransactionDecision").body.contains("DecisionState=1"));
        assertEquals(TransactionDecision.FICTIVE, claims().getClaimDetails().getUserDecision());
        // The review button goes through SuccessfulPayoutFragment's listener to the claim details.
        click(R.id.button_review);
        assertScreen(ClaimDetailFragment.class);
    }

    @Test
    public void repairCallsSupportAfterDirectCallDecision() {
        server.reply("TransactionDecision", 200, "{\"Succeeded\":true}");
        storeClaim(new TransactionInfo("1.931,48", pdf(), TransactionState.FINISHED), null);
        launch();
        click(R.id.button_assignRepair);
        assertScreen(RepairFragment.class);
        // The callback button is hidden on the repair screen.
        assertEquals(View.GONE, main.findViewById(R.id.button_callback).getVisibility());
        click(R.id.button_call);
        // The dial intent is started only after the decision request, which runs off the main
        // thread, so this waits for it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
        // A direct call is sent as DecisionState=4.
        assertTrue(server.last("TransactionDecision").body.contains("DecisionState=4"));
    }

    @Test
    public void examinationResultOpensViewerOrOffersOne() throws Exception {
        storeClaim(new TransactionInfo("1.931,48", pdf(), TransactionState.FINISHED), null);
        launch();
        click(R.id.button_examination);
        // With no app that views PDFs, a dialog offers to get one.
        assertDialogText(main.getString(R.string.no_pdf_viewer_message));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Positive opens the store page of a PDF viewer.
        assertEquals("market://details?id=com.adobe.reader", shadowOf(main).getNextStartedActivity().getDataString());

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(claims().getReportFile()), "application/pdf");
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "View";
        // Registers an activity for the report's PDF view intent, so a viewer now exists.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, viewer);
        click(R.id.button_examination);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent, whose data points at the report file.
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(report.getData().getPath().endsWith(EasyClaimConstants.REPORT_FILENAME));
    }

    @Test
    public void claimDetailsShowDataReviewPicturesAndResetToNewClaim() {
        // A stored decision makes the restored claim open on its details.
        storeClaim(new TransactionInfo("1.931,48", pdf(), TransactionState.FINISHED), TransactionDecision.CALLBACK_SERVICE);
        launch();
        assertScreen(ClaimDetailFragment.class);
        assertEquals(CLAIM_NUMBER, ((TextView) main.findViewById(R.id.textView_claimNumber)).getText().toString());
        // Mileage shows with " km" appended and no thousands separator.
        assertEquals("42000 km", ((TextView) main.findViewById(R.id.textView_mileage)).getText().toString());
        assertEquals("1.931,48 €", ((TextView) main.findViewById(R.id.textView_amount)).getText().toString());

        click(R.id.button_call);
        assertEquals("tel:030 55501 00001", shadowOf(main).getNextStartedActivity().getDataString());

        click(R.id.button_reviewPictures);
        assertScreen(PhotosOverviewFragment.class);
        // When reviewed from the details, the photo screen hides its redo button.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.photo_fragment_button_redo).getVisibility());
        // what the back key does; Robolectric's activity shadow would only finish
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        assertScreen(ClaimDetailFragment.class);

        click(R.id.button_resetClaim);
        assertDialogText(main.getString(R.string.reset_data_confirmation));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reset runs off the main thread; afterwards the stored claim data is gone.
        waitFor(() -> screen() instanceof ClaimResetFragment);
        assertNull(claims().getTempStorage().getString(EasyClaimConstants.PREF_CLAIM_DATA, null));
        click(R.id.button_newClaim);
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A new claim starts LaunchActivity again and finishes this activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void infoMenuOpensLegalNotice() {
        launch();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_info));
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(LegalNoticeActivity.class.getName(), info.getComponent().getClassName());
        LegalNoticeActivity notice = track(Robolectric.buildActivity(LegalNoticeActivity.class, info).setup()).get();
        // The home button finishes the legal notice.
        shadowOf(notice).clickMenuItem(android.R.id.home);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void deepLinkPrefillsClaimNumberAndEmail() {
        // The uri's host carries the claim number and its path the email; each is prefilled on its
        // own screen.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("easyclaim-allsecur://" + CLAIM_NUMBER + "/" + EMAIL)));
        click(R.id.button_accept);
        assertEquals(CLAIM_NUMBER, ((EditText) main.findViewById(R.id.editText_claimNumber)).getText().toString());
        click(R.id.button_continue);
        assertEquals(EMAIL, ((EditText) main.findViewById(R.id.editText_email)).getText().toString());
        // the link is handled once; coming back to the app keeps the user where they were
        mainController.pause().resume();
        assertScreen(EmailMileageFragment.class);
    }

    @Test
    public void vinScreenStoresVinAndContinuesToPhotos() {
        launch();
        // The VIN screen is not on the path the other tests click through, so it is opened
        // directly.
        main.openVinNumberFragment();
        idle();
        assertScreen(VinNumberFragment.class);
        type(R.id.editText_vin, "WVWZZZ1JZXW000001");
        click(R.id.button_continue);
        assertScreen(PhotosOverviewFragment.class);
        assertEquals("WVWZZZ1JZXW000001", claims().getClaimDetails().getVin());
        // Continue replaces the screen, which pauses it, so the typed VIN is also in temp storage.
        assertEquals("WVWZZZ1JZXW000001", claims().getTempStorage().getString("temp.vin-number", null));
    }

    @Test
    public void bankDataNeedsHolderAndValidIban() {
        storeClaim(new TransactionInfo("1.931,48", pdf(), TransactionState.FINISHED), null);
        launch();
        main.getFragmentManager().beginTransaction().replace(R.id.container_content, new BankDataFragment()).commit();
        idle();
        // An account number is filled in alone, with no holder.
        type(R.id.fragment_bankData_accountNumber_edit, "1234567");
        click(R.id.fragment_bankData_confirmCashPayout_button);
        assertDialog(R.string.bank_data_incomplete);
        // While an account number is present, the IBAN field is disabled.
        assertFalse(main.findViewById(R.id.fragment_bankData_iban_edit).isEnabled());

        type(R.id.fragment_bankData_accountNumber_edit, "");
        type(R.id.fragment_bankData_accountHolder_edit, "Erika Mustermann");
        // This IBAN fails the mod-97 check.
        type(R.id.fragment_bankData_iban_edit, "DE89 3704 0044 0532 0130 01");
        click(R.id.fragment_bankData_confirmCashPayout_button);
        assertDialog(R.string.iban_invalid);

        // Only the last digit differs, which changes the mod-97 remainder enough to pass.
        type(R.id.fragment_bankData_iban_edit, "DE89 3704 0044 0532 0130 00");
        click(R.id.fragment_bankData_confirmCashPayout_button);
        // After the bank data passes, the payout screen shows and the IBAN is stored as typed,
        // spaces included.
        assertScreen(CashPayoutFragment.class);
        assertEquals("DE89 3704 0044 0532 0130 00", claims().getClaimDetails().getIban());
    }

    // ---------------------------------------------------------------- helpers

    private static ClaimManager claims() {
        // All tests share the App's single claim manager, so state written here is what the
        // screens read.
        return App.get().getClaimManager();
    }

    /** Stores a sent claim as an earlier run of the app left it, for MainActivity to restore. */
    private static void storeClaim(TransactionInfo info, TransactionDecision decision) {
        ClaimDetails details = new ClaimDetails();
        details.setClaimNumber(CLAIM_NUMBER);
        details.setEmail(EMAIL);
        details.setMileage(42000);
        details.setStarted(true);
        details.setTransactionId("T-1");
        // The send date is now and the transaction id is T-1; a null info or decision is stored as
        // given.
        details.setSendDate(new Date());
        details.setTransactionInfo(info);
        details.setUserDecision(decision);
        try {
            // commit() writes synchronously, so the claim is in storage before launch() reads it.
            claims().getTempStorage().edit().putString(EasyClaimConstants.PREF_CLAIM_DATA, details.toJson().toString()).commit();
        } catch (org.json.JSONException e) {
            // A serialization failure fails the test instead of going unnoticed.
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        // Collected here so closeActivities can close it after the test.
        controllers.add(controller);
        return controller;
    }

    private void start(Intent intent) {
        // visible() attaches the window, so views get laid out and sized; assertThumbnail compares
        // against those sizes.
        mainController = track(Robolectric.buildActivity(MainActivity.class, intent)).setup().visible();
        main = mainController.get();
        // Runs queued fragment transactions so the first screen is in place.
        idle();
    }

    /** Starts the app from its launcher, which opens MainActivity. */
    private void launch() {
        Activity launcher = track(Robolectric.buildActivity(LaunchActivity.class).setup()).get();
        // MainActivity is built from the intent the launcher started, as on a real launch.
        start(shadowOf(launcher).getNextStartedActivity());
    }

    private void toEmailMileage() {
        launch();
        click(R.id.button_accept);
        // A valid claim number moves on to the email and mileage screen.
        type(R.id.editText_claimNumber, CLAIM_NUMBER);
        click(R.id.button_continue);
    }

    private void toPhotos() {
        toEmailMileage();
        type(R.id.editText_email, EMAIL);
        type(R.id.editText_mileage, "42000");
        click(R.id.button_continue);
        assertScreen(PhotosOverviewFragment.class);
    }

    private void withAllPhotos() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Photos 1 to 3 are written straight to their files rather than taken through the UI.
            Files.write(claims().getPhotoFile(i).toPath(), jpeg(400, 300));
        }
        claims().setSpinShots(shots(3));
        // Spin shots are processed off the main thread, so this waits until the claim reports a
        // spin photo.
        waitFor(claims()::hasSpinPhoto);
    }

    private Fragment screen() {
        // The current screen is the fragment in the content container.
        return main.getFragmentManager().findFragmentById(R.id.container_content);
    }

    private void assertScreen(Class<? extends Fragment> expected) {
        // Idles first so a pending fragment transaction has replaced the screen.
        idle();
        assertEquals(expected, screen().getClass());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling after each click lets posted work, dialogs and transactions run before the next
        // step.
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void tap(View view) {
        // Down and up at x = 1 with no movement in between count as a tap, not a drag.
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; y is 1 and there are no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 1, 0));
        idle();
    }

    private void assertDialog(int message) {
        assertDialogText(main.getString(message));
    }

    private void assertDialogText(String message) {
        idle();
        // Only the most recent alert dialog is checked; earlier ones are not looked at.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private void assertThumbnail(int index) {
        assertTrue(claims().getPhotoThumbFile(index).exists());
        // Any index other than 1 maps to the second preview; the tests use only 1 and 2.
        int id = index == 1 ? R.id.imageView_photoPreview1 : R.id.imageView_photoPreview2;
        ImageView preview = (ImageView) main.findViewById(id);
        Bitmap thumb = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The thumbnail must match the laid-out size of its view, which needs the window made
        // visible in start().
        assertEquals(preview.getWidth(), thumb.getWidth());
        assertEquals(preview.getHeight(), thumb.getHeight());
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single opaque color at JPEG quality 90 gives a small but real, decodable image.
        bitmap.eraseColor(0xff3366aa);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static android.util.SparseArray<byte[]> shots(int count) {
        android.util.SparseArray<byte[]> shots = new android.util.SparseArray<>();
        for (int i = 0; i < count; i++) {
            // Keys run from 0 to count - 1; with count 3 the highest spin index is 2.
            shots.put(i, jpeg(40, 30));
        }
        return shots;
    }

    private static byte[] pdf() {
        // The bytes begin with "%PDF", the header the tests check for.
        return "%PDF-1.4 report".getBytes();
    }

    /** The gallery's media provider: every image resolves to the given file, or to no path. */
    private static ContentProvider gallery(File image) {
        // Every query returns one row with only the DATA column, whatever the uri; insert, update
        // and delete change nothing.
        return new ContentProvider() {
            @Override public boolean onCreate() {
                return true;
            }

            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{image == null ? null : image.getAbsolutePath()});
                return cursor;
            }

            @Override public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
    }
}
