/*
 * Abstract hot-update contract that WAHupProxy resolves and forwards its three calls to.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.hup.model.WAUpdateInfo;

public abstract class WAIHup {

    public abstract void checkUpdate();

    public abstract void checkUpdate(WACallback callback);

    public abstract void startUpdate(WAUpdateInfo updateInfo, WACallback callback);
}
