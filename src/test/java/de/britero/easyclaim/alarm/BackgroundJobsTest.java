/*
 * Runs the app's unattended work (the repeating alarm, its receiver and the GCM push receiver)
 * against the real App and its ClaimManager, with a shared TestServer standing in for the backend.
 * Each test fixes the server's reply first, then sets a transaction id on the live claim details,
 * then fires an alarm or broadcasts a push. After that it waits for the resulting request,
 * notification or EventBus post. Checks run on the claim's single background thread, so
 * drainClaimThread queues an empty spin-shot update behind them and waits for the event it posts,
 * which proves that all earlier work has run.
 */
package de.britero.easyclaim.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.britero.easyclaim.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.SparseArray;

import de.britero.easyclaim.App;
import de.britero.easyclaim.ClaimManager;
import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.Events;
import de.britero.easyclaim.TestServer;
import de.britero.easyclaim.TestSupport;
import de.britero.easyclaim.activity.MainActivity;
import de.britero.easyclaim.backend.TransactionState;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The work that runs without the user: the hourly alarm and its receiver, and the push receiver,
 * with the real App and its ClaimManager talking to a local TestServer.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * A finished estimate: Result is a JSON string holding State 3, which the test below expects
     * to be stored as FINISHED.
     */
    private static final String FINISHED =
            "{\"Result\":\"{\\\"DamageSum\\\":\\\"1.234,00\\\",\\\"ReportContent\\\":\\\"\\\",\\\"State\\\":3}\"}";
    /**
     * A reply with a null Result, so a check completes without a finished state.
     */
    private static final String PENDING = "{\"Result\":null}";

    /**
     * Reassigned before each test, because each shared() call clears replies and received
     * requests.
     */
    private static TestServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Taken from the running App in setUp, so tests act on the manager the receivers use.
     */
    private ClaimManager claims;

    /** Records the pushes announced on the EventBus. */
    public static class PushSubscriber {
        /**
         * Atomic because the count may be written from a thread other than the test thread.
         */
        final AtomicInteger pushes = new AtomicInteger();

        public void onEvent(Events.ClaimPushNotificationEvent e) {
            pushes.incrementAndGet();
        }
    }

    /** Marks when the claim's background thread reaches the work queued by drainClaimThread. */
    public static class DrainMarker {
        /**
         * Count of one: the first marker event releases the waiting test.
         */
        final CountDownLatch reached = new CountDownLatch(1);

        public void onEvent(Events.NewSpinPhotoAvailableEvent e) {
            reached.countDown();
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = TestServer.shared();
    }

    @Before
    public void setUp() throws IOException {
        TestSupport.resetEventBus();
        // Clears replies and records left by the previous test.
        server = TestServer.shared();
        claims = App.get().getClaimManager();
    }

    @Test
    public void setAlarmSchedulesOneRepeatingAlarmForTheAlarmReceiver() {
        // Bracketing the calls bounds the trigger time: with before = t0, after = t1 and interval
        // I, it must lie in [t0 + I, t1 + I].
        long before = System.currentTimeMillis();
        AlarmUtil.setAlarm(app);
        // A second call must replace the first alarm, not add one, as the count of 1 checks.
        AlarmUtil.setAlarm(app);
        long after = System.currentTimeMillis();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(EasyClaimConstants.ALARM_INTERVAL, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + EasyClaimConstants.ALARM_INTERVAL
                && alarm.getTriggerAtMs() <= after + EasyClaimConstants.ALARM_INTERVAL);
        // The alarm fires a broadcast addressed to AlarmReceiver by class name.
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmWithTransactionIdFetchesFinishedEstimateAndNotifies() {
        server.reply("GetTransactionInfo", 200, FINISHED);
        claims.getClaimDetails().setTransactionId("T1");
        AlarmUtil.setAlarm(app);

        // Firing delivers the broadcast, and the receiver checks the status in the background; the
        // notification shows that the finished result was handled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).getNotification(EasyClaimConstants.NOTIFICATION_ID) != null);

        // The transaction id travels as the id parameter, followed by further parameters.
        assertTrue(server.last("GetTransactionInfo").query.startsWith("key=GetTransactionInfo&id=T1&"));
        assertEquals(TransactionState.FINISHED, claims.getClaimDetails().getTransactionInfo().getState());
        // With a FINISHED state stored, no further status check is due.
        assertFalse(claims.isStatusShouldBeChecked());
    }

    @Test
    public void alarmWithoutTransactionIdCancelsItselfWithoutRequest() {
        AlarmUtil.setAlarm(app);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Lets the main looper deliver the broadcast before the assertions.
        TestSupport.idle();

        // With no transaction id, the receiver removes the alarm and sends no request.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void pushInBackgroundChecksStatusAndAnnouncesPush() {
        server.reply("GetTransactionInfo", 200, PENDING);
        claims.getClaimDetails().setTransactionId("T1");
        PushSubscriber subscriber = new PushSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            sendPush();
            // The push triggers its own status check when MainActivity is not in the foreground.
            waitFor(() -> server.last("GetTransactionInfo") != null);

            assertTrue(server.last("GetTransactionInfo").query.startsWith("key=GetTransactionInfo&id=T1&"));
            // One push event per push received.
            assertEquals(1, subscriber.pushes.get());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @Test
    public void pushWithMainActivityInForegroundLeavesTheCheckToItAndAnnouncesPush() throws Exception {
        server.reply("GetTransactionInfo", 200, PENDING);
        claims.getClaimDetails().setTransactionId("T1");
        // setup() creates, starts and resumes the screen, which then checks the status itself.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        PushSubscriber subscriber = new PushSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // The resumed screen checks once by itself.
            waitFor(() -> server.received.size() == 1);

            sendPush();
            // Makes sure any check the push receiver might have queued has already run before the
            // requests are counted.
            drainClaimThread();

            // One more check, scheduled by the refreshed screen; one of the receiver's own would make three.
            assertEquals(2, server.received.size());
            assertEquals(1, subscriber.pushes.get());
        } finally {
            EventBus.getDefault().unregister(subscriber);
            // Takes the activity down so it stops scheduling checks in later tests.
            activity.pause().stop().destroy();
        }
    }

    /** A GCM push as Google Play services delivers it, through the manifest registration. */
    private void sendPush() {
        // The action and the package category match the push receiver's manifest registration.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendBroadcast(push);
        TestSupport.idle();
    }

    /** Returns once the claim's single background thread has run all the work queued before. */
    private void drainClaimThread() throws InterruptedException {
        DrainMarker marker = new DrainMarker();
        EventBus.getDefault().register(marker);
        try {
            // Queued behind all earlier work; with no shots it only posts the marker's event.
            claims.setSpinShots(new SparseArray<>());
            // Fails rather than hangs if the background thread does not reach the marker within
            // ten seconds.
            assertTrue(marker.reached.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(marker);
        }
        // Runs the main-looper work that the drained background tasks posted.
        TestSupport.idle();
    }
}
