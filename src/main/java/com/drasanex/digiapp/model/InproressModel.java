/*
 * Holds the text fields of one in-progress task as plain strings: ids, assignment details,
 * amounts, approval and status, and the app's name, descriptions, icon, button label and links.
 * Values are stored exactly as given, with no parsing or checks. Nothing is set at construction,
 * so every field stays null until its setter runs.
 */
package com.drasanex.digiapp.model;

public class InproressModel {
    private String package_ID;
    private String workassign_Date;
    private String workassign_By;
    private String workStatus;
    /**
     * The credit is kept as text, so any sum or comparison must parse it first; null or a
     * non-number would fail there, not here.
     */
    private String amount_Credit;
    private String approved_Amount;
    private String approved_By;
    private String status;
    private String package_Name;
    private String shortAppSdesc;
    private String appSdesc;
    /**
     * The icon is kept as received text; nothing here loads it or checks it.
     */
    private String icon;
    private String clickBLabel;
    /**
     * webUrl and work_url are two separate links, each set and read on its own.
     */
    private String webUrl;
    private String work_url;

    public String getPackage_ID() {
        return package_ID;
    }

    public void setPackage_ID(String package_ID) {
        this.package_ID = package_ID;
    }

    public void setWorkassign_Date(String workassign_Date) {
        this.workassign_Date = workassign_Date;
    }

    public void setWorkassign_By(String workassign_By) {
        this.workassign_By = workassign_By;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getAmount_Credit() {
        return amount_Credit;
    }

    public void setAmount_Credit(String amount_Credit) {
        this.amount_Credit = amount_Credit;
    }

    public void setApproved_Amount(String approved_Amount) {
        this.approved_Amount = approved_Amount;
    }

    public void setApproved_By(String approved_By) {
        this.approved_By = approved_By;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPackage_Name() {
        return package_Name;
    }

    public void setPackage_Name(String package_Name) {
        this.package_Name = package_Name;
    }

    public String getShortAppSdesc() {
        return shortAppSdesc;
    }

    public void setShortAppSdesc(String shortAppSdesc) {
        this.shortAppSdesc = shortAppSdesc;
    }

    public String getAppSdesc() {
        return appSdesc;
    }

    public void setAppSdesc(String appSdesc) {
        this.appSdesc = appSdesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getClickBLabel() {
        return clickBLabel;
    }

    public void setClickBLabel(String clickBLabel) {
        this.clickBLabel = clickBLabel;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWork_url() {
        return work_url;
    }

    public void setWork_url(String work_url) {
        this.work_url = work_url;
    }
}
