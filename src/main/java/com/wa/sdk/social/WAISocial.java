package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.model.WAShareContent;

import java.util.Collection;
import java.util.List;

/**
 * 社交功能的基类，除onActivityResult外默认均为空实现.
 */
public abstract class WAISocial {

    /**
     * 执行分享.
     *
     * @param activity           分享所关联的Activity
     * @param socialShareContent 分享的内容
     * @param overrideAppId      是否使用新的appId
     * @param appId              新的appId
     * @param shareCallback      分享结果的回调
     */
    public void share(Activity activity, WAShareContent socialShareContent, boolean overrideAppId, String appId, WACallback shareCallback) {

    }

    /**
     * 发出一个应用邀请.
     *
     * @param activity          调用的Activity
     * @param appLinkUrl        应用链接
     * @param previewImageUrl   邀请所携带的图片
     * @param appInviteCallback 结果回调
     */
    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, WACallback appInviteCallback) {
    }

    /**
     * 查询可邀请的好友.
     *
     * @param activity 调用的Activity
     * @param userType 查询用户的平台类型
     * @param callback 结果回调
     */
    public void queryInvitableFriends(Activity activity, long userType, final WACallback callback) {

    }

    /**
     * 发出一个游戏邀请.
     *
     * @param activity       调用的Activity
     * @param title          邀请框显示的标题
     * @param message        邀请信息
     * @param userIds        被邀请用户的ID
     * @param inviteCallback 结果回调
     */
    public void gameInvite(Activity activity, String title, String message, List userIds, WACallback inviteCallback) {

    }

    /**
     * 创建邀请记录.
     *
     * @param invitationUrl        分享的链接
     * @param emails               邮件列表
     * @param inviteRecordCallback 结果回调
     */
    public void createInviteRecord(String invitationUrl, Collection emails, WACallback inviteRecordCallback) {

    }

    /**
     * 请求邀请安装奖励.
     *
     * @param activity 调用的Activity
     * @param callback 结果回调
     */
    public void inviteInstallReward(Activity activity, WACallback callback) {

    }

    /**
     * 请求邀请事件奖励.
     *
     * @param code     邀请码
     * @param callback 结果回调
     */
    public void inviteEventReward(String code, WACallback callback) {

    }

    /**
     * 查询好友.
     *
     * @param activity      调用的Activity
     * @param queryCallback 结果回调
     */
    public void queryFriends(Activity activity, WACallback queryCallback) {

    }

    /**
     * 查询Facebook图形对象.
     *
     * @param activity      调用的Activity
     * @param objectId      对象ID
     * @param queryCallback 结果回调
     */
    public void queryFBGraphObjects(Activity activity, String objectId, WACallback queryCallback) {

    }


    /**
     * 发送礼物(Facebook).
     *
     * @param activity 调用的Activity
     * @param title    邀请框显示的标题
     * @param message  请求信息
     * @param objectId 礼物对象ID
     * @param userIds  接收用户的ID
     * @param callback 结果回调
     */
    public void fbSendGift(Activity activity, String title, String message, String objectId, List userIds, WACallback callback) {

    }

    /**
     * 索要礼物(Facebook).
     *
     * @param activity       调用的Activity
     * @param title          邀请框显示的标题
     * @param message        请求信息
     * @param objectId       礼物对象ID
     * @param userIds        接收用户的ID
     * @param inviteCallback 结果回调
     */
    public void fbAskForGift(Activity activity, String title, String message, String objectId, List userIds, WACallback inviteCallback) {

    }

    /**
     * 查询收到的礼物(Facebook).
     *
     * @param activity      调用的Activity
     * @param queryCallback 结果回调
     */
    public void fbQueryReceivedGifts(Activity activity, WACallback queryCallback) {

    }

    /**
     * 查询索要礼物的请求(Facebook).
     *
     * @param activity      调用的Activity
     * @param queryCallback 结果回调
     */
    public void fbQueryAskForGiftRequests(Activity activity, WACallback queryCallback) {

    }

    /**
     * 删除请求(Facebook).
     *
     * @param activity       调用的Activity
     * @param requestId      要删除的请求ID
     * @param deleteCallback 结果回调
     */
    public void fbDeleteRequest(Activity activity, String requestId, WACallback deleteCallback) {

    }


    /**
     * 发送请求.
     *
     * @param activity       调用的Activity
     * @param title          邀请框显示的标题
     * @param message        请求信息
     * @param objectId       对象ID
     * @param actionType     动作类型
     * @param userIds        接收用户的ID
     * @param inviteCallback 结果回调
     * @param dataField      附加数据
     */
    public void sendRequest(Activity activity, String title, String message, String objectId, String actionType, List userIds, WACallback inviteCallback, String dataField) {

    }

    /**
     * 发送请求.
     *
     * @param activity       调用的Activity
     * @param title          邀请框显示的标题
     * @param message        请求信息
     * @param inviteCallback 结果回调
     * @param dataField      附加数据
     */
    public void sendRequest(Activity activity, String title, String message, WACallback inviteCallback, String dataField) {

    }

    /**
     * 登录游戏服务.
     *
     * @param activity 调用的Activity
     * @param callback 登录结果的回调
     */
    public void signInGame( Activity activity,  WACallback callback) {

    }

    /**
     * 登出游戏服务.
     */
    public void signOutGame() {

    }

    /**
     * 解锁成就.
     *
     * @param activity       上下文
     * @param achievementId  成就ID
     * @param unlockCallback 结果回调
     */
    public void unlockAchievement(Context activity,  String achievementId, WACallback unlockCallback) {

    }

    /**
     * 增加成就步数.
     *
     * @param activity       上下文
     * @param achievementId  成就ID
     * @param numSteps       所增加的步数
     * @param simpleCallback 结果回调
     */
    public void increaseAchievement(Context activity,  String achievementId, int numSteps,  WACallback simpleCallback) {

    }

    /**
     * 显示成就列表.
     *
     * @param activity 调用的Activity
     * @return 请求状态码，默认返回400
     */
    public int displayAchievement(Activity activity) {
        // This default status of 400 is returned when a subclass does not override this method.
        // Like the other defaults here, it does nothing else.
        return 400;
    }

    /**
     * 显示成就列表.
     *
     * @param activity        调用的Activity
     * @param displayCallback 结果回调
     * @return 请求状态码，默认返回400
     */
    public int displayAchievement(Activity activity, WACallback displayCallback) {
        // The default never invokes displayCallback. Callers learn that nothing was shown only
        // from the 400 return value, so they should check it rather than wait for a callback.
        return 400;
    }

    /**
     * 游戏服务是否已登录.
     *
     * @param activity 上下文
     * @return 已登录返回true，默认返回false
     */
    public boolean isGameSignedIn(Context activity) {
        // Without an override, this always reports not signed in, whatever Context is passed.
        return false;
    }

    /**
     * 设置成就步数.
     *
     * @param activity       上下文
     * @param achievementId  成就ID
     * @param numSteps       步数
     * @param simpleCallback 结果回调
     */
    public void setStepsAchievement(Context activity,  String achievementId, int numSteps,  WACallback simpleCallback) {

    }

    /**
     * 揭示成就.
     *
     * @param activity       上下文
     * @param achievementId  成就ID
     * @param simpleCallback 结果回调
     */
    public void revealAchievement(Context activity,  String achievementId, WACallback simpleCallback) {

    }

    /**
     * 加载成就.
     *
     * @param activity       上下文
     * @param setForceReload 是否强制刷新
     * @param loadCallback   结果回调
     */
    public void loadAchievements(Context activity, boolean setForceReload,  WACallback loadCallback) {

    }

    /**
     * 通过群组ID获取群组数据.
     *
     * @param activity         调用的Activity
     * @param sourceGroupids   群组ID
     * @param groupTypes       群组类型
     * @param getGroupCallback 结果回调
     */
    public void getGroupByGid(Activity activity, String[] sourceGroupids, String groupTypes, WACallback getGroupCallback) {

    }

    /**
     * 获取当前应用关联的群组.
     *
     * @param activity         调用的Activity
     * @param groupTypes       群组类型
     * @param getGroupCallback 结果回调
     */
    public void getCurrentAppLinkedGroup(Activity activity, String groupTypes, WACallback getGroupCallback) {

    }

    /**
     * 获取当前用户的群组.
     *
     * @param activity         调用的Activity
     * @param groupTypes       群组类型
     * @param getGroupCallback 结果回调
     */
    public void getCurrentUserGroup(Activity activity, String groupTypes, WACallback getGroupCallback) {

    }

    /**
     * 确认当前用户是否为群组成员.
     *
     * @param activity             调用的Activity
     * @param groupId              群组ID
     * @param groupTypes           群组类型
     * @param confirmationCallback 结果回调
     */
    public void isCurrentUserGroupMember(Activity activity, String groupId, String groupTypes, WACallback confirmationCallback) {

    }

    /**
     * 加入群组.
     *
     * @param activity     调用的Activity
     * @param toGroupId    要加入的群组ID
     * @param groupTypes   群组类型
     * @param joinCallback 结果回调
     */
    public void joinGroup(Activity activity, String toGroupId, String groupTypes, WACallback joinCallback) {

    }

    /**
     * 打开群组页面.
     *
     * @param activity  调用的Activity
     * @param groupId   群组ID
     * @param groupType 群组类型
     */
    public void openGroupPage(Activity activity, String groupId, String groupType) {

    }

    /**
     * 查询初始化信息.
     *
     * @param activity      调用的Activity
     * @param queryCallback 结果回调
     */
    public void queryInitInfoIntent(Activity activity, WACallback queryCallback) {

    }

    /**
     * 查询用户详细信息.
     *
     * @param activity      调用的Activity
     * @param userId        用户ID
     * @param queryCallback 结果回调
     */
    public void queryUserDetail(Activity activity, String userId, WACallback queryCallback) {

    }


    /**
     * 发送好友邀请.
     *
     * @param activity       调用的Activity
     * @param userId         用户ID
     * @param inviteCallback 结果回调
     */
    public void inviteFriendUI(Activity activity, String userId, WACallback inviteCallback) {

    }


    /**
     * 上传排行榜分数.
     *
     * @param activity       调用的Activity
     * @param score          上传的分数
     * @param leaderboardId  排行榜ID
     * @param submitCallback 结果回调
     */
    public void uploadScore(Activity activity, int score, String leaderboardId, WACallback submitCallback) {

    }

    /**
     * 查询好友排行.
     *
     * @param activity             调用的Activity
     * @param timeSpan             时间范围
     * @param forceReload          是否强制刷新
     * @param rankReceivedCallback 结果回调
     */
    public void queryRankFriend(Activity activity, int timeSpan, boolean forceReload, WACallback rankReceivedCallback) {

    }

    /**
     * 查询全局排行榜.
     *
     * @param activity             调用的Activity
     * @param timeSpan             时间范围
     * @param forceReload          是否强制刷新
     * @param rankReceivedCallback 结果回调
     */
    public void queryGlobalRankList(Activity activity, int timeSpan, boolean forceReload, WACallback rankReceivedCallback) {

    }

    /**
     * 显示全局排行榜.
     *
     * @param activity        调用的Activity
     * @param collectionType  排行榜类型
     * @param displayCallback 结果回调
     */
    public void queryGlobalRankListUI(Activity activity, int collectionType, WACallback displayCallback) {

    }

    /**
     * 分享入口初始化.
     *
     * @param activity 调用的Activity
     * @param intent   传入的intent
     */
    public void entryShareInit(Activity activity, Intent intent) {

    }


    /**
     * 处理其他应用返回的结果.
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        所附加返回的数据
     * @return <strong>true</strong> 处理了该返回结果.
     * </br> <strong>false</strong> 没有处理该返回结果.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
