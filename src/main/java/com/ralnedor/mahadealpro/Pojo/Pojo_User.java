/*
 * Carries the login response that Gson builds for UserServices.login and Encryptlogin, with each
 * field bound to the server key named in its @SerializedName annotation. The getters and setters
 * only read and write the fields; nothing is validated or derived.
 */
package com.ralnedor.mahadealpro.Pojo;

import com.google.gson.annotations.SerializedName;

public class Pojo_User {

    @SerializedName("RegId")
    private String RegId;
    @SerializedName("PersonName")
    private String PersonName;
    @SerializedName("BusinessName")
    private String BusinessName;
    @SerializedName("PinValidUpTo")
    private String PinValidUpTo;
    /**
     * Pin_Amount is a boxed Double, so a response without that key leaves it null. The int fields
     * PackageStatus and Pin_AmountApplicatible stay 0 instead. Callers that unbox Pin_Amount need
     * a null check.
     */
    @SerializedName("Pin_Amount")
    private Double Pin_Amount;

    public String getRegId() {
        return RegId;
    }

    public void setRegId(String regId) {
        RegId = regId;
    }

    public String getPersonName() {
        return PersonName;
    }

    public void setPersonName(String personName) {
        PersonName = personName;
    }

    public String getBusinessName() {
        return BusinessName;
    }

    public void setBusinessName(String businessName) {
        BusinessName = businessName;
    }

    public String getPinValidUpTo() {
        return PinValidUpTo;
    }

    public void setPinValidUpTo(String pinValidUpTo) {
        PinValidUpTo = pinValidUpTo;
    }

    public Double getPin_Amount() {
        return Pin_Amount;
    }

    public void setPin_Amount(Double pin_Amount) {
        Pin_Amount = pin_Amount;
    }

    public int getPackageStatus() {
        return PackageStatus;
    }

    public void setPackageStatus(int packageStatus) {
        PackageStatus = packageStatus;
    }

    public int getPin_AmountApplicatible() {
        return Pin_AmountApplicatible;
    }

    public void setPin_AmountApplicatible(int pin_AmountApplicatible) {
        Pin_AmountApplicatible = pin_AmountApplicatible;
    }

    @SerializedName("PackageStatus")
    private int PackageStatus;
    @SerializedName("Pin_AmountApplicatible")
    private int Pin_AmountApplicatible;
}
