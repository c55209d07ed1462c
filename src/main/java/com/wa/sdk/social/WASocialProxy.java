/*
 * Static entry point that routes social, invite, achievement, group and ranking requests to the
 * social component registered for a platform name. Nearly every method asks WAComponentFactory for
 * the platform's component under module "SOC", casts it to WAISocial, and forwards its own
 * arguments. When the factory returns null, the method falls back instead: it passes code 400 to a
 * non-null callback, writes an error log, returns 400 or false, or some mix of these, depending on
 * the method. The Facebook gift and graph helpers fix the platform to "FACEBOOK". getCurrChannel
 * and entryShareInit instead walk every component that WASdkProperties lists under "SOC".
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.model.WAShareContent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * No fields are declared, so nothing is kept here between calls; each method resolves its
 * component again through the factory every time it runs.
 */
public class WASocialProxy {
    
    /**
     * 检测指定的平台功能
     */
    public static boolean isAvailable(String plaf) {
        // A non-null factory result for the platform under "SOC" is the whole test, and the
        // component is then dropped unused. The cast runs first, so a component that is not a
        // WAISocial throws ClassCastException rather than giving false.
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        return socConfig != null;
    }
    
    /**
     * Returns the platform name of the first "SOC" component, in the map's iteration order, whose
     * name is not "WINGA". Example: WINGA then GOOGLE gives "GOOGLE"; WINGA alone gives "WINGA",
     * because channel keeps the last value assigned; an empty map gives "".
     */
    public static String getCurrChannel() {
        Map<String, WAComponent> mapComponent = WASdkProperties.getInstance().getComponentsByModule("SOC");
        // This empty default is what an empty map returns, since the loop body never runs.
        String channel = "";
        for (WAComponent component : mapComponent.values()) {
            channel = component.getPlaf();
            if (!channel.equals("WINGA")) {
                break;
            }
        }
        return channel;
    }
    
    /**
     * Hands the share content, dialog flag, referral code and callback to the platform's component
     * unchanged. Without a component, a non-null callback receives onError with 400 and a message
     * naming the platform, and nothing is logged.
     */
    public static void share(Activity activity, String plaf, WAShareContent content, boolean showDialog, String referralCode, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        // With a null callback this branch returns without any report or log entry.
        if (socConfig == null) {
            if (callback != null) {
                // The two trailing nulls fill onError parameters that this method never supplies.
                // For a plaf of ABC the message reads Platform "ABC" not found module named "SOC".
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.share(activity, content, showDialog, referralCode, callback);
    }

    /**
     * Fixes showDialog to false and delegates to the six-argument share, so it keeps the same 400
     * handling.
     */
    public static void share(Activity activity, String plaf, WAShareContent content, String referralCode, WACallback callback) {
        share(activity, plaf, content, false, referralCode, callback);
    }

    /**
     * Forwards the invite URL and preview image URL as given; the not-found path matches share,
     * callback only.
     */
    public static void appInvite(Activity activity, String plaf, String inviteUrl,String previewImageUrl,WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.appInvite(activity,inviteUrl,previewImageUrl,callback);
    }
    
    /**
     * offset is passed through as a long with no range check here.
     */
    public static void queryInvitableFriends(Activity activity, String plaf, long offset, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.queryInvitableFriends(activity, offset, callback);
    }
    
    
    /**
     * Besides requset, recipients, data and platformUid, this inserts a null in the fifth position
     * of the component's eight-argument sendRequest, between data and platformUid; callers of this
     * method cannot set that argument. title is last in both signatures.
     */
    public static void sendRequest(Activity activity, String plaf, String requset,String recipients, String data,List platformUid, WACallback callback,String title) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.sendRequest(activity, requset, recipients, data, null, platformUid, callback, title);
    }
    
    /**
     * Forwards only recipients, data, callback and title to the component's matching shorter
     * overload; the not-found path is identical.
     */
    public static void sendRequest(Activity activity, String plaf, String recipients, String data, WACallback callback,String title) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.sendRequest(activity, recipients, data, callback,title);
    }
    
    
    /**
     * filters, referralCode and inviteUids go through unchanged; inviteUids is a raw List, so its
     * element type is not checked here.
     */
    public static void gameInvite(Activity activity, String plaf, String filters, String referralCode, List inviteUids, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.gameInvite(activity, filters, referralCode, inviteUids, callback);
    }
    
    /**
     * The Context parameter is not forwarded: the call made is exactly the one in the overload
     * below, so both behave the same for the same platform and arguments.
     */
    public static void createInviteRecord(Context context, String plaf, String referralCode, Collection inviteUids, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.createInviteRecord(referralCode, inviteUids, callback);
    }
    
    /**
     * Context-free overload; inviteUids is a raw Collection passed through as it is.
     */
    public static void createInviteRecord(String plaf, String referralCode, Collection inviteUids, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.createInviteRecord(referralCode, inviteUids, callback);
    }
    
