package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WACallback;

/**
 * Answers the permission check made after a Facebook login: success starts the query that was
 * pending; a cancel or an error goes to the caller.
 */
class FriendsCallback implements WACallback {

    final FbFriendsService service;
    final WAFBGameService.PendingAction action;

    FriendsCallback(FbFriendsService service, WAFBGameService.PendingAction action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        switch (action) {
            case QUERY_FRIENDS:
                service.startFriendsTask();
                break;
            case QUERY_INVITABLE_FRIENDS:
                service.startInviteTask();
                break;
        }
    }

    @Override
    public void onCancel() {
        if (service.callback != null) {
            service.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object data, Throwable err) {
        if (service.callback != null) {
            service.callback.onError(code, message, null, err);
        }
    }
}
