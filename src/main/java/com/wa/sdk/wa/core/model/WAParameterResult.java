/*
 * Carries a set of parameter values as plain fields on top of WAResult, and toString appends
 * WAResult's own output. Values are only stored and returned: no method here checks, parses or
 * converts them, so the ranges and meanings of the int flags are left to the code that reads them.
 * Fields without an initializer read as null, 0 or false until set, and a few fields are given
 * explicit starting values instead.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;

public class WAParameterResult extends WAResult {
    /**
     * The String fields here start as null, so their getters return null until set, unlike
     * cpsDownloadUrl, which starts as "".
     */
    private String fbSecretKey;
    private String afadChannelId;
    private String rycadChannelId;
    private String afadAppKey;
    /**
     * These two switches default to false when no setter has run.
     */
    private boolean enableExtend;
    private boolean enableHotPatch;
    /**
     * These int values are returned exactly as stored, with no unit conversion or bounds check; an
     * unset one reads 0.
     */
    private int reorderLimitTime;
    private int paymentReportTime;
    private int heartBeatTime;
    /**
     * Starting at "" means getCpsDownloadUrl returns null only if null is passed to its setter.
     */
    private String cpsDownloadUrl = "";
    /**
     * enableNewAccount and enableChangeAccount start at 1, while the other int flags start at 0,
     * so a result whose setters never ran reports 1 for these two.
     */
    private int enableNewAccount = 1;
    private int enableChangeAccount = 1;
    /**
     * isTestDevice and uploadPurchaseLog are ints rather than booleans, and are given an explicit
     * starting value of 0.
     */
    private int isTestDevice = 0;               // 是否测试设备
    private int uploadPurchaseLog = 0;
    private String userAgreementUrl;            //用户协议的url
    private int adVideoCacheExpiredTime;        //广告缓存过期时间
    private int adVideoCacheCount;              //广告缓存最大数量
    /**
     * Kept as the strings given; this class does no parsing or validation of their content.
     */
    private String hwGamePublicKey;
    private String hwPayRsaPublic;
    /**
     * Both are ints with an implicit 0 start, unlike the account flags above that start at 1.
     */
    private int enableBindAccount;          //是否可以绑定
    private int enableUnbindAccount;        //是否可以解绑定
    /**
     * Stored as a String, so any comparison against it is textual unless the caller parses it
     * first.
     */
    private String privacyUpdateTime;           //隐私更新时间
    private String privacyUrl;                  //隐私url
    private int userCenterStatus;                  //个人中心状态

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }

    public void setPrivacyUpdateTime(String privacyUpdateTime) {
        this.privacyUpdateTime = privacyUpdateTime;
    }

    public String getFbSecretKey() {
        return fbSecretKey;
    }

    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public String getAfadChannelId() {
        return afadChannelId;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public String getRycadChannelId() {
        return rycadChannelId;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    public String getAfadAppKey() {
        return afadAppKey;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    public boolean isEnableExtend() {
        return enableExtend;
    }

    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    public int getReorderLimitTime() {
        return reorderLimitTime;
    }

    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }

    public int getPaymentReportTime() {
        return paymentReportTime;
    }

    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }

    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }

    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }

    /**
     * Returns the raw int with no mapping to a boolean; on a fresh instance this is 1.
     */
    public int getEnableNewAccount() {
        return enableNewAccount;
    }

    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }

    /**
     * Also returns the raw stored int, which is 1 on a fresh instance.
     */
    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }

    public int getIsTestDevice() {
        return isTestDevice;
    }

    public void setIsTestDevice(int isTestDevice) {
        this.isTestDevice = isTestDevice;
    }

    /**
     * Returns 0 unless a setter has stored another value.
     */
    public int getUploadPurchaseLog() {
        return uploadPurchaseLog;
    }

    public void setUploadPurchaseLog(int uploadPurchaseLog) {
        this.uploadPurchaseLog = uploadPurchaseLog;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public int getAdVideoCacheExpiredTime() {
        return adVideoCacheExpiredTime;
    }

    public void setAdVideoCacheExpiredTime(int adVideoCacheExpiredTime) {
        this.adVideoCacheExpiredTime = adVideoCacheExpiredTime;
    }

    public int getAdVideoCacheCount() {
        return adVideoCacheCount;
    }

    public void setAdVideoCacheCount(int adVideoCacheCount) {
        this.adVideoCacheCount = adVideoCacheCount;
    }

    public String getHwGamePublicKey() {
        return hwGamePublicKey;
    }

    public void setHwGamePublicKey(String hwGamePublicKey) {
        this.hwGamePublicKey = hwGamePublicKey;
    }

    public String getHwPayRsaPublic() {
        return hwPayRsaPublic;
    }

    public void setHwPayRsaPublic(String hwPayRsaPublic) {
        this.hwPayRsaPublic = hwPayRsaPublic;
    }

    public int getEnableBindAccount() {
        return enableBindAccount;
    }

    public void setEnableBindAccount(int enableBindAccount) {
        this.enableBindAccount = enableBindAccount;
    }

    public int getEnableUnbindAccount() {
        return enableUnbindAccount;
    }

    public void setEnableUnbindAccount(int enableUnbindAccount) {
        this.enableUnbindAccount = enableUnbindAccount;
    }

    public int getUserCenterStatus() {
        return userCenterStatus;
    }

    public void setUserCenterStatus(int userCenterStatus) {
        this.userCenterStatus = userCenterStatus;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and an unset one prints as 'null', e.g.
        // privacyUrl='null'. enableBindAccount, enableUnbindAccount and userCenterStatus are also
        // quoted although they are ints, e.g. enableBindAccount='0'. After the closing brace and a
        // space comes the output of WAResult.toString.
        return "WAParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                ", reorderLimitTime=" + reorderLimitTime +
                ", paymentReportTime=" + paymentReportTime +
                ", heartBeatTime=" + heartBeatTime +
                ", cpsDownloadUrl='" + cpsDownloadUrl + '\'' +
                ", enableNewAccount=" + enableNewAccount +
                ", enableChangeAccount=" + enableChangeAccount +
                ", isTestDevice=" + isTestDevice +
                ", uploadPurchaseLog=" + uploadPurchaseLog +
                ", userAgreementUrl='" + userAgreementUrl + '\'' +
                ", adVideoCacheExpiredTime=" + adVideoCacheExpiredTime +
                ", adVideoCacheCount=" + adVideoCacheCount +
                ", hwGamePublicKey='" + hwGamePublicKey + '\'' +
                ", hwPayRsaPublic='" + hwPayRsaPublic + '\'' +
                ", enableBindAccount='" + enableBindAccount + '\'' +
                ", enableUnbindAccount='" + enableUnbindAccount + '\'' +
                ", privacyUpdateTime='" + privacyUpdateTime + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                ", userCenterStatus='" + userCenterStatus + '\'' +
                "} " + super.toString();
    }
}
