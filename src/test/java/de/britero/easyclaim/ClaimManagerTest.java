/*
 * Keeps the claim's state across app restarts: a restart is a new ClaimManager built over the app
 * manager's SharedPreferences, so restore() sees only what the first manager wrote there or to the
 * claim directory. Status checks go through a shared local TestServer and run on the claim's
 * background thread, which posts one TransactionInfoEvent per check. The tests count those events
 * to know when a check has finished. Spin shots are written and deleted asynchronously, so each
 * file step is awaited with waitFor before it is asserted.
 */
package de.britero.easyclaim;

import android.content.SharedPreferences;
import android.util.SparseArray;

import de.britero.easyclaim.backend.EasyClaimBackend;
import de.britero.easyclaim.backend.TransactionDecision;
import de.britero.easyclaim.backend.TransactionInfo;
import de.britero.easyclaim.backend.TransactionState;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.britero.easyclaim.TestSupport.waitFor;

/**
 * The claim's state across restarts: details as JSON in the preferences, spin shots as files, and
 * what a new claim clears.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimManagerTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; restart() builds on this same instance, which is what lets a
     * second manager see the first one's saved details.
     */
    private final SharedPreferences storage = app.getClaimManager().getTempStorage();

    @BeforeClass
    public static void startServer() throws Exception {
        // The app's backend takes the server address from a system property that shared() sets on
        // its first call, so it runs before any test builds the app.
        TestServer.shared();
    }

    @Before
    public void freshEventBus() {
        // Without a fresh default bus, posts left pending by an earlier test could reach this
        // test's subscribers and throw off the counts.
        TestSupport.resetEventBus();
    }

    /** A ClaimManager as the next start of the app creates it, on the same storage. */
    private ClaimManager restart() {
        // Shares the storage and the GCM helper with the live manager; only the manager object and
        // its backend are new.
        return new ClaimManager(app, new EasyClaimBackend("test"), storage, app.getGcmHelper());
    }

    @Test
    public void detailsSurviveARestart() {
        ClaimManager claims = app.getClaimManager();
        claims.setClaimNumber("AR2026-12345678");
        claims.setEmail("fahrer@example.de");
        claims.setMileage(42000);
        claims.setVin("WVWZZZ1JZXW000001");
        claims.getClaimDetails().setTransactionId("T-1");
        claims.getClaimDetails().setSendDate(new Date(1700000000000L));
        claims.getClaimDetails().setTransactionInfo(new TransactionInfo("1.931,48", new byte[]{1, 2, 3}, TransactionState.TOTAL_DAMAGE));
        claims.getClaimDetails().setUserDecision(TransactionDecision.DIRECT_CALL);
        // After started(), the restored manager reports a status check as due (see the last
        // assertion), besides keeping the started flag.
        claims.started();

        ClaimManager restarted = restart();
        assertTrue(restarted.restore());
        ClaimDetails details = restarted.getClaimDetails();
        assertEquals("AR2026-12345678", details.getClaimNumber());
        assertEquals("fahrer@example.de", details.getEmail());
        assertEquals(Integer.valueOf(42000), details.getMileage());
        assertEquals("WVWZZZ1JZXW000001", details.getVin());
        assertEquals("T-1", details.getTransactionId());
        assertEquals(new Date(1700000000000L), details.getSendDate());
        // The stored sum comes back with " €" appended: "1.931,48" is read as "1.931,48 €".
        assertEquals("1.931,48 €", details.getTransactionInfo().getDamageSumEuro());
        assertArrayEquals(new byte[]{1, 2, 3}, details.getTransactionInfo().getReportContent());
        assertEquals(TransactionState.TOTAL_DAMAGE, details.getTransactionInfo().getState());
        assertEquals(TransactionDecision.DIRECT_CALL, details.getUserDecision());
        assertTrue(details.isStarted());
        assertTrue(restarted.isStatusShouldBeChecked());
    }

    /** Counts the results of status checks, which the claim's background thread posts. */
    public static class Results {
        /**
         * Polled by waitFor on the test thread; each completed check adds one.
         */
        int count;

        public void onEvent(Events.TransactionInfoEvent event) {
            count++;
        }
    }

    @Test
    public void estimateIsFetchedAgainUntilFinished() throws Exception {
        TestServer server = TestServer.shared();
        // Result holds a JSON string, so the inner quotes are escaped twice.
        server.reply("GetTransactionInfo", 200, "{\"Result\":\"{\\\"DamageSum\\\":\\\"100\\\",\\\"State\\\":99}\"}");
        Results results = new Results();
        EventBus.getDefault().register(results);
        ClaimManager claims = app.getClaimManager();
        claims.getClaimDetails().setTransactionId("T-1");

        claims.checkTransactionStatusWithBackendAsync();
        waitFor(() -> results.count == 1);
        // Nothing is stored for the state in this first reply, yet the next call still goes to the
        // server, as the two recorded requests show.
        assertNull(claims.getClaimDetails().getTransactionInfo());
        claims.checkTransactionStatusWithBackendAsync();
        waitFor(() -> results.count == 2);
        assertEquals(2, server.received.size());

        // a known state other than FINISHED is stored, and still fetched again
        server.reply("GetTransactionInfo", 200, "{\"Result\":\"{\\\"DamageSum\\\":\\\"100\\\",\\\"State\\\":9}\"}");
        claims.checkTransactionStatusWithBackendAsync();
        waitFor(() -> results.count == 3);
        server.reply("GetTransactionInfo", 200, "{\"Result\":\"{\\\"DamageSum\\\":\\\"100\\\",\\\"State\\\":3}\"}");
        claims.checkTransactionStatusWithBackendAsync();
        waitFor(() -> results.count == 4);
        // The reply with State 3 is stored as FINISHED, which the other test treats as the end of
        // status checks.
        assertEquals(TransactionState.FINISHED, claims.getClaimDetails().getTransactionInfo().getState());
        EventBus.getDefault().unregister(results);
    }

    @Test
    public void spinShotsAreKeptAsFilesAndANewClaimClearsAll() {
        ClaimManager claims = app.getClaimManager();
        SharedPreferences gcm = app.getSharedPreferences("gcm", 0);
        // Waits until the GCM registration is saved, so the final assertion can show that
        // startNewClaim leaves it in place.
        waitFor(() -> gcm.contains("registration_id"));
        SparseArray<byte[]> shots = new SparseArray<>();
        shots.put(0, new byte[]{10});
        shots.put(1, new byte[]{11});
        claims.setSpinShots(shots);
        File second = new File(claims.getClaimDir(), "SpinPhoto_1.jpg");
        // Shot index 1 is written as SpinPhoto_1.jpg in the claim directory, off the test thread.
        waitFor(second::exists);
        claims.setClaimNumber("AR2026-12345678");

        ClaimManager restarted = restart();
        // The restarted manager loads the shot files in the background, so hasSpinPhoto turns true
        // only after a delay.
        waitFor(restarted::hasSpinPhoto);
        List<byte[]> restored = restarted.getSpinShotsAsList();
        assertEquals(2, restored.size());
        // Order follows the shot index: position 1 holds the bytes put at index 1.
        assertTrue(Arrays.equals(new byte[]{11}, restored.get(1)));

        claims.startNewClaim();
        // The files are removed asynchronously, so the in-memory checks come only after the file
        // is gone.
        waitFor(() -> !second.exists());
        assertFalse(claims.hasSpinPhoto());
        assertNull(claims.getClaimDetails().getClaimNumber());
        // restore() returns false once a new claim has cleared the saved details.
        assertFalse(restart().restore());
        assertTrue("GCM keeps its registration", gcm.contains("registration_id"));
    }
}
