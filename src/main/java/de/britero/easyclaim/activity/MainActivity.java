/*
 * Runs a claim workflow in one activity by swapping fragments into a single container: privacy
 * consent, claim number, email and mileage, photos, then waiting, estimation, payout or repair
 * choices, and claim details. Each fragment reports back through a listener method here, which
 * stores input in the claim manager or its temp preferences and opens the next screen. Backend
 * results arrive as EventBus events while the activity is started. A Handler reposts a
 * status-check runnable at fixed intervals until a transaction state is known. Progress dialogs
 * opened before sending a claim or a decision are dismissed by the matching reply or failure event
 * handler.
 */
package de.britero.easyclaim.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.britero.easyclaim.App;
import de.britero.easyclaim.ClaimDetails;
import de.britero.easyclaim.ClaimManager;
import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.Events;
import de.britero.easyclaim.R;
import de.britero.easyclaim.alarm.AlarmUtil;
import de.britero.easyclaim.backend.TransactionDecision;
import de.britero.easyclaim.backend.TransactionInfo;
import de.britero.easyclaim.branding.BrandingManager;
import de.britero.easyclaim.fragment.BankDataFragment;
import de.britero.easyclaim.fragment.CashPayoutFragment;
import de.britero.easyclaim.fragment.ChoiceDialogFragment;
import de.britero.easyclaim.fragment.ClaimDetailFragment;
import de.britero.easyclaim.fragment.ClaimNumberFragment;
import de.britero.easyclaim.fragment.ClaimResetFragment;
import de.britero.easyclaim.fragment.EmailMileageFragment;
import de.britero.easyclaim.fragment.EstimationFragment;
import de.britero.easyclaim.fragment.MessageDialogFragment;
import de.britero.easyclaim.fragment.PhotosOverviewFragment;
import de.britero.easyclaim.fragment.RepairFragment;
import de.britero.easyclaim.fragment.SuccessfulPayoutFragment;
import de.britero.easyclaim.fragment.UserPrivacyFragment;
import de.britero.easyclaim.fragment.VinNumberFragment;
import de.britero.easyclaim.fragment.WaitingFragment;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.ThrowableFailureEvent;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public class MainActivity extends Activity implements ClaimNumberFragment.ClaimNumberFragmentListener, EmailMileageFragment.EmailMileageFragmentListener, PhotosOverviewFragment.PhotosOverviewFragmentListener, WaitingFragment.WaitingFragmentListener, ClaimDetailFragment.ClaimDetailFragmentListener, EstimationFragment.EstimationFragmentListener, BankDataFragment.BankDataFragmentListener, CashPayoutFragment.CashPayoutFragmentListener, SuccessfulPayoutFragment.SuccessfulPayoutFragmentListener, ClaimResetFragment.ClaimResetFragmentListener, RepairFragment.RepairFragmentListener, ChoiceDialogFragment.ChoiceDialogListener, UserPrivacyFragment.UserPrivacyFragmentListener {

    /**
     * Static, so the Play Services check runs once per process rather than once per activity
     * creation or rotation.
     */
    private static boolean GCM_PLAY_SERVICES_CHECKED_ONCE = false;
    /**
     * Main-thread Handler used to post and cancel checkStatusRunnable; it is created in onCreate.
     */
    Handler handler;
    /**
     * Holds the dialog from the last showProgressBar call; hideProgressBar dismisses it and sets
     * it back to null, so a second hide does nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Counts failed status checks since the last resume. Only its zero value is tested, which
     * limits the failure dialog to the first failure.
     */
    private int statusCheckErrorsAmount;
    /**
     * Asks the backend for the transaction status. The TransactionInfoEvent and
     * TransactionInfoFailCheck handlers decide whether this runnable is posted again.
     */
    private final Runnable checkStatusRunnable = new Runnable() {
        @Override
        public void run() {
            App.get().getClaimManager().checkTransactionStatusWithBackendAsync();
        }
    };
    private ActionBar actionBar;

    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this activity is in the
     * foreground.
     */
    private static MainActivity instance = null;

    /**
     * Lets outside code re-run the onResume logic (deep link handling and an immediate status
     * check) on the foreground instance; returns false when no instance is resumed.
     */
    public static boolean refreshIfInForeground() {
        if (instance != null) {
            instance.onResume();
            return true;
        }

        return false;
    }

    /**
     * True once the user has been told a result is pending, either by submitting the upload or by
     * the waiting toast. It suppresses a repeated toast and the status failure dialog, and is
     * reset on each resume.
     */
    private boolean estimationInProgressShown;
    private ClaimManager claimManager;

    /**
     * Loads saved claim data when no claim number is held in memory, then picks the first screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_start);

        handler = new Handler();
        claimManager = App.get().getClaimManager();

        if (claimManager.getClaimDetails().getClaimNumber() == null) {
            // restore any relevant data
            claimManager.restore();
        }

        // Only a fresh launch opens a screen: a started claim is resumed, otherwise the privacy
        // screen is shown. After a recreation the fragment manager restores the fragment that was
        // shown, so opening one here would replace it.
        if (savedInstanceState == null) {
            if (claimManager.getClaimDetails().isStarted()) {
                this.restoreAppState();
            } else {
                openUserPrivacy();
            }
        }

        if (!GCM_PLAY_SERVICES_CHECKED_ONCE) {
            App.get().getGcmHelper().checkPlayServices(this);
            GCM_PLAY_SERVICES_CHECKED_ONCE = true;
        }

        // The home button is routed to onBackPressed in onOptionsItemSelected, so the up arrow
        // acts as Back.
        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_action);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!claimManager.isStatusShouldBeChecked()) {
            String uri = getIntent().getDataString();
            if (uri != null && !uri.equals("") && uri.startsWith("easyclaim-allsecur://")) {

                uri = uri.replace("easyclaim-allsecur://", "");
                String[] split = uri.split("/");

                if (split.length == 2 && split[0] != null && split[1] != null && !split[0].equals("") && !split[1].equals("")) {
                    claimManager.getTempStorage().edit().putString(EasyClaimConstants.TEMP_PREF_CLAIM_NUMBER, split[0]).commit();
                    claimManager.getTempStorage().edit().putString(EasyClaimConstants.TEMP_PREF_EMAIL, split[1]).commit();
                    // Handled once: a later resume keeps what the user has entered since.
                    getIntent().setData(null);

                    // A started claim goes straight to the claim-number screen, which reads the
                    // stored draft. Otherwise privacy consent comes first and then leads to
                    // registerNewClaim.
                    if (claimManager.getClaimDetails().isStarted()) {
                        openClaimNumberFragment();
                    } else {
                        openUserPrivacy();
                    }
                }
            }
        }

        // Polls right away; the result handlers decide when to poll again.
        if (claimManager.isStatusShouldBeChecked()) {
            scheduleEstimationCheck(0);
        }


        // Reset on each resume so the failure dialog and the waiting toast can each appear once
        // more after the user returns.
        statusCheckErrorsAmount = 0;
        estimationInProgressShown = false;
        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Event handlers below run only between onStart and onStop; events posted outside that
        // window are not delivered here, except the sticky ClaimSentEvent, which comes on start.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Stops pending status polls while the activity is not in the foreground; onResume restarts
     * them if the claim manager still wants a status check.
     */
    @Override
    protected void onPause() {
        unscheduleEstimationCheck();
        super.onPause();
        instance = null;
    }

    /**
     * Picks the screen for a claim that was already started, in priority order. A fictive (cash)
     * decision shows payout success, and a callback request shows claim details. A known
     * transaction state shows the waiting screen and then acts on that state. A transaction id
     * without a state shows waiting, and anything else starts claim registration.
     */
    private void restoreAppState() {
        MyLog.d("Restoring app state...");

        ClaimDetails claimDetails = claimManager.getClaimDetails();

        if (claimDetails.getUserDecision() != null && claimDetails.getUserDecision() == TransactionDecision.FICTIVE) {
            MyLog.d("fictive");
            openSuccessfulPayout();
        } else if (claimDetails.getUserDecision() != null && claimDetails.getUserDecision() == TransactionDecision.CALLBACK_SERVICE) {
            MyLog.d("callback");
            openClaimDetails(false);
        } else if (claimDetails.getTransactionInfo() != null && claimDetails.getTransactionInfo().getState() != null) {
            MyLog.d("state available");
            openWaitingScreen();
            // The waiting screen is opened first, so a state that only shows a dialog leaves the
            // waiting screen underneath it.
            onStateAvailable(claimDetails.getTransactionInfo());
        } else if (!TextUtils.isEmpty(claimDetails.getTransactionId())) {
            MyLog.d("wait");
            openWaitingScreen();
        } else {
            MyLog.d("new claim");
            registerNewClaim();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home behaves like Back and the info item opens the legal notice; returning true marks the
     * item as handled, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_info:
                Intent i = new Intent(this, LegalNoticeActivity.class);
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Removes every pending post of checkStatusRunnable from the handler queue.
     */
    private void unscheduleEstimationCheck() {
        handler.removeCallbacks(checkStatusRunnable);
    }

    /**
     * Shows the claim-number screen prefilled from temp storage, or empty when nothing was saved,
     * then reports the start to the claim manager. No back stack entry is added, so Back from this
     * screen leaves the activity.
     */
    private void registerNewClaim() {
        String claimNumber = claimManager.getTempStorage().getString(EasyClaimConstants.TEMP_PREF_CLAIM_NUMBER, null);
        getFragmentManager().beginTransaction().replace(R.id.container_content, ClaimNumberFragment.newInstance(claimNumber)).commit();

        claimManager.started();
    }


    /**
     * Replaced without a back stack entry; accepting leads to registerNewClaim through
     * onAcceptPrivacy.
     */
    private void openUserPrivacy() {
        getFragmentManager().beginTransaction().replace(R.id.container_content, UserPrivacyFragment.newInstance()).commit();
    }

    @Override
    public void onAcceptPrivacy(UserPrivacyFragment fragment) {
        registerNewClaim();
    }

    ///////////// Claim number Fragment /////////////
    @Override
    public void onSave(ClaimNumberFragment fragment, String userText) {
        // Keeps the draft in temp preferences so the claim-number screen can be prefilled when it
        // is reopened; commit writes synchronously.
        claimManager.getTempStorage().edit().putString(EasyClaimConstants.TEMP_PREF_CLAIM_NUMBER, userText).commit();
    }

    @Override
    public void onContinue(ClaimNumberFragment fragment, String value) {
        // Sets the value on the claim itself, separate from the temp draft, before moving on to
        // the email and mileage step.
        claimManager.setClaimNumber(value);
        openEmailMileageFragment();
    }

    ///////////// Claim number Fragment end /////////////

    public void openClaimNumberFragment() {
        // Same screen as the first step of registerNewClaim, but without reporting a start; the
        // deep link path uses it for a claim that has already started.
        String claimNumber = claimManager.getTempStorage().getString(EasyClaimConstants.TEMP_PREF_CLAIM_NUMBER, null);
        getFragmentManager().beginTransaction().replace(R.id.container_content, ClaimNumberFragment.newInstance(claimNumber)).commit();
    }

    /**
     * Prefills from the saved VIN draft and adds a back stack entry, so Back returns to the
     * previous screen.
     */
    public void openVinNumberFragment() {
        String vinNumber = claimManager.getTempStorage().getString(EasyClaimConstants.TEMP_PREF_VIN_NUMBER, null);
        getFragmentManager().beginTransaction().replace(R.id.container_content, VinNumberFragment.newInstance(vinNumber)).addToBackStack(null).commit();
    }

    ///////////// Mileage and email///////////
    private void openEmailMileageFragment() {
        // Both values come from temp storage, so drafts saved earlier or set by a deep link appear
        // prefilled. The back stack entry lets Back return to the claim-number screen.
        String email = claimManager.getTempStorage().getString(EasyClaimConstants.TEMP_PREF_EMAIL, null);
        String mileage = claimManager.getTempStorage().getString(EasyClaimConstants.TEMP_PREF_MILEAGE, null);
        getFragmentManager().beginTransaction().replace(R.id.container_content, EmailMileageFragment.newInstance(email, mileage)).addToBackStack(null).commit();
    }


    @Override
    public void onSave(EmailMileageFragment fragment, String email, String mileage) {
        // One editor chains both drafts into a single commit.
        claimManager.getTempStorage().edit().putString(EasyClaimConstants.TEMP_PREF_EMAIL, email).putString(EasyClaimConstants.TEMP_PREF_MILEAGE, mileage).commit();
    }

    @Override
    public void onContinue(EmailMileageFragment fragment, String email, Integer mileage) {
        // Mileage arrives here already parsed to an Integer, while the draft in onSave keeps the
        // raw text.
        claimManager.setEmail(email);
        claimManager.setMileage(mileage);
        openPhotoFragment(false);
    }

    ///////////// Mileage and email end///////////

    private void openPhotoFragment(boolean openedFromDetails) {
        // The flag is passed on to the fragment: false from the forward workflow and
        // onContinueWorkflow, true from onReviewPictures.
        getFragmentManager().beginTransaction().replace(R.id.container_content, PhotosOverviewFragment.newInstance(openedFromDetails)).addToBackStack(null).commit();
    }


    ///////////// Photo fragment ///////////
    @Override
    public void onSpinPhotoClicked(PhotosOverviewFragment photosOverviewFragment) {
        // A tap starts a capture only when no spin photo exists yet; replacing an existing one
        // goes through the delete button and its confirmation dialog.
        if (!claimManager.hasSpinPhoto()) {
            takeNewSpinPhoto();
        }
    }

    @Override
    public void onSpinPhotoDeleteButtonClicked(PhotosOverviewFragment photosOverviewFragment) {
        if (claimManager.hasSpinPhoto()) {
            // The confirmation comes back in onOkPressed under CHOICE_TAG_NEW_SPIN_PHOTO, which
            // then starts a new capture.
            ChoiceDialogFragment.show(this, null, R.string.dismiss_360, EasyClaimConstants.CHOICE_TAG_NEW_SPIN_PHOTO);
        }
    }

    private void takeNewSpinPhoto() {
        startActivity(new Intent(this, SpinHelpActivity.class));
    }

    @Override
    public void onSubmit(PhotosOverviewFragment photosOverviewFragment) {
        // Locks the button and shows a dialog before sending; the ClaimSentEvent or
        // ThrowableFailureEvent handler dismisses the dialog.
        photosOverviewFragment.setButtonReadOnly(true);

        showProgressBar(getString(R.string.upload_uploading_message));

        // Set before sending, so a pending-status reply after the upload does not also show the
        // waiting toast.
        estimationInProgressShown = true;
        claimManager.sendClaim();
    }

    private void showProgressBar(String message) {
        progressDialog = ProgressDialog.show(this, "", message);
    }


    /**
     * VIN is the only enum value, and it moves on to the photo screen in forward mode.
     */
    public void onContinueWorkflow(WorkFlowSteps step) {
        switch (step) {
            case VIN:
                openPhotoFragment(false);
                break;
        }
    }

    /**
     * popBackStack is asynchronous, so the entry count stays the same during the loop and one pop
     * is queued per entry. The result is that the next replace becomes the base screen.
     */
    private void clearBackStack() {
        FragmentManager fm = getFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }
    ///////////// Photo Fragment end ///////////

    //////////// Back end and backend callback ////////////
    private void openEstimation(TransactionInfo transactionInfo) {
        // Hands the damage sum to the estimation screen. The only caller, onStateAvailable, clears
        // the back stack first, so this screen becomes the base.
        getFragmentManager().beginTransaction().replace(R.id.container_content, EstimationFragment.newInstance(transactionInfo.getDamageSumEuro())).commit();
    }

    ///////////// Bank data Fragment////////////
    private void openBankDataFragment() {
        getFragmentManager().beginTransaction().replace(R.id.container_content, new BankDataFragment()).addToBackStack(null).commit();
    }


    @Override
    public void onContinue(BankDataFragment fragment) {
        // Reads the damage sum from the stored transaction info, so that info must already be set,
        // as it is once the estimation is shown.
        openCashPayoutFragment(claimManager.getClaimDetails().getTransactionInfo().getDamageSumEuro());
    }
    ///////////// Bank data Fragment end////////////

    ///////////// Cash payout Fragment////////////
    private void openCashPayoutFragment(String damageSumEuro) {
        getFragmentManager().beginTransaction().replace(R.id.container_content, CashPayoutFragment.newInstance(damageSumEuro)).addToBackStack(null).commit();
    }


    @Override
    public void onCashPayoutConfirmed(CashPayoutFragment fragment) {
        // A cash payout is sent as a FICTIVE decision; DecisionReplyEvent then opens the payout
        // success screen.
        sendDecision(TransactionDecision.FICTIVE);
    }

    /**
     * Shows the upload dialog and sends the decision; the DecisionReplyEvent handler hides the
     * dialog and records the decision on success.
     */
    private void sendDecision(TransactionDecision transactionDecision) {
        showProgressBar(getString(R.string.upload_uploading_message));
        claimManager.sendDecision(transactionDecision);
    }

    private void freeSupportCall() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The dial number depends on the claim number and comes from the branding phone number
        // manager; ACTION_DIAL opens the dialer without placing the call.
        String phoneNumber = BrandingManager.getInstance(this).getPhoneNumberManager().getPhoneNumber(claimManager.getClaimDetails().getClaimNumber());
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    ///////////// Cash payout Fragment end////////////

    ///////////// Successful payout Fragment////////////
    @Override
    public void onReviewClaim(SuccessfulPayoutFragment fragment) {
        openClaimDetails(true);
    }
    ///////////// Successful payout Fragment end////////////

    ///////////// Claim reset Fragment ////////////
    @Override
    public void onRegisterNewClaim(ClaimResetFragment fragment) {
        // Starts the launch flow anew and finishes this activity rather than reusing its
        // fragments.
        Intent i = new Intent(this, LaunchActivity.class);
        startActivity(i);
        finish();
    }
    ///////////// Claim reset Fragment end ////////////

    ///////////// RepairFragment ////////////
    @Override
    public void onFreeSupportCall(RepairFragment repairFragment) {
        sendDecision(TransactionDecision.DIRECT_CALL);
    }

    @Override
    public void onCallbackService(RepairFragment repairFragment) {
        sendDecision(TransactionDecision.CALLBACK_SERVICE);
    }
    ///////////// RepairFragment end ////////////

    ///////////// ChoiceDialogFragment ////////////
    @Override
    public void onOkPressed(ChoiceDialogFragment fragment) {

        // The tag string tells which dialog was confirmed; a tag not listed here does nothing.
        switch (fragment.getTag()) {
            case EasyClaimConstants.CHOICE_TAG_PDF_APP:
                openGooglePlay(EasyClaimConstants.ADOBE_READER_PACKAGE);
                break;
            case EasyClaimConstants.CHOICE_TAG_RESET_CLAIM:
                // Only asks for the reset here; the ClaimResetEvent handler opens the reset
                // screen.
                claimManager.startNewClaim();
                break;
            case EasyClaimConstants.CHOICE_TAG_NEW_SPIN_PHOTO:
                takeNewSpinPhoto();
                break;
        }

    }
    ///////////// ChoiceDialogFragment end ////////////

    ///////////// WaitingFragment callbacks ////////////
    @Override
    public void onReviewClaim(WaitingFragment fragment) {
        openClaimDetails(true);
    }
    ///////////// WaitingFragment end ////////////

    ///////////// Claim details Fragment callbacks ////////////
    private void openClaimDetails(boolean pushFragmentToBackStack) {

        // Builds the details from the current ClaimDetails. With pushFragmentToBackStack true,
        // Back returns to the calling screen; with false, details becomes the base screen, as
        // after a callback decision.
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.container_content, ClaimDetailFragment.newInstance(claimManager.getClaimDetails()));

        if (pushFragmentToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    @Override
    public void onReviewPictures(ClaimDetailFragment claimDetailFragment) {
        openPhotoFragment(true);
    }

    /**
     * Opens the report PDF in an external viewer through a chooser. If no activity is listed for
     * the PDF intent, or starting the chooser throws ActivityNotFoundException, the user is
     * offered a store link instead. A null file shows a no-document message, and an IOException
     * shows a storage error.
     */
    private void showReport() {
        try {
            File reportFile = claimManager.getReportFile();
            if (reportFile != null) {
                Uri pdfUri = Uri.fromFile(reportFile);

                Intent pdfOpenIntent = new Intent();
                pdfOpenIntent.setAction(Intent.ACTION_VIEW);
                pdfOpenIntent.setDataAndType(pdfUri, "application/pdf");
                pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent intent = Intent.createChooser(pdfOpenIntent, "Open PDF Report");
                // The query uses the inner view intent rather than the chooser, because only the
                // inner intent shows whether a PDF viewer is installed.
                List<ResolveInfo> list = getPackageManager().queryIntentActivities(pdfOpenIntent, 0);

                // If no apps found, show a proper message
                boolean noApp = true;

                if (list.size() > 0) {
                    try {
                        startActivity(intent);
                        noApp = false;
                    } catch (ActivityNotFoundException e) {
                    }
                }
                //There is no app that can handle PDF. Suggest user to download one.
                if (noApp) {
                    MyLog.e("There is no app that can handle PDF. Suggest user to download one");
                    ChoiceDialogFragment.show(this, R.string.error, getString(R.string.no_pdf_viewer_message), EasyClaimConstants.CHOICE_TAG_PDF_APP);
                }

            } else {
                MessageDialogFragment.show(this, R.string.error, R.string.no_request_doc_available);
            }
        } catch (IOException e) {
            MessageDialogFragment.show(this, R.string.error, R.string.error_no_storage);
        }
    }

    /**
     * Tries the market: scheme first; if no store app handles it, the same package id is opened as
     * an http link.
     */
    private void openGooglePlay(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));

            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            String appLink = "http://market.android.com/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appLink));
            startActivity(intent);
        }
    }

    @Override
    public void onExaminationResult(ClaimDetailFragment claimDetailFragment) {
        showReport();
    }

    @Override
    public void onResetClaim(ClaimDetailFragment claimDetailFragment) {
        // The confirmation comes back in onOkPressed under CHOICE_TAG_RESET_CLAIM.
        ChoiceDialogFragment.show(this, R.string.reset_claim, R.string.reset_data_confirmation, EasyClaimConstants.CHOICE_TAG_RESET_CLAIM);
    }

    @Override
    public void onFreeCall(ClaimDetailFragment claimDetailFragment) {
        freeSupportCall();
    }


    ///////////// Claim details Fragment end ////////////

    ///////////// EstimationFragment callbacks ////////////
    @Override
    public void onReviewClaim(EstimationFragment estimationFragment) {
        openClaimDetails(true);
    }

    @Override
    public void onAssignRepair(EstimationFragment estimationFragment) {
        // The repair screen offers a free call or a callback, and both are sent through
        // sendDecision.
        getFragmentManager().beginTransaction().replace(R.id.container_content, RepairFragment.newInstance()).addToBackStack(null).commit();
    }

    @Override
    public void onTakeCash(EstimationFragment estimationFragment) {
        openCashPayoutFragment(claimManager.getClaimDetails().getTransactionInfo().getDamageSumEuro());
    }

    @Override
    public void onExaminationResult(EstimationFragment estimationFragment) {
        showReport();
    }

    ///////////// EstimationFragment end ////////////

    @Override
    public void onFreeCall(ClaimNumberFragment claimNumberFragment) {
        freeSupportCall();
    }

    /**
     * Posts checkStatusRunnable on the main thread after delayMillis, where 0 means the next pass
     * of the message loop. Each call adds another post, so the push handler unschedules first to
     * avoid running two polls.
     */
    private void scheduleEstimationCheck(long delayMillis) {
        handler.postDelayed(checkStatusRunnable, delayMillis);
    }

    /**
     * The event is sticky, so a send that completes while the activity is stopped is still handled
     * on the next start. Removing it prevents handling it again at each later registration.
     */
    public void onEventMainThread(Events.ClaimSentEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Drops the input screens so Back from the waiting screen does not return to the photos.
        clearBackStack();
        hideProgressBar();
        openWaitingScreen();

        // First status poll one check interval after sending; the alarm is set as well.
        scheduleEstimationCheck(EasyClaimConstants.CHECK_TIME);

        AlarmUtil.setAlarm(this);
    }

    private void openWaitingScreen() {
        // No back stack entry: the waiting screen replaces whatever is shown and becomes the base.
        getFragmentManager().beginTransaction().replace(R.id.container_content, WaitingFragment.newInstance()).commit();
    }

    /**
     * Stops polling because the claim has been reset, and shows the reset screen as the only
     * entry.
     */
    public void onEventMainThread(Events.ClaimResetEvent e) {
        clearBackStack();
        unscheduleEstimationCheck();
        getFragmentManager().beginTransaction().replace(R.id.container_content, ClaimResetFragment.newInstance()).commit();
    }

    /**
     * A push triggers an immediate check; removing pending posts first keeps a single chain of
     * polls instead of two.
     */
    public void onEventMainThread(Events.ClaimPushNotificationEvent e) {
        unscheduleEstimationCheck();
        scheduleEstimationCheck(0);
    }

    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A reply with a state is dispatched on that state and nothing is rescheduled. A reply without
     * a state shows the waiting toast at most once per resume and keeps polling.
     */
    public void onEventMainThread(Events.TransactionInfoEvent event) {

        if (event.info != null && event.info.getState() != null) {
            onStateAvailable(event.info);
        } else {
            if (!estimationInProgressShown) {
                Toast.makeText(this, R.string.estimate_waiting_message, Toast.LENGTH_LONG).show();
                estimationInProgressShown = true;
            }

            // check again in 60 sec
            scheduleEstimationCheck(EasyClaimConstants.CHECK_TIME);
        }
    }

    /**
     * FINISHED resets the back stack and shows the estimate. The three problem states only show an
     * in-progress message over the current screen. Other states do nothing, and no branch
     * schedules another check.
     */
    private void onStateAvailable(TransactionInfo transactionInfo) {
        switch (transactionInfo.getState()) {
            case FINISHED:
                clearBackStack();
                openEstimation(transactionInfo);
                break;

            case NOT_ENOUGH_PICTURES:
            case BAD_PICTURES:
            case TOTAL_DAMAGE:
                MessageDialogFragment.show(this, null, R.string.calculation_in_progress);
                break;
        }
    }


    /**
     * On success, the decision is saved on the claim so restoreAppState can reopen the right
     * screen later. FICTIVE opens payout success and DIRECT_CALL opens the dialer, both returning
     * early; CALLBACK_SERVICE and any other decision end on claim details as the base screen. On
     * failure, a callback request gets its own message, and other decisions show an error only
     * when the event carries a throwable.
     */
    public void onEventMainThread(Events.DecisionReplyEvent event) {
        hideProgressBar();
        if (event.successful) {
            clearBackStack();
            claimManager.getClaimDetails().setUserDecision(event.requestedDecision);
            claimManager.save();

            switch (event.requestedDecision) {
                case FICTIVE:
                    openSuccessfulPayout();
                    return;
                case DIRECT_CALL:
                    freeSupportCall();
                    return;
                case CALLBACK_SERVICE:
                    MessageDialogFragment.show(this, R.string.callback_service, R.string.thank_you_request);
                    break;
                default:
                    break;
            }

            openClaimDetails(false);
        } else {
            switch (event.requestedDecision) {
                case CALLBACK_SERVICE:
                    MessageDialogFragment.show(this, R.string.error, R.string.request_for_callback);
                    break;
                default:
                    if (event.throwable != null) {
                        handleError(event.throwable);
                    }
                    break;
            }
        }
    }

    private void openSuccessfulPayout() {
        getFragmentManager().beginTransaction().replace(R.id.container_content, SuccessfulPayoutFragment.newInstance()).commit();
    }

    /**
     * Generic failure posted on the bus by async work; hides any progress dialog before showing
     * the error.
     */
    public void onEventMainThread(ThrowableFailureEvent e) {
        MyLog.e("Exception received with event bus: ", e.getThrowable());

        hideProgressBar();

        handleError(e.getThrowable());
    }

    /**
     * Only an UnknownHostException as the direct cause, matched by exact class, gives the
     * no-connection message. For example, an exception wrapping an UnknownHostException shows
     * no_data_connection, while a bare UnknownHostException with no cause shows error_occured.
     */
    private void handleError(Throwable t) {
        int errorMessage;
        if (t.getCause() != null && t.getCause().getClass().equals(UnknownHostException.class)) {
            errorMessage = R.string.no_data_connection;
        } else {
            errorMessage = R.string.error_occured;
        }

        MessageDialogFragment.show(this, R.string.error, errorMessage);
    }

    /**
     * Polling continues after every failed check. The error dialog appears only on the first
     * failure after a resume and only if no pending message has been shown: that failure raises
     * the count from 0 to 1, which blocks later dialogs.
     */
    public void onEventMainThread(Events.TransactionInfoFailCheck event) {
        hideProgressBar();

        if (!estimationInProgressShown && statusCheckErrorsAmount == 0) {
            statusCheckErrorsAmount++;
            MessageDialogFragment.show(this, R.string.error, R.string.estimate_failure_message);
        }

        scheduleEstimationCheck(EasyClaimConstants.CHECK_TIME);
    }

    /**
     * Steps passed to onContinueWorkflow.
     */
    public enum WorkFlowSteps {
        VIN
    }

}
