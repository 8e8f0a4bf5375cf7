/*
 * Mutable set of claim fields, filled through setters and passed to Backend.uploadData. Every
 * field stays null until it is set, so readers must allow missing values.
 */
package de.britero.easyclaim.backend;

/**
 * The claim's fields sent with uploadData.
 */
public class UploadParams {
    private String claimNumber;
    private String vinNumber;
    private String email;
    /**
     * An Integer rather than an int, so a missing mileage stays null instead of reading as 0.
     */
    private Integer mileage;
    private String notificationToken;

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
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

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }
}
