package de.britero.easyclaim.backend;

import android.util.Base64;

import de.britero.easyclaim.EasyClaimConstants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's result for a claim: damage sum, report PDF and state. Stored inside ClaimDetails'
 * JSON, so toJson and fromJson use the same keys.
 */
public class TransactionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String damageSum;
    private byte[] reportContent;
    private TransactionState state;

    public TransactionInfo() {
    }

    public TransactionInfo(String damageSum, byte[] reportContent, TransactionState state) {
        this.damageSum = damageSum;
        this.reportContent = reportContent;
        this.state = state;
    }

    public TransactionState getState() {
        return state;
    }

    public byte[] getReportContent() {
        return reportContent;
    }

    /**
     * The damage sum as sent by the backend with the currency symbol, or null when there is none.
     */
    public String getDamageSumEuro() {
        return damageSum == null ? null : damageSum + " " + EasyClaimConstants.CURRENCY_SYMBOL;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("damageSum", damageSum);
        if (reportContent != null) {
            json.put("reportContent", Base64.encodeToString(reportContent, Base64.NO_WRAP));
        }
        if (state != null) {
            json.put("state", state.code);
        }
        return json;
    }

    public void fromJson(JSONObject json) {
        damageSum = json.optString("damageSum", null);
        String report = json.optString("reportContent", null);
        reportContent = report == null ? null : Base64.decode(report, Base64.NO_WRAP);
        state = TransactionState.fromCode(json.optInt("state", -1));
    }
}