    /**
     * Only the activity and callback reach the component; the not-found branch reports 400 without
     * logging.
     */
    public static void inviteInstallReward(Activity activity, String plaf, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.inviteInstallReward(activity, callback);
    }
    
    /**
     * The activity parameter is not forwarded; only eventId and callback reach the component, so
     * this behaves like the three-argument overload below.
     */
    public static void inviteEventReward(Activity activity, String plaf, String eventId, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.inviteEventReward(eventId, callback);
    }
    
    /**
     * Activity-free form of inviteEventReward with the same lookup and error path.
     */
    public static void inviteEventReward(String plaf, String eventId, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.inviteEventReward(eventId, callback);
    }
    
    /**
     * Same lookup-and-forward pattern; a missing platform is reported to the callback only, never
     * to the log.
     */
    public static void queryFriends(Activity activity, String plaf, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.queryFriends(activity, callback);
    }
    
    
    /**
     * The platform is fixed to "FACEBOOK" rather than taken from the caller, so the lookup fails
     * whenever no Facebook social component can be created. For the same reason the error message
     * is a constant string.
     */
    public static void queryFBGraphObjects(Activity activity, String actionType, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.queryFBGraphObjects(activity, actionType, callback);
    }
    
    /**
     * Facebook-only; filters, referralCode, title and inviteUids are forwarded in that order,
     * which differs from gameInvite only by the added title.
     */
    public static void fbSendGift(Activity activity, String filters, String referralCode, String title, List inviteUids, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.fbSendGift(activity, filters, referralCode,  title,inviteUids, callback);
    }
    
    /**
     * Same argument order and Facebook lookup as fbSendGift, but calls fbAskForGift on the
     * component.
     */
    public static void fbAskForGift(Activity activity, String filters, String referralCode, String title, List inviteUids, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.fbAskForGift(activity, filters, referralCode,title,inviteUids, callback);
    }
    
    /**
     * Facebook-only query taking just the activity and callback; any result comes back through the
     * callback from the component.
     */
    public static void fbQueryReceivedGifts(Activity activity, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.fbQueryReceivedGifts(activity, callback);
    }
    
    /**
     * Mirrors fbQueryReceivedGifts but calls fbQueryAskForGiftRequests.
     */
    public static void fbQueryAskForGiftRequests(Activity activity, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.fbQueryAskForGiftRequests(activity, callback);
    }
    
