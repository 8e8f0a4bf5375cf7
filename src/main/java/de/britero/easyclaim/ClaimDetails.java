/*
 * Holds one claim's user entries and backend results (transaction id, info, decision) as a
 * Serializable bean. toJson and fromJson convert it to and from an org.json object, which
 * ClaimManager stores as a string; the bank fields are not part of that JSON. Missing optional
 * values are left out on write and, for several fields, keep the current value on read.
 */
package de.britero.easyclaim;

import de.britero.easyclaim.backend.TransactionDecision;
import de.britero.easyclaim.backend.TransactionInfo;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    private String claimNumber;
    private String vin;
    private Date sendDate;
    private String email;
    private String bankAccountHolder="";
    private String bankAccountNumber="";
    private String bankCode="";
    private String iban="";

    /**
     * Boxed so null means not entered; toJson then omits it.
     */
    private Integer mileage;
    private TransactionInfo transactionInfo;
    private String transactionId;

    private boolean started;

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getMileage() {
        return mileage;
    }

    public void setMileage(Integer mileage) {
        this.mileage = mileage;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public void setTransactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    private TransactionDecision userDecision;

    public TransactionDecision getUserDecision() {
        return userDecision;
    }

    public void setUserDecision(TransactionDecision userDecision) {
        this.userDecision = userDecision;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * org.json's put removes a key whose value is null, so a null claimNumber, email or
     * transactionId is absent from the result, just like the explicitly guarded fields.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("claimNumber", claimNumber);
        if (vin!=null) {
            json.put("vin", vin);
        }
        if (sendDate!=null) {
            json.put("sendDate", sendDate.getTime());
        }
        json.put("email", email);
        if (mileage!=null) {
            json.put("mileage", mileage.intValue());
        }
        if (transactionInfo!=null) {
            json.put("transactionInfo", transactionInfo.toJson());
        }
        json.put("transactionId", transactionId);
        if (userDecision!=null) {
            // Only the numeric code is stored; fromJson maps it back via
            // TransactionDecision.fromCode.
            json.put("userDecision", userDecision.code);
        }
        json.put("started", started);
        return json;
    }

    public void fromJson(JSONObject json) {
        // optString without a default yields an empty string for a missing key, so a claim number
        // or email saved as null comes back empty, not null.
        claimNumber = json.optString("claimNumber");
        String storedVin = json.optString("vin", null);
        // vin, sendDate, mileage and transactionInfo are assigned only when present, so absent
        // keys keep what this object already held.
        if (storedVin!=null) {
            vin = storedVin;
        }
        long millis = json.optLong("sendDate", -1);
        // -1 marks a missing key; any value from 0 up, including the epoch itself, is accepted.
        if (millis>=0) {
            sendDate = new Date(millis);
        }
        email = json.optString("email");
        int storedMileage = json.optInt("mileage", -1);
        // Same sentinel: a stored 12000 is restored, while a missing or negative mileage leaves
        // the field unchanged.
        if (storedMileage >= 0) {
            mileage = storedMileage;
        }
        if (json.has("transactionInfo")) {
            transactionInfo = new TransactionInfo();
            transactionInfo.fromJson(json.optJSONObject("transactionInfo"));
        }
        // A missing id restores as null, which ClaimManager treats as a claim not yet sent.
        transactionId = json.optString("transactionId", null);
        userDecision = TransactionDecision.fromCode(json.optInt("userDecision", -1));
        started = json.optBoolean("started", false);
    }

    public String getBankAccountHolder() {
        return bankAccountHolder;
    }

    public void setBankAccountHolder(String bankAccountHolder) {
        this.bankAccountHolder = bankAccountHolder;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getIban() {
        return iban;
    }
    public void setIban(String iban) {
        this.iban = iban;
    }
}
