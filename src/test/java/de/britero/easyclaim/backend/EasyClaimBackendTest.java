/*
 * Runs EasyClaimBackend against its own local TestServer and checks each of the three calls. Tests
 * register a reply per request key, make the call, and then read the recorded request back through
 * last(key) to check what was sent. Multipart bodies are recorded as ISO-8859-1, so each byte maps
 * to one char, and the part helper cuts out single form fields. The failure tests cover three
 * cases: an HTTP error status, a body that is not JSON, and a refused connection, and they pin
 * down which exception type each one raises.
 */
package de.britero.easyclaim.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.britero.easyclaim.TestServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * EasyClaimBackend against a local TestServer: what each of the three calls sends and parses, and
 * how HTTP, parse and connection failures surface.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyClaimBackendTest {

    private TestServer server;
    private EasyClaimBackend backend;
    private String previousUrl;

    @Before
    public void setUp() throws IOException {
        // A fresh server per test, so replies and records never carry over between tests.
        server = new TestServer();
        // The property must point at this server before the backend is built. setProperty returns
        // the old value, which tearDown puts back so tests using TestServer.shared() still find
        // their own server.
        previousUrl = System.setProperty("easyclaim.server.url", server.url());
        backend = new EasyClaimBackend("1.0/1");
    }

    @After
    public void tearDown() {
        server.close();
        if (previousUrl == null) {
            System.clearProperty("easyclaim.server.url");
        } else {
            System.setProperty("easyclaim.server.url", previousUrl);
        }
    }

    @Test
    public void uploadDataSendsFieldsAndPhotosAndReturnsUnquotedResult() {
        // Result holds a JSON string whose content is the quoted id, so the backend must strip one
        // layer of quotes to return T-42.
        server.reply("UploadData", 200, "{\"Result\":\"\\\"T-42\\\"\"}");
        UploadParams params = new UploadParams();
        params.setClaimNumber("AR2024-12345678");
        params.setEmail("driver@example.org");
        params.setMileage(54321);
        params.setNotificationToken("token-1");
        UploadPictures pictures = new UploadPictures();
        pictures.getPictures().add(bytes("photo-one"));
        pictures.getPictures().add(bytes("photo-two"));
        pictures.getSpinPicture().put(7, bytes("spin-seven"));

        assertEquals("T-42", backend.uploadData(params, pictures));

        TestServer.Received request = server.last("UploadData");
        assertTrue(request.contentType, request.contentType.startsWith("multipart/form-data"));
        assertEquals("AR2024-12345678", part(request.body, "damagenumber"));
        assertEquals("driver@example.org", part(request.body, "email"));
        assertEquals("54321", part(request.body, "mileage"));
        assertEquals("token-1", part(request.body, "notificationtoken"));
        // The quoted name must match the whole disposition, filename included. Photos are numbered
        // from 01 in list order, so the second photo becomes Image_02, while spin shots use their
        // map key unpadded, so key 7 becomes SpinImage_7.
        assertEquals("photo-one", part(request.body, "Image_01\"; filename=\"Image_01.jpg"));
        assertEquals("photo-two", part(request.body, "Image_02\"; filename=\"Image_02.jpg"));
        assertEquals("spin-seven", part(request.body, "SpinImage_7\"; filename=\"SpinImage_7.jpg"));
    }

    @Test
    public void getTransactionInfoParsesTheEstimate() {
        // The estimate arrives as an escaped JSON object inside the Result string. The test
        // expects ReportContent to Base64-decode to the bytes asserted below and State 3 to map to
        // FINISHED.
        server.reply("GetTransactionInfo", 200, "{\"Result\":\"{\\\"DamageSum\\\":\\\"1.234,00\\\","
                + "\\\"ReportContent\\\":\\\"JVBERi0=\\\",\\\"State\\\":3}\"}");

        TransactionInfo info = backend.getTransactionInfo("42");

        // The query is compared whole, so parameter order and the %22-encoded quotes around the
        // insurance name both count.
        assertEquals("key=GetTransactionInfo&id=42&insurancename=%22SAMPLEINSURER%22",
                server.last("GetTransactionInfo").query);
        assertEquals("1.234,00 €", info.getDamageSumEuro());
        assertArrayEquals(bytes("%PDF-"), info.getReportContent());
        assertEquals(TransactionState.FINISHED, info.getState());
    }

    @Test
    public void getTransactionInfoReturnsNullWhileNoEstimateExists() {
        // A JSON null Result gives a null return instead of an exception.
        server.reply("GetTransactionInfo", 200, "{\"Result\":null}");

        assertNull(backend.getTransactionInfo("42"));
    }

    @Test
    public void postTransactionDecisionPostsTheDecisionAndReturnsSucceeded() {
        server.reply("TransactionDecision", 200, "{\"Succeeded\":true}");
        assertTrue(backend.postTransactionDecision("T-42", TransactionDecision.REPAIR));

        TestServer.Received request = server.last("TransactionDecision");
        assertEquals("application/x-www-form-urlencoded", request.contentType);
        assertTrue(request.body, request.body.contains("TransactionId=T-42"));
        assertTrue(request.body, request.body.contains("DecisionState=2"));

        // Replacing the reply for the same key shows that the return value follows Succeeded and
        // not just the HTTP status.
        server.reply("TransactionDecision", 200, "{\"Succeeded\":false}");
        assertFalse(backend.postTransactionDecision("T-42", TransactionDecision.REPAIR));
    }

    @Test
    public void httpErrorStatusFailsEveryCallWithBackendIOException() {
        for (String key : new String[]{"UploadData", "GetTransactionInfo", "TransactionDecision"}) {
            // The body is valid JSON, so the failure can only come from the 500 status.
            server.reply(key, 500, "{}");
        }
        assertEveryCallThrows(BackendIOException.class);
    }

    @Test
    public void nonJsonBodyFailsEveryCallWithBackendParseException() {
        for (String key : new String[]{"UploadData", "GetTransactionInfo", "TransactionDecision"}) {
            server.reply(key, 200, "<html>maintenance</html>");
        }
        assertEveryCallThrows(BackendParseException.class);
    }

    @Test
    public void resultThatIsNotJsonFailsGetTransactionInfoWithBackendParseException() {
        // A well-formed outer reply whose Result is not JSON still fails, because the Result is
        // parsed a second time.
        server.reply("GetTransactionInfo", 200, "{\"Result\":\"estimate pending\"}");

        assertThrows(BackendParseException.class, () -> backend.getTransactionInfo("42"));
    }

    @Test
    public void refusedConnectionFailsWithBackendIOExceptionCausedByIOException() {
        // Stopping the server frees its port, so the call meets a refused connection instead of an
        // HTTP reply.
        server.close();

        BackendIOException e = assertThrows(BackendIOException.class, () -> backend.getTransactionInfo("42"));
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
    }

    /**
     * Every call is made with empty inputs, so the type of exception is decided by the server's
     * reply.
     */
    private void assertEveryCallThrows(Class<? extends RuntimeException> type) {
        assertThrows(type, () -> backend.uploadData(new UploadParams(), new UploadPictures()));
        assertThrows(type, () -> backend.getTransactionInfo("42"));
        assertThrows(type, () -> backend.postTransactionDecision("T-42", TransactionDecision.FICTIVE));
    }

    /** The content of the multipart form part whose disposition names it, or null. */
    private static String part(String body, String name) {
        // Matches the disposition line, skips any further header lines such as Content-Type up to
        // the blank line, then lazily takes the content up to the CRLF that comes before the next
        // boundary. DOTALL lets that content span lines, and find returns only the first match.
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
                Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] bytes(String s) {
        // Uses the same charset the server uses to record bodies, so byte arrays and recorded text
        // compare one to one.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
