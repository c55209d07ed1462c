/*
 * Persists the current login as separate keys in a preference store opened as wa_sdk_login_config
 * through WASharedPrefHelper. Each field has a save, a get that returns a default when unset, and
 * a reset that removes the key. saveLoginData writes a whole WALoginResult, getLoginData rebuilds
 * one from the stored keys, and reset clears the fields a logout drops.
 */
package com.wa.sdk.wa.user;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;

public class WALoginSession {
	
	private WASharedPrefHelper mSharedPrefHelper;

	public WALoginSession(Context context){
		mSharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_login_config");
	}

	public void saveLoginFlowType(int gameFlow) {
		mSharedPrefHelper.saveInt("wa_sdk_login_flow", gameFlow);
	}
	
	/**
	 * Also writes the cached-type key, which reset() leaves in place, so getLastLoginPlatform
	 * still reports the platform after a logout.
	 */
	public void saveLoginPlatform(String loginPlatform){
		mSharedPrefHelper.saveString("wa_sdk_login_platform", loginPlatform);
		saveLastLoginPlatform(loginPlatform);
	}

	public void saveLastLoginPlatform(String cachedLoginPlatform) {
		mSharedPrefHelper.saveString("wa_sdk_login_cached_type", cachedLoginPlatform);
	}
	
	/**
	 * WA-side credentials; WALogin reuses them for the next login on the same platform and for
	 * token refresh.
	 */
	public void saveWALoginData(String userId, String token){
		mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", userId);
		mSharedPrefHelper.saveString("wa_sdk_login_wa_token", token);
	}

	public void saveWAUserName(String userName){
		mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_name", userName);
	}
	
	public void savePlatformLoginData(String platformUserId, String platformToken){
		mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", platformUserId);
		mSharedPrefHelper.saveString("wa_sdk_login_platform_token", platformToken);
	}

	public void saveIsBindMobile(boolean isBindMobile) {
		mSharedPrefHelper.saveBoolean("wa_sdk_is_bind_mobile", isBindMobile);
	}

	public void saveRealNameStatus(int realNameStatus) {
		mSharedPrefHelper.saveInt("wa_sdk_real_name_status", realNameStatus);
	}

	public void saveLoginRealName(int loginRealName) {
		mSharedPrefHelper.saveInt("wa_sdk_login_need_real_name", loginRealName);
	}

	public void savePaymentRealName(int paymentRealName) {
		mSharedPrefHelper.saveInt("wa_sdk_payment_need_real_name", paymentRealName);
	}

	public void saveLoginData(WALoginResult loginResult) {
		saveLoginPlatform(loginResult.getPlatform());
		// WA credentials are written for every platform. For WINGA the branch writes the same pair
		// again, while other platforms also store their platform user id and token.
		saveWALoginData(loginResult.getUserId(), loginResult.getToken());
		if("WINGA".equals(loginResult.getPlatform())){
			saveWALoginData(loginResult.getUserId(), loginResult.getToken());
		}else{
			savePlatformLoginData(loginResult.getPlatformUserId(),loginResult.getPlatformToken());
		}
		// The bind flag, the real-name status and the login and payment real-name flags are stored
		// after the credentials. userFlag, isBindUser and first-login are not persisted.
		saveIsBindMobile(loginResult.isBindMobile());
		saveRealNameStatus(loginResult.getUserStatus());
		saveLoginRealName(loginResult.getLoginRna());
		savePaymentRealName(loginResult.getPaymentRna());
	}

	public int getLoginFlowType() {
		// Defaults to 1 when no flow has been saved.
		return mSharedPrefHelper.getInt("wa_sdk_login_flow", 1);
	}
	
	public String getLoginPlatform(){
		return mSharedPrefHelper.getString("wa_sdk_login_platform", "");
	}

	public String getLastLoginPlatform() {
		return mSharedPrefHelper.getString("wa_sdk_login_cached_type", "");
	}

	public boolean getIsBindMobile() {
		return mSharedPrefHelper.getBoolean("wa_sdk_is_bind_mobile", false);
	}

	public int getRealNameStatus() {
		// An unset real-name status reads as 1, while the login and payment flags below read as 0.
		return mSharedPrefHelper.getInt("wa_sdk_real_name_status", 1);
	}

	public int getLoginRealName() {
		return mSharedPrefHelper.getInt("wa_sdk_login_need_real_name", 0);
	}

	public int getPaymentRealName() {
		return mSharedPrefHelper.getInt("wa_sdk_payment_need_real_name", 0);
	}

	public String getUserId(){
		return mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
	}

	public String getToken(){
		return mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
	}

	public String getWAUserName(){
		return mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_name", "");
	}
	
	public String getPlatformUserId(){
		return mSharedPrefHelper.getString("wa_sdk_login_platform_user_id", "");
	}
	
	public String getPlatformToken(){
		return mSharedPrefHelper.getString("wa_sdk_login_platform_token", "");
	}

	/**
	 * Rebuilds a result from the stored keys; fields that are never persisted, such as userFlag,
	 * are left unset.
	 */
	public WALoginResult getLoginData(){
		String platform = getLoginPlatform();
		String token = getToken();
		// Both platform and WA token must be non-empty, otherwise the result is null. Example:
		// after resetWALoginData the token reads "", so null is returned even though the platform
		// is still stored.
		if(!StringUtil.isEmpty(platform) && !StringUtil.isEmpty(token)){
			WALoginResult mLoginResult = new WALoginResult();
			mLoginResult.setPlatform(platform);
			mLoginResult.setUserId(getUserId());
			mLoginResult.setToken(token);
			mLoginResult.setPlatformUserId(getPlatformUserId());
			mLoginResult.setPlatformToken(getPlatformToken());
			mLoginResult.setBindMobile(getIsBindMobile());
			mLoginResult.setUserStatus(getRealNameStatus());
			mLoginResult.setLoginRna(getLoginRealName());
			mLoginResult.setPaymentRna(getPaymentRealName());
			return mLoginResult;
		}
		
		return null;
	}

	public void resetLoginFlowType() {
		mSharedPrefHelper.remove("wa_sdk_login_flow");
	}
	
	public void resetLoginPlatform(){
		mSharedPrefHelper.remove("wa_sdk_login_platform");
	}

	public void resetLastLoginPlatform() {
		mSharedPrefHelper.remove("wa_sdk_login_cached_type");
	}

	public void resetWALoginData(){
		mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
		mSharedPrefHelper.remove("wa_sdk_login_wa_token");
	}

	public void resetWAUserName(){
		mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_name");
	}
	
	public void resetPlatformLoginData(){
		mSharedPrefHelper.remove("wa_sdk_login_platform_user_id");
		mSharedPrefHelper.remove("wa_sdk_login_platform_token");
	}

	public void resetIsBindMobiel() {
		mSharedPrefHelper.remove("wa_sdk_is_bind_mobile");
	}

	public void resetRealNameStatus() {
		mSharedPrefHelper.remove("wa_sdk_real_name_status");
	}

	public void resetLoginRealName() {
		mSharedPrefHelper.remove("wa_sdk_login_need_real_name");
	}

	public void resetPaymentRealName() {
		mSharedPrefHelper.remove("wa_sdk_payment_need_real_name");
	}

	/**
	 * Removes the platform, both credential pairs, the flow type and the bind and real-name
	 * fields. The cached last-login platform and the WA user name survive.
	 */
	public void reset(){
		resetLoginPlatform();
		resetWALoginData();
		resetPlatformLoginData();
		resetLoginFlowType();
		resetIsBindMobiel();
		resetRealNameStatus();
		resetLoginRealName();
		resetPaymentRealName();
	}
	
}
