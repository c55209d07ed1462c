/*
 * Links third-party login accounts to the signed-in user and manages those links: binding,
 * unbinding, listing bound accounts, creating a new account, and resolving user ids in batches.
 * Public entry points check state, then run AsyncTask subclasses. Each task signs its fields with
 * an MD5 hex digest, POSTs them to the SDK base URL, and turns the JSON `code` into a result that
 * onPostExecute hands back on the main thread. The singleton keeps shared state: the
 * account-manager callback, the bind and unbind cancel flags, and the running task references. For
 * binding, the steps run in order: optionally query bound accounts, log into the target platform,
 * then send the bind request; a 4014 reply triggers refreshToken and one retry.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class WAAccountManager extends WALogin {

	/**
	 * Result code the account activity reports; the constructor's handler acts only on this code
	 * together with a non-null Intent.
	 */
	public static final int RESULT_ACCOUNT_CHANGED = 0x02;
	/**
	 * One request code serves both startActivityForResult in openAccountManager and the handler
	 * registration in the constructor, so the activity's result is routed back to that handler.
	 */
	private static final int REQUEST_CODE_ACCOUNT_MANAGER = WACallbackManagerImpl.RequestCodeOffset.AccountManager.toRequestCode();
	/**
	 * Created lazily under the class lock in getInstance; the constructor's handler registration
	 * therefore runs once per instance.
	 */
	private static WAAccountManager mInstance = null;

	/**
	 * Set by openAccountManager and replaced on each call, so only the most recent caller hears
	 * about login-account and bound-account changes.
	 */
	private WAAccountCallback mAccountCallback = null;
	/**
	 * Raised by cancelBinding and cleared at the start of bindingAccount and doBindAccount; it is
	 * read after each asynchronous step, so a cancel that arrives between steps ends the flow with
	 * onCancel instead of a new request.
	 */
	private boolean mBindCanceled = false;
	/**
	 * Raised by cancelUnBinding; the unbind flow reads it once, after the bound-account query
	 * returns and before the unbind request is sent.
	 */
	private boolean mUnBindCanceled = false;

	/**
	 * Running bind request; cleared when it finishes or is cancelled, so cancelBinding only
	 * reaches a live task.
	 */
	private BindAccountTask mBindAccountTask;
	/**
	 * Running unbind request; cleared in its onPostExecute or by cancelUnBinding.
	 */
	private UnbindAccountTask mUnBinUnbindAccountTask;

	private WAAccountManager() {
		// Handles results for the account activity: returns true to consume a changed-account
		// result and false for anything else.
		registerCallbackImpl(REQUEST_CODE_ACCOUNT_MANAGER, new WACallbackManagerImpl.Callback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (RESULT_ACCOUNT_CHANGED == resultCode && null != data) {
					// getParcelableExtra yields null when the key is absent, in which case the
					// callback receives a null login result.
					WALoginResult loginResult = data.getParcelableExtra(
							"wa_sdk_extra_data");
					if (null != mAccountCallback) {
						mAccountCallback.onLoginAccountChanged(loginResult);
					}
					return true;
				}
				return false;
			}
		});
	}

	public static WAAccountManager getInstance() {
		// Locking on the class makes concurrent first calls create a single instance; every later
		// call still takes the lock.
		synchronized (WAAccountManager.class) {
			if (mInstance == null) {
				mInstance = new WAAccountManager();
			}
			return mInstance;
		}
	}

	/**
	 * @param context 上下文
	 */
	@Override
	public void initialize(Context context) {
		super.initialize(context);
	}

	/**
	 * 打开账户管理页面
	 */
	public void openAccountManager(Activity context,
										  WAAccountCallback callback) {
		// A null activity returns without storing the callback or calling it back.
		if (null == context)
			return;

		resetContextIfNeeded(context);

		// Stored before the activity starts so the result handler registered in the constructor
		// can reach it when the activity returns.
		mAccountCallback = callback;
		Intent intent = new Intent(context, WAAccountActivity.class);
		context.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_MANAGER);
	}

	/**
	 * Relays a bound-account change to the callback from openAccountManager; nothing happens if
	 * the manager was never opened.
	 */
	public void onBoundAccountChanged(boolean settingMain, WABindResult result) {
		if (null != mAccountCallback) {
			mAccountCallback.onBoundAccountChanged(settingMain, result);
		}
	}

	/**
	 * 绑定非WINGA账户
	 */
	public void bindingAccount(Activity activity,
							   @NonNull String bindPlatform,
							   String locale,
							   final WABindCallback callback) {

		// Checks run in order (initialized, allowed platform, logged in), and each failure reports
		// onError and stops before any network work.
		if (!mInitialized) {
			LogUtil.e(WASdkConstants.TAG, "Sdk uninitialized!");
			if (callback != null) {
				callback.onError(400, "Sdk uninitialized", null, null);
			}
			return;
		}

		resetContextIfNeeded(activity);

		// 判断账户平台
		if ("WINGA".equals(bindPlatform)) {
			// Binding the WINGA platform itself is refused with code 400.
			if (callback != null) {
				callback.onError(400, "The account platform " + bindPlatform + " is not allowed", null, null);
			}
			return;
		}

		// The user id comes from global properties, while the login platform comes from the
		// session; both are captured now and reused by the asynchronous steps.
		final String currentUserId = WASdkProperties.getInstance().getUserId();
		final String currentPlatform = mLoginSession.getLoginPlatform();
		// An empty user id means no one is signed in, reported with CODE_NOT_LOGIN.
		if (StringUtil.isEmpty(currentUserId)) {
			if (callback != null) {
				callback.onError(WACallback.CODE_NOT_LOGIN, "Not loginAccount yet", null, null);
			}
			return;
		}
		// 查询已绑定账户
		mBindCanceled = false;
		// A WINGA login uses the current user id as both the user and the previous-login id
		// without a query; any other login first queries bound accounts to choose which account to
		// present as the previous login.
		if ("WINGA".equals(currentPlatform)) {
			doBindAccount(activity, bindPlatform, currentUserId, currentUserId, currentPlatform, locale, callback);
		} else {
			// filterGuest is false, so guest links are kept and arrive renamed to WINGA by
			// QueryBoundAccountTask.
			queryBoundAccount(false, new WACallback<WAAccountResult>() {

				@Override
				public void onSuccess(int code, String message, WAAccountResult result) {
					// Defaults used when the query finds neither a WINGA link matching the client
					// id nor any other platform.
					String loginPlatform = currentPlatform;
					String loginPuserId = currentUserId;
					List<WAAccount> otherAccounts = new ArrayList<>();
					// Holds the puser ids of WINGA links; the only question asked of it is whether
					// the client id is among them.
					SortedSet<String> waAccounts = new TreeSet<>();
					for (WAAccount account : result.getAccounts()) {
						if ("WINGA".equals(account.getPlatform())) {
							waAccounts.add(account.getPlatformUserId());
						} else {
							otherAccounts.add(account);
						}
					}
					// If the client id is a WINGA puser id, the previous login is WINGA with the
					// current user id; otherwise it is the first non-WINGA account in server
					// order. Example: links [WINGA "c1", FACEBOOK "f9"] with client id "c1" give
					// WINGA/currentUserId; with client id "c2" they give FACEBOOK/"f9".
					if (waAccounts.contains(WASdkProperties.getInstance().getClientId())) {
						loginPlatform = "WINGA";
						loginPuserId = currentUserId;
					} else {
						if (otherAccounts.size() > 0) {
							WAAccount account = otherAccounts.get(0);
							loginPlatform = account.getPlatform();
							loginPuserId = account.getPlatformUserId();
						}
					}
					// No task exists during the query, so the flag is the only way a cancelBinding
					// issued meanwhile can stop the flow here.
					if (mBindCanceled) {
						if (callback != null) {
							callback.onCancel();
						}
						return;
					}
					// The user id sent is always the current one; only the previous-login pair
					// depends on the query.
					doBindAccount(activity, bindPlatform, currentUserId, loginPuserId, loginPlatform, locale, callback);
				}

				@Override
				public void onCancel() {
					if (callback != null) {
						callback.onCancel();
					}
				}

				@Override
				public void onError(int code, String message, WAAccountResult data, Throwable throwable) {
					if (callback != null) {
						callback.onError(code, message, null, throwable);
					}
				}
			});
		}
	}

	private void doBindAccount(Activity activity,
							   String bindPlatform,
							   String currentUserId,
							   String loginPuserId,
							   String loginPlatform,
							   String locale,
							   WABindCallback callback) {
		// Cleared again here, so only cancels issued after the platform login starts affect this
		// run.
		mBindCanceled = false;
		if (callback != null) {
			// Tells the caller the platform login is about to begin, before any login UI appears.
			callback.onLoginAccount(bindPlatform);
		}
		resetContextIfNeeded(activity);
		// 登陆三方账户
		loginPlatformAccount(activity, bindPlatform, new WACallback<WALoginResult>() {
			@Override
			public void onSuccess(int code, String message, WALoginResult loginResult) {
				// A cancel during the platform login turns even a successful login into onCancel.
				if (mBindCanceled) {
					if (callback != null) {
						callback.onCancel();
					}
					return;
				}
				// A successful callback with no result is treated as a failed login with code 400.
				if (loginResult == null) {
					if (callback != null) {
						callback.onError(400, "Binding account failed, loginAccount to account error", null, null);
					}
				} else {
					//获取三方授权
					LogUtil.i(WASdkConstants.TAG, "WAAccountManager--Binding account/loginAccount platform " + bindPlatform +
							" success.");
					// Captured once so the retry after a token refresh sends the same platform
					// credentials without logging into the platform again.
					String bindToken = loginResult.getPlatformToken();
					String bindPuserId = loginResult.getPlatformUserId();
					//进行绑定操作
					binding(currentUserId, loginPuserId, loginPlatform, bindPlatform, bindToken, bindPuserId, locale, new WABindCallback() {

						@Override
						public void onLoginAccount(String platform) {
							if (callback != null) {
								callback.onLoginAccount(platform);
							}
						}

						@Override
						public void onBindingAccount(String token, String platform) {
							if (callback != null) {
								callback.onBindingAccount(token, platform);
							}
						}

						@Override
						public void onSuccess(int code, String message, WABindResult data) {
							if (callback != null) {
								callback.onSuccess(code, message, data);
							}
						}

						@Override
						public void onCancel() {
							if (callback != null) {
								callback.onCancel();
							}
						}

						@Override
						public void onError(int code, String message, WABindResult data, Throwable throwable) {
							// The retry calls binding with the caller's own callback, not this
							// wrapper, so a second 4014 reaches the caller and the retry cannot
							// loop.
							if (4014 == code) {
								refreshToken(new WACallback<WALoginResult>() {

									@Override
									public void onSuccess(int retCode, String retMessage, WALoginResult data) {
										// binding checks mBindCanceled again, so a cancel during
										// the refresh still ends with onCancel.
										binding(currentUserId, loginPuserId, loginPlatform, bindPlatform, bindToken, bindPuserId, locale, callback);
									}

									@Override
									public void onCancel() {
										if (callback != null) {
											callback.onCancel();
										}
									}

									@Override
									public void onError(int code, String message, WALoginResult data, Throwable throwable) {
										// If the refresh fails, the caller gets the refresh's code
										// and message rather than the original bind error.
										if (callback != null) {
											callback.onError(code, message, null, null);
										}
									}
								});
							} else {
								if (callback != null) {
									callback.onError(code, message, data, throwable);
								}
							}
						}
					});
				}
			}

			@Override
			public void onCancel() {
				if (callback != null) {
					callback.onCancel();
				}
			}

			@Override
			public void onError(int code, String message, WALoginResult data, Throwable throwable) {
				// Any platform login error becomes code 400, with the throwable's message appended
				// when one is present; the original code is not passed on.
				if (callback != null) {
					callback.onError(400, "Binding account failed, loginAccount to account error:" +
							(null == throwable ? "" : throwable.getMessage()), null, null);
				}
			}
		});
	}

	public void cancelBinding() {
		// The flag stops steps that have not started yet; a running bind task is cancelled below,
		// and its cancel() delivers onCancel to that task's callback.
		mBindCanceled = true;
		if (null != mBindAccountTask && !mBindAccountTask.isCancelled()) {
			mBindAccountTask.cancel();
		}
		mBindAccountTask = null;
	}

	/**
	 * 查询绑定的账户，会使用AsyncTask，须在主线程中调用
	 *
	 * @param filterGuest 是否过滤游客账户
	 * @param callback    WACallback回调
	 */
	public void queryBoundAccount(final boolean filterGuest, final WACallback<WAAccountResult> callback) {

		// Checked before a task is created, so an uninitialized SDK never issues the request.
		if (!mInitialized) {
			LogUtil.e(WASdkConstants.TAG, "Sdk uninitialized!");
			if (callback != null) {
				callback.onError(400, "Login sdk uninitialized", null, null);
			}
			return;
		}

		// Only this first task gets the 4014 wrapper; the retry task is given the caller's
		// callback, so a repeated 4014 is reported instead of retried.
		new QueryBoundAccountTask(new WACallback<WAAccountResult>() {

			@Override
			public void onSuccess(int code, String message, WAAccountResult data) {
				if (null != callback) {
					callback.onSuccess(code, message, data);
				}
			}

			@Override
			public void onCancel() {
				if (null != callback) {
					callback.onCancel();
				}
			}

			@Override
			public void onError(int code, String message, WAAccountResult data, Throwable throwable) {
				if (4014 == code) {
					refreshToken(new WACallback<WALoginResult>() {

						@Override
						public void onSuccess(int retCode, String retMessage, WALoginResult loginData) {
							// A new task is needed because an AsyncTask instance can execute only
							// once.
							new QueryBoundAccountTask(callback).execute(filterGuest);
						}

						@Override
						public void onCancel() {
							if (null != callback) {
								callback.onCancel();
							}
						}

						@Override
						public void onError(int retCode, String retMessage, WALoginResult loginData, Throwable retThrowable) {
							if (null != callback) {
								// If the refresh fails, the original query error is reported, not
								// the refresh error.
								callback.onError(code, message, data, throwable);
							}
						}
					});
				} else {
					if (null != callback) {
						callback.onError(code, message, data, throwable);
					}
				}
			}
		}).execute(filterGuest);
	}

	/**
	 * 解绑账户
	 */
	public void unBindAccount(final String bindPlatform, final String puserId, final WACallback<WAResult> callback) {
		if (!mInitialized) {
			LogUtil.e(WASdkConstants.TAG, "Sdk uninitialized!");
			if (callback != null) {
				callback.onError(400, "Sdk uninitialized", null, null);
			}
			return;
		}
		// 判断账户平台
		if ("WINGA".equals(bindPlatform)) {
			if (callback != null) {
				callback.onError(400, "The account platform " + bindPlatform + " is not allowed", null, null);
			}
			return;
		}
		// Cleared before the query so a cancel from an earlier unbind does not affect this one.
		mUnBindCanceled = false;
		// 查询已绑定账户
		queryBoundAccount(false, new WACallback<WAAccountResult>() {

			@Override
			public void onSuccess(int code, String message, WAAccountResult result) {
				List<WAAccount> accounts = result.getAccounts();
				// An empty or missing list of bound accounts is reported as -209.
				if (accounts == null || accounts.isEmpty()) {
					if (callback != null) {
						callback.onError(-209, "No account bound!", null, null);
					}
					return;
				}
				// Keyed by platform, so two links on one platform count once, and the later one in
				// server order is kept.
				SortedMap<String, WAAccount> otherAccounts = new TreeMap<>();
				SortedSet<String> waAccounts = new TreeSet<>();
				for (WAAccount account : accounts) {
					if ("WINGA".equals(account.getPlatform())) {
						waAccounts.add(account.getPlatformUserId());
					} else {
						otherAccounts.put(account.getPlatform(), account);
					}
				}
				// Unbinding is allowed only with at least two non-WINGA platforms, or exactly one
				// plus a WINGA link whose puser id equals the client id. Examples: {FACEBOOK,
				// GOOGLE} is allowed; {FACEBOOK} plus WINGA client id is allowed; {FACEBOOK} alone
				// or no other platform gives -210.
				if (otherAccounts.size() <= 1 && (otherAccounts.size() != 1 || !waAccounts.contains(WASdkProperties.getInstance().getClientId()))) {
					if (callback != null) {
						callback.onError(-210, "Account not allow to unbind", null, null);
					}
					return;
				}
				// This is the only cancel check in the unbind flow; once the unbind task starts,
				// cancelUnBinding acts through the task itself.
				if (mUnBindCanceled) {
					if (callback != null) {
						callback.onCancel();
					}
					return;
				}
				unbind(bindPlatform, puserId, new WACallback<WAResult>() {

					@Override
					public void onSuccess(int code, String message, WAResult data) {
						if (null != callback) {
							callback.onSuccess(code, message, data);
						}
					}

					@Override
					public void onCancel() {
						if (null != callback) {
							callback.onCancel();
						}
					}

					@Override
					public void onError(int code, String message, WAResult data, Throwable throwable) {
						if (4014 == code) {
							// token过期
							refreshToken(new WACallback<WALoginResult>() {

								@Override
								public void onSuccess(int retCode, String retMessage, WALoginResult loginData) {
									// The retry uses the caller's callback directly, so a second
									// 4014 is reported rather than retried.
									unbind(bindPlatform, puserId, callback);
								}

								@Override
								public void onCancel() {
									if (null != callback) {
										callback.onCancel();
									}
								}

								@Override
								public void onError(int retCode, String retMessage, WALoginResult loginData, Throwable retThrowable) {
									if (null != callback) {
										// A refresh failure reports the original unbind error
										// captured from the enclosing call.
										callback.onError(code, message, data, throwable);
									}
								}
							});
						} else {
							if (null != callback) {
								callback.onError(code, message, data, throwable);
							}
						}
					}
				});
			}

			@Override
			public void onCancel() {
				if (null != callback) {
					callback.onCancel();
				}
			}

			@Override
			public void onError(int code, String message, WAAccountResult data, Throwable throwable) {
				if (null != callback) {
					callback.onError(code, message, data, throwable);
				}
			}
		});
	}

	public void cancelUnBinding() {
		// The flag only matters before the unbind request is sent; after that, the running task's
		// cancel() delivers onCancel.
		mUnBindCanceled = true;
		if (null != mUnBinUnbindAccountTask && !mUnBinUnbindAccountTask.isCancelled()) {
			mUnBinUnbindAccountTask.cancel();
		}
		mUnBinUnbindAccountTask = null;
	}

	/**
	 * 创建新账户
	 */
	public void createNewAccount(WACallback<WALoginResult> callback) {
		// Unlike the other entry points there is no initialization check; the task signs with the
		// session token when one exists.
		new CreateAccountTask(callback).execute(new String[]{});
	}

	/**
	 * 查询WAUserId(阻塞线程，请放在子线程和AsyncTask中处理)
	 *
	 * @param platform   平台
	 * @param waitQuerys 项请列表
	 */
	public List<WAUser> queryWAUserIdAndWaite(String platform, List<WAUser> waitQuerys) {

		// Lists of 100 or fewer go out as a single request. Longer lists recurse on the tail
		// before sending the first 100. For 250 users, ids 200–249 are requested first, then
		// 100–199, then 0–99, and the results are appended in that order.
		List<WAUser> users = new ArrayList<>();
		if (null == waitQuerys || waitQuerys.isEmpty()) {
			return users;
		}

		if (waitQuerys.size() > 100) {
			// subList returns views of the caller's list, so that list must not be structurally
			// changed while this runs.
			List<WAUser> waitQuerys1 = waitQuerys.subList(0, 100);
			users.addAll(queryWAUserIdAndWaite(platform, waitQuerys.subList(100, waitQuerys.size())));
			waitQuerys = waitQuerys1;
		}
		try {
			users.addAll(sendQueryWAUserIdRequestAndWaite(platform, waitQuerys));
		} catch (Exception e) {
			users.addAll(waitQuerys);
		}
		return users;
	}

	/**
	 * 登陆三方账户
	 */
	private void loginPlatformAccount(Activity context, String platform, final WACallback<WALoginResult> callback) {
		// 加载User用户模块Api
		final WAIUser waUser = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
		// The component is looked up by platform name and the "USR" type; a null result means that
		// platform has no login module and is reported as CODE_API_NOT_SUPPORTED.
		if (null == waUser) {
			if (callback != null) {
				callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login api not supported for " + platform + " platform : load api failed", null, null);
			}
			return;
		}
		// 登录三方平台获取token
		waUser.login(context, true, callback, null);
	}

	/**
	 * 解绑账户
	 */
	private void unbind(String platform, String puserId, WACallback<WAResult> callback) {
		// Kept in a field so cancelUnBinding can cancel the request while it runs.
		mUnBinUnbindAccountTask = new UnbindAccountTask(callback);
		mUnBinUnbindAccountTask.execute(platform, puserId);
	}

	/**
	 * 绑定三方账户
	 *
	 * @param userId        当前userId
	 * @param loginPuserId  当前登录账户
	 * @param bindPlatform  绑定账户平台
	 * @param bindToken     绑定账户授权凭证
	 * @param bindPuserId   绑定账户用户ID
	 * @param callback      绑定结果回调
	 */
	private void binding(final String userId,
						 final String loginPuserId,
						 final String loginPlatform,
						 final String bindPlatform,
						 final String bindToken,
						 final String bindPuserId,
						 String locale,
						 WABindCallback callback) {
		// Checked here because binding is reached both from doBindAccount and from the retry after
		// a token refresh.
		if (mBindCanceled) {
			if (callback != null) {
				callback.onCancel();
			}
			return;
		}
		if (callback != null) {
			// Reported before the request is started, once per attempt, so a retry reports it
			// again.
			callback.onBindingAccount(bindPlatform, bindToken);
		}
		// Only GOOGLE gets the JSON {"googleNewAuth":"Y"}; every other platform sends an empty
		// string, and this value goes into both the signature and the extra parameter.
		String net = "";
		if ("GOOGLE".equals(bindPlatform)) {
			try {
				JSONObject netJson = new JSONObject();
				netJson.putOpt("googleNewAuth", "Y");
				net = netJson.toString();
			} catch (JSONException e) {
				// JSON处理错误
				LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
			}
		}
		// Nulls become "" because StringBuilder.append(null) writes the text "null" into the
		// signature; the task reads these values by position 0 to 7, so their order must match.
		mBindAccountTask = new BindAccountTask(callback);
		mBindAccountTask.execute(userId,
				loginPuserId,
				loginPlatform,
				bindPlatform,
				bindToken == null ? "" : bindToken,
				bindPuserId == null ? "" : bindPuserId,
				locale == null ? "" : locale,
				net == null ? "" : net);
	}

	/**
	 * 注册回调接口
	 *
	 * @param requestCode 请求代码
	 * @param impl        回调接口
	 */
	private void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback impl) {
		// Registers with the shared callback manager under the given request code.
		WACallbackManager.getInstance()
				.registerCallbackImpl(requestCode, impl);
	}

	/**
	 * 发送查询WA_USER_ID请求
	 */
	@SneakyThrows
	private List<WAUser> sendQueryWAUserIdRequestAndWaite(String platform, List<WAUser> waitQuerys) {

		// Returns null for an empty list; queryWAUserIdAndWaite never passes one.
		if (null == waitQuerys || waitQuerys.isEmpty()) {
			return null;
		}

		List<WAUser> users = new ArrayList<>();
		StringBuilder puserIdsBuilder = new StringBuilder();
		// Keyed by id so ids in the response can be matched back to the requested users; duplicate
		// ids in the input collapse to one entry.
		final Map<String, WAUser> usersMap = new HashMap<>();
		for (WAUser item : waitQuerys) {
			usersMap.put(item.getId(), item);
			puserIdsBuilder.append(item.getId());
			puserIdsBuilder.append(",");
		}
		// Drops the trailing separator, so ids "a" and "b" become "a,b".
		puserIdsBuilder.deleteCharAt(puserIdsBuilder.lastIndexOf(","));
		String puserIds = puserIdsBuilder.toString();

		StringBuilder signStrBuilder = new StringBuilder();
		// The digest covers appId, appKey, userId, clientId, SDK version, platform and the id list
		// in that order; the key is never sent, while the other values also go out as request
		// parameters.
		signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId());
		signStrBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
		signStrBuilder.append(WASdkProperties.getInstance().getUserId());
		signStrBuilder.append(WASdkProperties.getInstance().getClientId());
		signStrBuilder.append(WASdkVersion.SDK_VER);
		signStrBuilder.append(platform);
		signStrBuilder.append(puserIds);

		String sign = null;
		// If MD5 is unavailable the sign stays null and the request is still sent.
		try {
			sign = WAUtil.getMD5Hex(signStrBuilder.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		Log.d(WASdkConstants.TAG, "WAAccountManager--Query WA user id/sign:" + sign);

		final SortedMap<String, Object> params = new TreeMap<String, Object>();
		params.put("appId", WASdkProperties.getInstance().getSdkAppId());
		params.put("clientId", WASdkProperties.getInstance().getClientId());
		params.put("os", WASdkProperties.getInstance().getOS());
		params.put("sdkVer", WASdkVersion.SDK_VER);
		params.put("userId", WASdkProperties.getInstance().getUserId());
		params.put("platform", platform);
		params.put("puserIds", puserIds);
		params.put("osign", sign);

		String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/user_list.do";
		HttpResult<String> result = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, params);
		String json = result.getResponseData();
		Log.d(WASdkConstants.TAG, "WAAccountManager--Query WA user id/response data:" + json);
		// Ids are set only when both the HTTP status and the JSON code are 200; any other outcome
		// returns the users with their ids unchanged.
		if (200 == result.getResponseCode()) {
			// A JSONException here propagates through SneakyThrows to queryWAUserIdAndWaite's
			// catch.
			JSONObject jsonObject = new JSONObject(json);
			int ret = jsonObject.optInt("code");
			if (200 == ret) {
				JSONArray arr = jsonObject.optJSONArray("data");
				if (null != arr) {
					for (int index = 0; index < arr.length(); index++) {
						JSONObject userJSONObj = arr.getJSONObject(index);
						if (null != userJSONObj) {
							String puserId = userJSONObj.optString("puserId");
							String userId = userJSONObj.optString("userId");
							// Writes the server's userId onto the requested user whose id matches
							// puserId.
							usersMap.get(puserId).setGhwUserId(userId);
						}
					}
				}
			}
		}
		// Taken from a HashMap, so the order may differ from the input order.
		users.addAll(usersMap.values());
		return users;
	}

	/**
	 * Sends the unbind request; positional parameters are the platform and the platform user id.
	 */
	private class UnbindAccountTask extends AsyncTask<String, Integer, WAResult> {
		private WACallback<WAResult> mmCallback;

		public UnbindAccountTask(WACallback<WAResult> callback) {
			mmCallback = callback;
		}

		@Override
		protected WAResult doInBackground(String... params) {
			WAResult result = new WAResult();
			// Fewer than two parameters ends the task with code 400 and no request.
			if (null == params || params.length < 2) {
				result.setCode(400);
				result.setMessage("Parameters error");
				return result;
			}
			String bindPlatform = params[0];
			String bindPuserId = params[1];

			final String userId = WASdkProperties.getInstance().getUserId();
			final String token = mLoginSession.getToken();

			// Both a user id and a session token are required; either one missing gives
			// CODE_NOT_LOGIN without a request.
			if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(token)) {
				result.setCode(WACallback.CODE_NOT_LOGIN);
				result.setMessage("Not loginAccount yet");
				return result;
			}

			StringBuilder signStrBuilder = new StringBuilder();
			// The digest covers appId, appKey, clientId, token, platform, puser id, SDK version
			// and userId in that order.
			signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId());
			signStrBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
			signStrBuilder.append(WASdkProperties.getInstance().getClientId());
			signStrBuilder.append(token);
			signStrBuilder.append(bindPlatform);
			signStrBuilder.append(bindPuserId);
			signStrBuilder.append(WASdkVersion.SDK_VER);
			signStrBuilder.append(userId);

			String sign = null;
			try {
				sign = WAUtil.getMD5Hex(signStrBuilder.toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Unbind account/sign:" + sign);

			final SortedMap<String, Object> unbindParams = new TreeMap<String, Object>();
			unbindParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
			unbindParams.put("clientId", WASdkProperties.getInstance().getClientId());
			unbindParams.put("os", WASdkProperties.getInstance().getOS());
			unbindParams.put("sdkVer", WASdkVersion.SDK_VER);
			unbindParams.put("userId", userId);
			unbindParams.put("ghwToken", token);
			unbindParams.put("platform", bindPlatform);
			unbindParams.put("pUserId", bindPuserId);
			unbindParams.put("osign", sign);

			// 解绑三方账户
			try {
				String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/disbind.do";
				HttpResult<String> response = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, unbindParams);

				String jsonString = response.getResponseData();
				LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Unbind account/response data:" + jsonString);
				// On HTTP 200 the JSON code becomes the result code, and the server message is
				// used when present, with a fixed text as the fallback.
				if (200 == response.getResponseCode()) {
					JSONObject jsonObject = new JSONObject(jsonString);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					result.setCode(ret);
					switch (ret) {
						case 200:
							result.setMessage(StringUtil.isEmpty(msg) ? "Unbind account success" : msg);
							break;
						default:
							result.setMessage(StringUtil.isEmpty(msg) ? "Unbind account failed" : msg);
							break;
					}
				} else {
					// On another HTTP status the body is still parsed, and its code and msg go
					// into the message only.
					JSONObject jsonObject = new JSONObject(jsonString);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					result.setMessage("Unbind account error: " + ret + (StringUtil.isEmpty(msg) ? "" : "---" + msg));
				}
			} catch (IOException | JSONException e) {
				// Network or parse failures become code 400 with the exception text as the
				// message.
				result.setCode(400);
				result.setMessage(e.toString());
				e.printStackTrace();
			}
			return result;
		}


		@Override
		protected void onPostExecute(WAResult result) {
			super.onPostExecute(result);

			// A cancelled task delivers nothing here; cancel() has already called onCancel.
			if (isCancelled()) {
				return;
			}

			int retCode = result.getCode();
			// 200 reports success; 4049 reports an error that carries the result object; any other
			// code reports an error with null data. The task field is then cleared.
			switch (retCode) {
				case 200:
					if (null != mmCallback) {
						mmCallback.onSuccess(200, result.getMessage(), result);
					}
					break;
				case 4049:
					if (null != mmCallback) {
						mmCallback.onError(result.getCode(), result.getMessage(), result, null);
					}
					break;
				default:
					if (null != mmCallback) {
						mmCallback.onError(result.getCode(), result.getMessage(), null, null);
					}
					break;

			}
			mUnBinUnbindAccountTask = null;
		}

		public boolean cancel() {
			// onCancel is delivered right away, before AsyncTask.cancel(true) interrupts the work,
			// and AsyncTask skips onPostExecute for cancelled tasks.
			if (null != mmCallback) {
				mmCallback.onCancel();
			}
			return this.cancel(true);
		}
	}

	/**
	 * Requests a new account and, on success, makes it the current session.
	 */
	private class CreateAccountTask extends AsyncTask<String, Integer, WALoginResult> {

		private WACallback<WALoginResult> mmCallback;

		public CreateAccountTask(WACallback<WALoginResult> callback) {
			mmCallback = callback;
		}

		@Override
		protected WALoginResult doInBackground(String... params) {

			WALoginResult result = new WALoginResult();

			StringBuilder stringBuilder = new StringBuilder();
			String userId = WASdkProperties.getInstance().getUserId();
			String token = mLoginSession.getToken();
			stringBuilder.append(WASdkProperties.getInstance().getSdkAppId());
			stringBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
			stringBuilder.append(WASdkVersion.SDK_VER);
			stringBuilder.append(WASdkProperties.getInstance().getClientId());
			// With a signed-in session, the token and userId are added to both the signature and
			// the parameters; without one, the signature covers only appId, appKey, SDK version
			// and clientId.
			if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
				stringBuilder.append(token);
				stringBuilder.append(userId);
			}
			String sign = null;
			try {
				sign = WAUtil.getMD5Hex(stringBuilder.toString());
			} catch (NoSuchAlgorithmException e) {
				LogUtil.e(WASdkConstants.TAG, "WAAccountManager--Create account/Get sign string failed: " + LogUtil.getStackTrace(e));
			}
			LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Create account/sign:" + sign);

			final SortedMap<String, Object> requestParams = new TreeMap<>();
			requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
			requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
			requestParams.put("os", WASdkProperties.getInstance().getOS());
			requestParams.put("sdkVer", WASdkVersion.SDK_VER);

			if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(token)) {
				requestParams.put("userId", userId);
				requestParams.put("ghwToken", token);
			}
			requestParams.put("osign", sign);

			try {
				HttpResult<String> resultStr = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/new_account.do", requestParams);
				String json = resultStr.getResponseData();
				LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Create account/response data:" + json);
				if (200 == resultStr.getResponseCode()) {
					JSONObject jsonObject = new JSONObject(json);
					int ret = jsonObject.optInt("code");
					result.setCode(ret);
					String msg = jsonObject.optString("msg");
					switch (ret) {
						case 200:
							result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);
							String gameUserId = null;
							String gameToken = null;
							// The returned userId and token fill both the game fields and the
							// platform fields, and the platform is set to WINGA.
							gameUserId = jsonObject.optString("userId");
							gameToken = jsonObject.optString("token");
							result.setUserId(gameUserId);
							result.setToken(gameToken);
							result.setPlatformUserId(gameUserId);
							result.setPlatformToken(gameToken);
							result.setPlatform("WINGA");
							break;
						default:
							// Any JSON code other than 200 is normalised to 400.
							result.setCode(400);
							result.setMessage(StringUtil.isEmpty(msg) ? "Http request error" : msg);
							break;
					}
				} else {
					JSONObject jsonObject = new JSONObject(json);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					// A non-200 HTTP status also yields code 400.
					result.setCode(400);
					if (StringUtil.isEmpty(msg)) {
						msg = "http request error: " + ret + "--" + msg;
					}
					result.setMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, including a malformed body, becomes code 400.
				result.setCode(400);
				result.setMessage(e.toString());
				LogUtil.e(WASdkConstants.TAG, "WAAccountManager--Create account/error: " + LogUtil.getStackTrace(e));
			}
			return result;
		}

		@Override
		protected void onPostExecute(WALoginResult result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}
			int code = result.getCode();
			switch (code) {
				case 200: {
					// The session is saved and the global user id switched before the callback
					// runs, so the callback already sees the new account as current.
					mLoginSession.saveLoginData(result);
					WASdkProperties.getInstance().setUserId(result.getUserId());
					if (null != mmCallback) {
						mmCallback.onSuccess(200, result.getMessage(), result);
					}
				}
				break;
				default: {
					if (null != mmCallback) {
						// Failures always reach the callback as code 400.
						mmCallback.onError(400, result.getMessage(), null, null);
					}
				}
				break;
			}
		}

		public boolean cancel() {
			if (null != mmCallback) {
				mmCallback.onCancel();
			}
			return this.cancel(true);
		}
	}

	/**
	 * Fetches the current user's bound accounts; its single parameter says whether to drop guest
	 * links.
	 */
	private class QueryBoundAccountTask extends AsyncTask<Boolean, Integer, WAAccountResult> {

		private WACallback<WAAccountResult> mmCallback;

		public QueryBoundAccountTask(WACallback<WAAccountResult> callback) {
			mmCallback = callback;
		}

		@Override
		protected WAAccountResult doInBackground(Boolean... params) {
			WAAccountResult result = new WAAccountResult();

			final String userId = WASdkProperties.getInstance().getUserId();
			final String token = mLoginSession.getToken();

			// Needs both user id and session token, the same rule as the unbind task.
			if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(token)) {
				result.setCode(WACallback.CODE_NOT_LOGIN);
				result.setMessage("Not loginAccount yet");
				return result;
			}

			// A missing parameter means guests are kept.
			boolean filterGuest = false;
			if (null != params && params.length > 0) {
				filterGuest = params[0];
			}

			StringBuilder signStrBuilder = new StringBuilder();
			// The digest covers appId, appKey, token, clientId, SDK version and userId in that
			// order.
			signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId());
			signStrBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
			signStrBuilder.append(token);
			signStrBuilder.append(WASdkProperties.getInstance().getClientId());
			signStrBuilder.append(WASdkVersion.SDK_VER);
			signStrBuilder.append(userId);

			String sign = null;
			try {
				sign = WAUtil.getMD5Hex(signStrBuilder.toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Query bound accounts/sign:" + sign);

			final SortedMap<String, Object> queryBoundsParams = new TreeMap<String, Object>();
			queryBoundsParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
			queryBoundsParams.put("clientId", WASdkProperties.getInstance().getClientId());
			queryBoundsParams.put("os", WASdkProperties.getInstance().getOS());
			queryBoundsParams.put("sdkVer", WASdkVersion.SDK_VER);
			queryBoundsParams.put("userId", userId);
			queryBoundsParams.put("ghwToken", token);
			queryBoundsParams.put("osign", sign);

			// 查询已绑定的账户
			try {
				HttpResult<String> response = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/bind_list.do", queryBoundsParams);
				String jsonString = response.getResponseData();
				LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Query bound accounts/response data:" + jsonString);
				if (200 == response.getResponseCode()) {
					JSONObject jsonObject = new JSONObject(jsonString);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					result.setCode(ret);
					switch (ret) {
						case 200:
							result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);
							JSONArray dataArray = jsonObject.optJSONArray("data");
							if (null != dataArray) {
								for (int index = 0; index < dataArray.length(); index++) {
									WAAccount waAccount = new WAAccount();
									JSONObject dataItem = dataArray.getJSONObject(index);
									String platform = dataItem.optString("platform");
									// With filterGuest set, GUEST links are skipped; otherwise
									// they are relabelled WINGA. Example: data [GUEST "c1",
									// FACEBOOK "f9"] gives [WINGA "c1", FACEBOOK "f9"], or only
									// [FACEBOOK "f9"] when filtering.
									if (filterGuest && !StringUtil.isEmpty(platform) && "GUEST".equals(platform)) {
										continue;
									}
									if ("GUEST".equals(platform)) {
										platform = "WINGA";
									}
									waAccount.setPlatform(platform);
									waAccount.setPlatformUserId(dataItem.optString("puserId"));
									result.add(waAccount);
								}
							}
							break;
						default:
							result.setMessage(StringUtil.isEmpty(msg) ? "Get data failed" : msg);
							break;
					}
				} else {
					JSONObject jsonObject = new JSONObject(jsonString);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					result.setMessage("Query bound account error: " + ret + (StringUtil.isEmpty(msg) ? "" : "---" + msg));
				}
			} catch (IOException | JSONException e) {
				result.setCode(400);
				result.setMessage(e.toString());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(WAAccountResult result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}
			// Any code other than 200 is passed on unchanged, which is what lets queryBoundAccount
			// see 4014 and refresh the token.
			switch (result.getCode()) {
				case 200:
					if (null != mmCallback) {
						mmCallback.onSuccess(200, result.getMessage(), result);
					}
					break;
				default:
					if (null != mmCallback) {
						mmCallback.onError(result.getCode(), result.getMessage(), null, null);
					}
					break;
			}
		}

		public boolean cancel() {
			if (null != mmCallback) {
				mmCallback.onCancel();
			}
			return this.cancel(true);
		}
	}

	/**
	 * Sends the bind request. Positional parameters are userId, previous puser id, previous
	 * platform, bind platform, bind token, bind puser id, then an optional locale and extra
	 * string.
	 */
	private class BindAccountTask extends AsyncTask<String, Integer, WABindResult> {

		private WABindCallback mmCallback;

		public BindAccountTask(WABindCallback callback) {
			mmCallback = callback;
		}

		@Override
		protected WABindResult doInBackground(String... params) {

			WABindResult result = new WABindResult();

			if (null == params || params.length < 5) {
				result.setCode(400);
				result.setMessage("Parameters error");
				return result;
			}
			String firstUserId = params[0];
			String loginPuserId = params[1];
			String loginPlatform = params[2];
			String bindPlatform = params[3];
			// WINGA, as used inside the SDK, is sent as GUEST, the reverse of the renaming in
			// QueryBoundAccountTask.
			if ("WINGA".equals(loginPlatform)) {
				loginPlatform = "GUEST";
			}
			// When the previous platform is the same as the bind platform and the session's flow
			// type is 2, the user id replaces the previous puser id.
			int loginFlowType = mLoginSession.getLoginFlowType();
			if (!StringUtil.isEmpty(loginPlatform)
					&& loginPlatform.equals(bindPlatform)
					&& loginFlowType == 2) {
				loginPuserId = firstUserId;
			}
			String bindToken = params[4];
			String bindPuserId = params[5];
			String locale = "";
			// The locale and extra string are optional and default to empty strings, which keeps
			// the signature consistent when they are absent.
			if (params.length > 6) {
				locale = params[6];
			}
			String net = "";
			if (params.length > 7) {
				net = params[7];
			}

			// Set before the request so the result carries the bind token and platform whatever
			// the outcome.
			result.setAccessToken(bindToken);
			result.setPlatform(bindPlatform);

			// 签名信息 getAppId()+getAppKey()+accessToken+clientId+locale+ots+platform+loginPlatform+loginPuserId+sdkVer+userId+net
			StringBuilder signStrBuilder = new StringBuilder();
			// One timestamp is read and used in both the signature and the ots parameter, so the
			// two always agree.
			long ots = WAUtil.getCurrentTimestamp();
			signStrBuilder.append(WASdkProperties.getInstance().getSdkAppId());
			signStrBuilder.append(WASdkProperties.getInstance().getSdkAppKey());
			signStrBuilder.append(bindToken);
			signStrBuilder.append(WASdkProperties.getInstance().getClientId());
			signStrBuilder.append(locale);
			signStrBuilder.append(ots);
			signStrBuilder.append(bindPlatform);
			signStrBuilder.append(loginPlatform);
			signStrBuilder.append(loginPuserId);
			signStrBuilder.append(WASdkVersion.SDK_VER);
			signStrBuilder.append(firstUserId);
			signStrBuilder.append(net);

			String sign = null;
			try {
				sign = WAUtil.getMD5Hex(signStrBuilder.toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Bind account/sign:" + sign);

			/** appId:分配的appId
			 clientId:渠道id
			 os:平台标识
			 osign:sign 	签名标识
			 sdkVer:SDK版本号
			 ots:当前时间戳
			 userId:用户ID
			 preUserId：登录用户Id
			 prePlatform：登录用户Id对应的平台
			 platform：绑定的目标账户平台
			 accessToken:绑定的目标平台账户的token
			 puserId:绑定的目标平台账户Id
			 extInfo： 扩展信息
			 **/
			final SortedMap<String, Object> bindParams = new TreeMap<String, Object>();
			bindParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
			bindParams.put("clientId", WASdkProperties.getInstance().getClientId());
			bindParams.put("os", WASdkProperties.getInstance().getOS());
			bindParams.put("sdkVer", WASdkVersion.SDK_VER);
			bindParams.put("ots", ots);
			bindParams.put("userId", firstUserId);
			bindParams.put("preUserId", loginPuserId);
			bindParams.put("prePlatform", loginPlatform);
			bindParams.put("platform", bindPlatform);
			bindParams.put("accessToken", bindToken);
			bindParams.put("puserId", bindPuserId);
			// The locale travels as extInfo and the GOOGLE JSON travels as extra.
			bindParams.put("extInfo", locale);
			bindParams.put("extra", net);
			bindParams.put("osign", sign);

			// 绑定三方账户
			try {
				HttpResult<String> response = HttpRequest.httpPostRequest(WASdkConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + WASdkConstants.URL_BINDING_ACCOUNT, bindParams);
				String jsonString = response.getResponseData();
				LogUtil.d(WASdkConstants.TAG, "WAAccountManager--Bind account/response data:" + jsonString);
				if (200 == response.getResponseCode()) {
					JSONObject jsonObject = new JSONObject(jsonString);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					result.setCode(ret);
					switch (ret) {
						// On success the server's puserId is recorded on the result.
						case 200:
							result.setMessage(StringUtil.isEmpty(msg) ? "Binding account success" : msg);
							result.setPlatformUserId(jsonObject.optString("puserId"));
							break;
						default:
							result.setMessage(StringUtil.isEmpty(msg) ? "Binding account failed" : msg);
							break;
					}
				} else {
					JSONObject jsonObject = new JSONObject(jsonString);
					int ret = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					// A non-200 HTTP status is reported as 400.
					result.setCode(400);
					result.setMessage(StringUtil.isEmpty(msg) ? "Bidding account error: " + ret + "--" + msg : msg);
				}
			} catch (IOException | JSONException e) {
				result.setCode(400);
				result.setMessage(e.toString());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(WABindResult result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				// The field is cleared even for a cancelled task so cancelBinding does not act on
				// a finished task.
				mBindAccountTask = null;
				return;
			}
			int code = result.getCode();
			// The listed codes, including 4014, pass through unchanged so doBindAccount can react
			// to them; every other failure is collapsed to 400.
			switch (code) {
				case 200:
					if (null != mmCallback) {
						mmCallback.onSuccess(200, result.getMessage(), result);
					}
					break;
				case 400:
				case 4014:
				case 4015:
				case 4017:
				case 4018:
				case 4048:
					if (null != mmCallback) {
						mmCallback.onError(result.getCode(), result.getMessage(), null, null);
					}
					break;
				default:
					if (null != mmCallback) {
						mmCallback.onError(400, result.getMessage(), null, null);
					}
					break;
			}
			mBindAccountTask = null;
		}

		public boolean cancel() {
			// The caller hears onCancel immediately, and the field is cleared before the
			// interrupting cancel, because onPostExecute will not run for this task.
			if (null != mmCallback) {
				mmCallback.onCancel();
			}
			mBindAccountTask = null;
			return this.cancel(true);
		}
	}

}