    /**
     * aLLRequests is forwarded as a single String; any splitting or parsing happens in the
     * component.
     */
    public static void fbDeleteRequest(Activity activity, String aLLRequests, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
            return;
        }
        socConfig.fbDeleteRequest(activity, aLLRequests, callback);
    }
    
    /**
     * From here the not-found branch both notifies a non-null callback and writes an error log,
     * unlike the share and invite methods above, which use the callback only.
     */
    public static void signInGame(Activity activity, String plaf, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            // The log entry is written even when the callback was already notified, so the failure
            // is recorded with or without a callback.
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Sign in game service failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.signInGame(activity, callback);
    }

    /**
     * There is no callback here, so a missing platform is reported only through the error log
     * before returning.
     */
    public static void signOutGame(String plaf) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Sign out game service failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.signOutGame();
    }

    /**
     * Unlocks achieveCode through the component; a missing platform gives both the 400 callback
     * and a log line.
     */
    public static void unlockAchievement(Context context, String plaf, String achieveCode, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Unlock achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.unlockAchievement(context, achieveCode, callback);
    }
    
    /**
     * steps is passed as an int without validation here; zero or negative values reach the
     * component unchanged.
     */
    public static void increaseAchievement(Context context, String plaf, String achieveCode, int steps, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Increase achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.increaseAchievement(context, achieveCode, steps, callback);
    }
    
    /**
     * The int result is the component's own return value; 400 comes from this method only when no
     * component exists, the same code the callback paths use. A component returning 400 cannot be
     * told apart from a missing platform by the number alone.
     */
    public static int displayAchievement(Activity activity, String plaf) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return 400;
        }
        return socConfig.displayAchievement(activity);
    }

    /**
     * Callback overload of displayAchievement; on the not-found path the callback is not called,
     * and the method logs and returns 400.
     */
    public static int displayAchievement(Activity activity, String plaf, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return 400;
        }
        return socConfig.displayAchievement(activity, callback);
    }

    /**
     * Returns false both when no component exists and when the component reports no sign-in, so
     * false alone does not say which case occurred.
     */
    public static boolean isGameSignedIn(Context context, String plaf) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return false;
        }
        return socConfig.isGameSignedIn(context);
    }

    /**
     * Sets the step count for achieveCode; reports a missing platform through both the callback
     * and the log, like increaseAchievement.
     */
    public static void setStepsAchievement(Context context, String plaf, String achieveCode, int steps, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Set achievement steps failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.setStepsAchievement(context, achieveCode, steps, callback);
    }

    /**
     * Reveals achieveCode through the component; a missing platform yields the 400 callback plus a
     * log line.
     */
    public static void revealAchievement(Context context, String plaf, String achieveCode, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Reveal achievement failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.revealAchievement(context, achieveCode, callback);
    }

    /**
     * isForceReload is forwarded as is; whether earlier results are reused is left to the
     * component.
     */
    public static void loadAchievements(Context context, String plaf, boolean isForceReload, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Load achievements failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.loadAchievements(context, isForceReload, callback);
    }

    /**
     * The gids array is passed on without being copied or checked here, so null or empty arrays
     * reach the component as given.
     */
    public static void getGroupByGid(Activity activity, String plaf, String[] gids, String extras, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get group by id failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.getGroupByGid(activity, gids, extras, callback);
    }

    /**
     * extras is an opaque String that every group method forwards unchanged to the component.
     */
    public static void getCurrentAppLinkedGroup(Activity activity, String plaf, String extras, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get Current app linked group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.getCurrentAppLinkedGroup(activity, extras, callback);
    }

    /**
     * Same dual reporting as the other group methods; any result comes through the callback.
     */
    public static void getCurrentUserGroup(Activity activity, String plaf, String extras, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get current user group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.getCurrentUserGroup(activity, extras, callback);
    }

    /**
     * The membership answer comes only through the callback; this method returns nothing.
     */
    public static void isCurrentUserGroupMember(Activity activity, String plaf, String gid, String extras, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get current user if member of group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.isCurrentUserGroupMember(activity, gid, extras, callback);
    }

    /**
     * url is forwarded unchanged, with no format check here.
     */
    public static void joinGroup(Activity activity, String plaf, String url, String extras, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Join group failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.joinGroup(activity, url, extras, callback);
    }

    /**
     * No callback parameter exists, so a missing platform is only logged.
     */
    public static void openGroupPage(Activity activity, String plaf, String gid, String extras) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Open group page failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.openGroupPage(activity, gid, extras);
    }

    /**
     * From here through queryGlobalRankListUI, a missing platform is only logged; the callback is
     * not called on that path.
     */
    public static void queryInitInfoIntent(Activity activity, String plaf, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Init Info Intent failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.queryInitInfoIntent(activity, callback);
    }

    /**
     * userID is forwarded as given; the same log-only failure path applies.
     */
    public static void queryUserDetail(Activity activity, String plaf, String userID, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query User Detail failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.queryUserDetail(activity, userID, callback);
    }

    /**
     * razorUserID is forwarded as given; the same log-only failure path applies.
     */
    public static void inviteFriendUI(Activity activity, String plaf, String razorUserID, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Invite Friend UI failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.inviteFriendUI(activity, razorUserID, callback);
    }

    /**
     * score is passed before rankCode, the same order the component method takes.
     */
    public static void uploadScore(Activity activity, String plaf,int score,String rankCode, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Upload Score failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.uploadScore(activity, score,rankCode, callback);
    }

    /**
     * time and isFriend are forwarded unchanged, with no range check on time.
     */
    public static void queryRankFriend(Activity activity, String plaf,int time,boolean isFriend, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Rank Friend failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.queryRankFriend(activity,time,isFriend,callback);
    }

    /**
     * countLimit is not bounded or checked here before forwarding.
     */
    public static void queryGlobalRankList(Activity activity, String plaf,int countLimit,boolean isFriend, WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Global Rank List failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.queryGlobalRankList(activity, countLimit,isFriend,callback);
    }

    /**
     * Unlike queryGlobalRankList, this form takes no isFriend flag and forwards only countLimit
     * and the callback.
     */
    public static void queryGlobalRankListUI(Activity activity, String plaf,int countLimit,WACallback callback) {
        WAISocial socConfig = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (socConfig == null) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Global Rank List UI failed: Platform \"" + plaf + "\" not found");
            return;
        }
        socConfig.queryGlobalRankListUI(activity,countLimit,callback);
    }
    
    /**
     * Unlike the other methods, this resolves every component listed under "SOC", using each
     * component's own module name, and calls entryShareInit on each one the factory returns. With
     * an empty map nothing happens.
     */
    public static void entryShareInit(Activity activity, Intent intent) {
        Map<String, WAComponent> mapComponent = WASdkProperties.getInstance().getComponentsByModule("SOC");
        WAISocial socConfig;
        for (WAComponent component : mapComponent.values()) {
            socConfig = (WAISocial) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            // Null results are skipped without a log, so a component the factory cannot create
            // does not stop the rest from receiving the intent.
            if (socConfig != null) {
                socConfig.entryShareInit(activity, intent);
            }
        }
    }
}
