/*
 * HTTP client for the claims server. Each call starts from createDefaultParams, adds its own
 * fields and goes through requestJson. requestJson runs a blocking OkHttp call and parses the body
 * as one JSON object. It throws BackendIOException on network failure, a non-2xx status or an
 * unreadable body, and BackendParseException on malformed JSON. uploadData posts a multipart form
 * with JPEG parts. getTransactionInfo fetches an estimate whose Result holds nested JSON text.
 * postTransactionDecision posts a URL-encoded form and reports Succeeded.
 */
package de.britero.easyclaim.backend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import de.britero.easyclaim.EasyClaimConstants;
import de.greenrobot.MyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyClaimBackend implements Backend {

    /**
     * One client is shared by every request; only the connect timeout, in milliseconds, is
     * configured.
     */
    private final OkHttpClient client;
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");
    private final String appVersion;
    /**
     * Address of the claims handler; the system property easyclaim.server.url points it elsewhere.
     */
    private final String serverUrl = System.getProperty("easyclaim.server.url", "https://claims-api.example/EasyClaim.WebService/Handlers/RoutingHandler.ashx");

    /**
     * Builds the version as "versionName/versionCode", for example "1.2/12", and falls back to
     * "unknown" if the package lookup fails.
     */
    public static EasyClaimBackend create(Context context) {
        String appVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = String.format("%s/%s", packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "unknown";
            MyLog.e("Can't get app version", e);
        }
        return new EasyClaimBackend(appVersion);
    }

    public EasyClaimBackend(String appVersion) {
        this.appVersion = appVersion;
        client = new OkHttpClient();
        client.setConnectTimeout(EasyClaimConstants.TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the server's Result string with all double quotes removed, or null when Result is
     * empty or absent.
     */
    @Override public String uploadData(UploadParams uploadParams, UploadPictures uploadPictures) {
        Map<String, Object> map = createDefaultParams();
        map.put("damagenumber", uploadParams.getClaimNumber());
        map.put("email", uploadParams.getEmail());
        map.put("mileage", uploadParams.getMileage());
        map.put("vin", "");
        String notificationToken = uploadParams.getNotificationToken();
        // A null token becomes an empty string so that its field is still sent; other null values
        // are skipped below.
        if (notificationToken == null) {
            notificationToken = "";
        }
        map.put("notificationtoken", notificationToken);

        RequestBody formBody;

        MultipartBuilder bodyBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values, such as a missing email, are left out of the form with a warning
            // instead of being sent as text.
            if (value != null) {
                bodyBuilder.addFormDataPart(key, value.toString());
            } else {
                MyLog.w("No value for: " + key);
            }
        }
        // Regular pictures are numbered from 1, so three pictures give prefix1.jpg to prefix3.jpg.
        // Spin pictures take their map key as the suffix.
        if (uploadPictures != null) {
            for (int i = 0; i < uploadPictures.getPictures().size(); i++) {
                int index = i + 1;
                byte[] photo = uploadPictures.getPictures().get(i);
                String formDataName = EasyClaimConstants.IMAGENAME_PREFIX + index;
                String filename = formDataName + ".jpg";
                bodyBuilder.addFormDataPart(formDataName, filename, RequestBody.create(MEDIA_TYPE_JPEG, photo));
            }
            for (Map.Entry<Integer, byte[]> entry : uploadPictures.getSpinPicture().entrySet()) {
                byte[] photo = entry.getValue();
                String formDataName = EasyClaimConstants.IMAGE_SPINPREFIX + entry.getKey();
                String filename = formDataName + ".jpg";
                bodyBuilder.addFormDataPart(formDataName, filename, RequestBody.create(MEDIA_TYPE_JPEG, photo));
            }
        }
        formBody = bodyBuilder.build();
        Request request = new Request.Builder()
                .url(serverUrl + EasyClaimConstants.UPLOAD_PATH)
                .post(formBody)
                .build();
        JSONObject json = requestJson(request);
        // optString gives "" for a missing key. Quote stripping turns "\"abc\"" into abc.
        String result = json.optString("Result");
        if (!TextUtils.isEmpty(result)) {
            result = result.replaceAll("[\"]", "");
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The transaction id and insurer name are formatted into the GET path. Result carries JSON as
     * text, so it is parsed a second time.
     */
    @Override public TransactionInfo getTransactionInfo(String transactionId) {
        String url = serverUrl + String.format(EasyClaimConstants.GET_ESTIMATE_PATH, transactionId, "SAMPLEINSURER");

        Request request = new Request.Builder().url(url).build();
        JSONObject json = requestJson(request);

        TransactionInfo transactionInfo = null;
        JSONObject result = null;
        try {
            String resultString = json.optString("Result");
            // A JSON null Result arrives from optString as the text "null" and yields a null
            // return. A missing Result gives "", which fails to parse and throws
            // BackendParseException.
            if (resultString != null && !resultString.equals("null")) {
                result = new JSONObject(resultString);
            }
        } catch (JSONException e) {
            throw new BackendParseException("Can't parse response from server", e);
        }
        if (result != null) {
            String damageSum = result.optString("DamageSum");
            String reportContentBase64 = result.optString("ReportContent");
            byte[] reportContent = null;
            // ReportContent is Base64 text; when it is empty, reportContent stays null.
            if(!TextUtils.isEmpty(reportContentBase64)) {
                reportContent = Base64.decode(reportContentBase64, Base64.DEFAULT);
            }
            // A missing State defaults to -1, which matches no TransactionState, so state is null,
            // as it is for any unlisted code.
            TransactionState state = TransactionState.fromCode(result.optInt("State", -1));
            transactionInfo = new TransactionInfo(damageSum, reportContent, state);
        }
        return transactionInfo;
    }

    /**
     * Sends the decision's numeric code as DecisionState. A response without Succeeded counts as
     * false.
     */
    @Override public boolean postTransactionDecision(String transactionId, TransactionDecision transactionDecision) {
        Map<String, Object> map = createDefaultParams();
        map.put("TransactionId", transactionId);
        map.put("DecisionState", transactionDecision.code);

        FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            bodyBuilder.add(entry.getKey(), entry.getValue().toString());
        }
        Request request = new Request.Builder()
                .url(serverUrl + EasyClaimConstants.POST_DECISION_PATH)
                .post(bodyBuilder.build())
                .build();
        JSONObject json = requestJson(request);
        return json.optBoolean("Succeeded", false);
    }

    /**
     * Reads the whole body as one string before parsing, and maps each failure stage to its own
     * exception type.
     */
    private JSONObject requestJson(Request request) {
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new BackendIOException("Can't post request", e);
        }

        // Any non-2xx status is treated as an I/O failure, and its body is not parsed.
        if (!response.isSuccessful()) {
            throw new BackendIOException("Unexpected code " + response);
        }

        String responseBody;
        try {
            responseBody = response.body().string();
        } catch (IOException e) {
            throw new BackendIOException("Can't read response body", e);
        }

        JSONObject json;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            throw new BackendParseException("Can't parse response from server", e);
        }
        return json;
    }

    /**
     * Returns a new mutable map on each call so that callers can add their own fields. These fixed
     * fields go with every request.
     */
    private Map<String, Object> createDefaultParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("Cookie", "name=value;");
        map.put("insurancename", "SAMPLEINSURER");
        map.put("version", appVersion);
        map.put("username", "YOUR_USERNAME");
        map.put("password", "YOUR_PASSWORD");
        map.put("os", "Android");
        map.put("os_version", Build.VERSION.RELEASE);
        return map;
    }
}
