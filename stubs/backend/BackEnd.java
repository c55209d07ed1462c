/*
 * Stand-in for the SDK's back end (the game's server, which can't be had here): one small HTTP
 * server on the loopback address, at a free port. It answers each endpoint the SDK posts to with
 * the fields its code reads, computed from the request and the small state it keeps, checks each
 * request's osign, and keeps every request it was sent so that a run or a test can see it.
 */
package backend;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.wa.common.WAAESUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackEnd {

    /** One request as it reached the server: its path and its form or JSON fields. */
    public static class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return path + " " + fields;
        }
    }

    private interface Endpoint {
        JSONObject answer(Map<String, String> fields) throws JSONException;
    }

    private final String appId;
    private final String appKey;
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Request> received = new ArrayList<>();
    private volatile boolean available = true;

    /** The client parameters that /v2/config/client.do hands out. */
    public final Map<String, Object> clientParameters = new LinkedHashMap<>();
    private final Set<String> crashReports = new HashSet<>();
    private final Set<String> firstLaunches = new HashSet<>();
    /** Invite request id to the platform and inviting user that created it. */
    private final Map<String, String> invites = new HashMap<>();
    private final Set<String> rewarded = new HashSet<>();
    /** The login ways /v4/login_way.do hands out, in order. */
    private final List<String> loginWays = List.of("GUEST", "GOOGLE", "FACEBOOK", "WECHAT", "ACCOUNT");
    /**
     * A platform account (platform/puserId) or a guest (GUEST/flag/userFlag, GUEST/client/clientId,
     * GUEST/user/userId) to its userId. A user's accounts are the entries that name it, in the order
     * they were made: each platform account as itself, and its guest keys as one account GUEST with
     * puserId = its userId. init.do logs in through them; binding.do adds one and disbind.do removes one.
     */
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private int lastUserId = 100000;
    /** Each token issued and not yet replaced by a refresh, to the userId it was issued to. */
    private final Map<String, String> tokens = new HashMap<>();
    /** Tokens that expireTokens() expired: refused by login, still refreshable. */
    private final Set<String> expired = new HashSet<>();
    /** While true, /v2/binding.do refuses every binding with 4048 (binding switched off). */
    public volatile boolean bindDisabled = false;
    /** The WINGA user name and initial password that /v1/game/create_winga_account.do made for each userId. */
    private final Map<String, String> userNames = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * The products that /v5/pay/products.do serves, by id: name, description, coins, US$ price and
     * the channels that sell each (pay method 1, the channel's own payment, with the channel's
     * product id; 2, web pay).
     */
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Each order, by id: its user, product, channel and status (0 open, 1 paid, 2 failed, 3 canceled, 4 not verified). */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int lastOrder = 0;
    /** The key, X.509 base64, that the Google purchases' signatures verify against. */
    private String googlePublicKey;
    /** Each user's push token, the Firebase token that its device uploaded last. */
    private final Map<String, String> pushTokens = new HashMap<>();
    /** Each message a device (msgId/clientId) sent a receipt for, and each it confirmed opened. */
    private final Set<String> receipts = new HashSet<>();
    private final Set<String> openedMessages = new HashSet<>();
    /** CN accounts: each mobile signed up or bound, to its userId and to the MD5 of its password. */
    private final Map<String, String> mobiles = new HashMap<>();
    private final Map<String, String> mobilePasswords = new HashMap<>();
    /** The code last texted to a mobile for a sendType, under "mobile/sendType". */
    private final Map<String, String> codes = new HashMap<>();
    /** The users that passed real-name authentication, to their name and ID card number. */
    private final Map<String, String> realNames = new HashMap<>();
    /**
     * The loginRna that a login answers for a user who has not passed real-name authentication: 0
     * none asked, 1 asked (the user may skip it), 2 required.
     */
    public volatile int loginRna = Integer.getInteger("backend.loginRna", 0);

    public BackEnd(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        clientParameters.put("heartbeatIntervalTime", 90);
        clientParameters.put("enableBindAccount", 1);
        clientParameters.put("enableUnbindAccount", 1);
        clientParameters.put("privacyUrl", "https://robottactics.example/privacy");
        clientParameters.put("privacyUpdateTime", "2026-01-01");
        clientParameters.put("userCenterStatus", 1);
        clientParameters.put("userAgreementUrl", "https://robottactics.example/agreement");
        clientParameters.put("cpsDownloadUrl", "https://play.google.com/store/apps/details?id=com.welneza.robottacticsWINGSDKPlugin");
        endpoints.put("/v2/config/client.do", this::clientConfig);
        endpoints.put("/v1/crash_report.do", this::crashReport);
        endpoints.put("/v2/event/install/first_launch.do", this::firstLaunch);
        endpoints.put("/v2/create_invite.do", this::createInvite);
        endpoints.put("/v2/invite_install.do", this::inviteInstall);
        endpoints.put("/v2/invite_reward.do", this::inviteReward);
        endpoints.put("/v3.do", this::trackEvent);
        endpoints.put("/v4/login_way.do", this::loginWay);
        endpoints.put("/v8/init.do", this::login);
        endpoints.put("/v3/refresh_token.do", this::refreshToken);
        endpoints.put("/v2/bind_list.do", this::bindList);
        endpoints.put("/v2/binding.do", this::binding);
        endpoints.put("/v2/disbind.do", this::disbind);
        endpoints.put("/v2/new_account.do", this::newAccount);
        endpoints.put("/v2/user_list.do", this::userList);
        endpoints.put("/v1/game/create_winga_account.do", this::createWingaAccount);
        endpoints.put("/v5/pay/products.do", this::products);
        endpoints.put("/v4/pay/create_order.do", this::createOrder);
        endpoints.put("/v2/pay/pay_result.do", this::payResult);
        endpoints.put("/v2/pay/order_list.do", this::orderList);
        endpoints.put("/v2/pay/clt_status_done.do", this::orderStatusDone);
        endpoints.put("/v1/client_purchase_log.do", this::purchaseLog);
        endpoints.put("/v1/push_message/refresh_token.do", this::pushToken);
        endpoints.put("/v1/push_message/send_receipt.do", this::pushReceipt);
        endpoints.put("/v1/push_message/open_message_confirm.do", this::pushOpened);
        try {
            product("gems_100", "100 Gems", "A pouch of 100 gems", 100, 990000, channel("GOOGLE", 1, "robottactics.gems_100"));
            product("gems_550", "550 Gems", "A chest of 550 gems", 550, 4990000,
                    channel("GOOGLE", 1, "robottactics.gems_550"), channel("PAYPAL", 2, ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        endpoints.put("/v1/send_validate_code.do", this::sendValidateCode);
        endpoints.put("/v1/sign_in.do", this::signIn);
        endpoints.put("/v1/sign_up.do", this::signUp);
        endpoints.put("/v1/validate_code.do", this::validateCode);
        endpoints.put("/v1/update_pwd.do", this::updatePassword);
        endpoints.put("/v1/bind_mobile.do", this::bindMobile);
        endpoints.put("/v1/real_name_authentication.do", this::realNameAuthentication);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While false, every request is answered 503 with no JSON, as a back end that is down. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Makes every token issued so far expired: login and the account endpoints refuse it (4014),
     * refresh_token.do still takes it.
     */
    public synchronized void expireTokens() {
        expired.addAll(tokens.keySet());
    }

    /**
     * The accounts of the user, each as {platform, puserId}; a guest as {"GUEST", clientId} of the
     * device it was made on, or {"GUEST", userId} for one made from a userFlag.
     */
    public synchronized List<String[]> accountsOf(String userId) {
        List<String[]> list = new ArrayList<>();
        boolean guest = false;
        for (Map.Entry<String, String> entry : accounts.entrySet()) {
            if (!entry.getValue().equals(userId)) {
                continue;
            }
            String key = entry.getKey();
            if (key.startsWith("GUEST/")) {
                if (!guest) {
                    guest = true;
                    list.add(new String[] {"GUEST", key.startsWith("GUEST/client/") ? key.substring(13) : userId});
                }
            } else {
                int slash = key.indexOf('/');
                list.add(new String[] {key.substring(0, slash), key.substring(slash + 1)});
            }
        }
        return list;
    }

    /** The key that Google purchases are verified with: the app's google_base64EncodedPublicKey. */
    public void setGooglePublicKey(String key) {
        googlePublicKey = key;
    }

    /** A paid order of the product through web pay (PAYPAL), as the user's payment on the web shop. */
    public synchronized String payOnWeb(String userId, String productId) throws JSONException {
        String orderId = "RT" + (++lastOrder);
        orders.put(orderId, new JSONObject().put("userId", userId).put("productId", productId)
                .put("channel", "PAYPAL").put("status", 1).put("clientDone", false));
        return orderId;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Request> received(String path) {
        List<Request> requests = new ArrayList<>();
        for (Request request : received) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    public synchronized List<Request> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer;
        try {
            Map<String, String> fields = body.trim().startsWith("{") ? json(body) : form(body);
            synchronized (this) {
                received.add(new Request(path, fields));
            }
            Endpoint endpoint = endpoints.get(path);
            if (!available) {
                status = 503;
                answer = "Service Unavailable";
            } else if (endpoint == null) {
                status = 404;
                answer = reply(404, "No such endpoint: " + path).toString();
            } else {
                synchronized (this) {
                    JSONObject json = endpoint.answer(fields);
                    // The tracking endpoint answers a refused event with an error status.
                    status = json.has("errmsg") ? 400 : 200;
                    answer = json.toString();
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"code\":400,\"msg\":\"Bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            bos.write(buffer, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static Map<String, String> json(String body) throws JSONException {
        JSONObject object = new JSONObject(body);
        Map<String, String> fields = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, String.valueOf(object.get(key)));
        }
        return fields;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when osign is the MD5 of the values joined; appKey stands for the app's key. */
    private boolean signed(Map<String, String> fields, String... keys) {
        return signed(fields, List.of(keys), "");
    }

    /** As above, with tail joined after the values. */
    private boolean signed(Map<String, String> fields, List<String> keys, String tail) {
        StringBuilder sign = new StringBuilder();
        for (String key : keys) {
            String value = "appKey".equals(key) ? appKey : fields.get(key);
            sign.append(value == null ? "null" : value);
        }
        sign.append(tail);
        return appId.equals(fields.get("appId")) && md5(sign.toString()).equals(fields.get("osign"));
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private JSONObject clientConfig(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "clientId", "os", "sdkVer", "sdkType", "runPlatform", "cpsChannel")) {
            return reply(4011, "Sign error");
        }
        JSONObject answer = reply(200, "Client parameters of " + f.get("clientId"));
        for (Map.Entry<String, Object> entry : clientParameters.entrySet()) {
            answer.put(entry.getKey(), entry.getValue());
        }
        return answer;
    }

    private JSONObject crashReport(Map<String, String> f) throws JSONException {
        if (!signed(f, "sdkId", "sdkVer", "patchId", "patchVer", "os", "osVersion", "mobileModel", "packageId",
                "packageVerName", "packageVerCode", "clientId", "appId", "appKey", "userId", "crashTimestamp")) {
            return new JSONObject().put("code", 4011).put("message", "Sign error");
        }
        // The crash endpoint answers its text under "message".
        if (!crashReports.add(f.get("clientId") + "/" + f.get("crashTimestamp"))) {
            return new JSONObject().put("code", 4022).put("message", "Crash already reported");
        }
        return new JSONObject().put("code", 200).put("message", "Crash recorded");
    }

    private JSONObject firstLaunch(Map<String, String> f) throws JSONException {
        List<String> keys = new ArrayList<>(List.of("sdkId", "sdkVer", "sdkType", "os", "osVersion", "runPlatform",
                "systemVersion", "clientId", "appId", "appKey", "appVersion", "deeplinkType", "deeplink", "language",
                "carrier", "wifi", "imei", "mac", "idfa", "idfv", "adsId", "androidId", "deviceName", "deviceType",
                "model"));
        if (f.containsKey("cpsChannel")) {
            keys.add("cpsChannel");
        }
        if (!signed(f, keys, f.getOrDefault("extInfo", ""))) {
            return reply(4011, "Sign error");
        }
        boolean first = firstLaunches.add(f.get("clientId") + "/" + f.get("deeplinkType"));
        return reply(200, first ? "Install recorded" : "Install already recorded");
    }

    private JSONObject createInvite(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "clientId", "userId", "serverId", "gameUserId", "requestId",
                "inviteeIds", "platform")) {
            return reply(4011, "Sign error");
        }
        invites.put(f.get("requestId"), f.get("platform") + "/" + f.get("userId"));
        return reply(200, "Invite " + f.get("requestId") + " recorded for " + f.get("inviteeIds"));
    }

    /** The installing user is rewarded once, when one of the invites it names was recorded. */
    private JSONObject inviteInstall(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "clientId", "inviteeUserId", "inviteeServerId",
                "inviteeGameUserId", "accessToken", "inviteIds", "platform")) {
            return reply(4011, "Sign error");
        }
        for (String requestId : f.get("inviteIds").split(",")) {
            if (invites.containsKey(requestId.trim())
                    && rewarded.add(f.get("platform") + "/" + f.get("inviteeUserId") + "/install")) {
                return reply(200, "Install reward granted for invite " + requestId.trim());
            }
        }
        return reply(4021, "No install reward for " + f.get("inviteeUserId"));
    }

    /** An invited user that got its install reward is rewarded once for each event. */
    private JSONObject inviteReward(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "clientId", "inviteeUserId", "inviteeServerId",
                "inviteeGameUserId", "eventName", "platform")) {
            return reply(4011, "Sign error");
        }
        String user = f.get("platform") + "/" + f.get("inviteeUserId");
        if (rewarded.contains(user + "/install") && rewarded.add(user + "/" + f.get("eventName"))) {
            return reply(200, "Reward granted for " + f.get("eventName"));
        }
        return reply(4021, "No reward for " + f.get("eventName"));
    }

    /** A tracking event, as JSON; the user's own events carry the osign of the user and server. */
    private JSONObject trackEvent(Map<String, String> f) throws JSONException {
        if (!appId.equals(f.get("appId")) || f.get("event") == null) {
            return new JSONObject().put("errmsg", "Unknown app or event");
        }
        if ("ghw_user_create".equals(f.get("event")) || "ghw_user_info_update".equals(f.get("event"))) {
            JSONObject values = new JSONObject(f.get("userDefine"));
            String sign = md5(appId + appKey + f.get("userId") + f.get("serverId") + f.get("deviceId"));
            if (!sign.equals(values.optString("osign"))) {
                return new JSONObject().put("errmsg", "Sign error");
            }
        }
        return new JSONObject().put("event", f.get("event")).put("eventOrder", f.get("eventOrder"));
    }

    private JSONObject loginWay(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "os", "runPlatform", "sdkType", "clientId")) {
            return reply(4011, "Sign error");
        }
        JSONArray data = new JSONArray();
        for (String platform : loginWays) {
            data.put(new JSONObject().put("platform", platform));
        }
        return reply(200, "Login ways").put("size", data.length()).put("data", data);
    }

    /**
     * A login: a guest by its userFlag, by its userId and ghwToken, or else by its clientId; any
     * other platform by platform and puserId, with a non-empty accessToken. The first login of an
     * account makes its user; each login issues a new token.
     */
    private JSONObject login(Map<String, String> f) throws JSONException {
        List<String> keys = new ArrayList<>(List.of("appId", "appKey", "bindType", "sdkVer", "sdkType", "clientId",
                "runPlatform", "gamePlatform", "platform", "requestFrom", "accessToken"));
        String userFlag = f.get("userFlag");
        boolean byToken = empty(userFlag) && !empty(f.get("userId")) && !empty(f.get("ghwToken"));
        if (!empty(userFlag)) {
            keys.add("userFlag");
        } else if (byToken) {
            keys.addAll(List.of("ghwToken", "userId"));
        }
        if (!empty(f.get("cpsChannel"))) {
            keys.add("cpsChannel");
        }
        if (!signed(f, keys, "")) {
            return reply(4011, "Sign error");
        }
        String token = f.get("ghwToken");
        if (byToken && (!f.get("userId").equals(tokens.get(token)) || expired.contains(token))) {
            return reply(4014, "Token invalid");
        }
        String platform = f.get("platform");
        boolean guest = "GUEST".equals(platform);
        String account;
        if (!guest) {
            if (empty(f.get("puserId")) || empty(f.get("accessToken"))) {
                return reply(4013, "Platform verify error");
            }
            account = platform + "/" + f.get("puserId");
        } else if (!empty(userFlag)) {
            account = "GUEST/flag/" + userFlag;
        } else if (byToken) {
            account = null;
        } else {
            account = "GUEST/client/" + f.get("clientId");
        }
        String userId = account == null ? f.get("userId") : accounts.get(account);
        boolean first = userId == null;
        if (first) {
            userId = String.valueOf(++lastUserId);
            accounts.put(account, userId);
        }
        String newToken = issueToken(userId);
        boolean bound = false;
        for (Map.Entry<String, String> entry : accounts.entrySet()) {
            bound |= entry.getValue().equals(userId) && !entry.getKey().startsWith("GUEST/");
        }
        JSONObject answer = reply(200, (first ? "New user " : "User ") + userId)
                .put("userId", userId)
                .put("token", newToken)
                .put("puserId", guest ? userId : f.get("puserId"))
                .put("platform", platform)
                .put("isFirstLogin", first ? 1 : 0)
                .put("isBindMobile", mobiles.containsValue(userId) ? 1 : 0)
                .put("userStatus", 1)
                .put("loginRna", realNames.containsKey(userId) ? 0 : loginRna)
                .put("paymentRna", 0);
        if (!empty(userFlag)) {
            // The SDK reads userFlag as a number, and isBindUser only next to it.
            answer.put("userFlag", userFlag.matches("\\d{1,9}") ? (Object) Integer.valueOf(userFlag) : userFlag)
                    .put("isBindUser", bound);
        }
        return answer;
    }

    /** A token issued to the user, expired or not, is replaced by a new one, which it answers as ghwToken. */
    private JSONObject refreshToken(Map<String, String> f) throws JSONException {
        if (!signed(f, "os", "sdkType", "runPlatform", "appId", "appKey", "sdkVer", "clientId", "ghwToken", "userId")) {
            return reply(4011, "Sign error");
        }
        String token = f.get("ghwToken");
        if (empty(f.get("userId")) || !f.get("userId").equals(tokens.get(token))) {
            return reply(4014, "Token invalid");
        }
        tokens.remove(token);
        expired.remove(token);
        return reply(200, "Token refreshed").put("ghwToken", issueToken(f.get("userId")));
    }

    /** The accounts of the user that ghwToken, a live token, was issued to. */
    private JSONObject bindList(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "ghwToken", "clientId", "sdkVer", "userId")) {
            return reply(4011, "Sign error");
        }
        if (!live(f.get("userId"), f.get("ghwToken"))) {
            return reply(4014, "Token invalid");
        }
        JSONArray data = new JSONArray();
        for (String[] account : accountsOf(f.get("userId"))) {
            data.put(new JSONObject().put("platform", account[0]).put("puserId", account[1]));
        }
        return reply(200, "Accounts of " + f.get("userId")).put("size", data.length()).put("data", data);
    }

    /**
     * Binds the account platform/puserId to userId. The request carries no token: the user must
     * be logged in (hold a live token), and prePlatform/preUserId, the account it is logged in
     * with (GUEST/userId for a guest), must be one of its accounts.
     */
    private JSONObject binding(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "accessToken", "clientId", "extInfo", "ots", "platform", "prePlatform",
                "preUserId", "sdkVer", "userId", "extra")) {
            return reply(4011, "Sign error");
        }
        if (bindDisabled) {
            return reply(4048, "Account binding disabled");
        }
        String userId = f.get("userId");
        if (empty(userId) || !hasAccount(userId, f.get("prePlatform"), f.get("preUserId"))) {
            return reply(4017, "User not found");
        }
        boolean loggedIn = false;
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            loggedIn |= entry.getValue().equals(userId) && !expired.contains(entry.getKey());
        }
        if (!loggedIn) {
            return reply(4014, "Token invalid");
        }
        String platform = f.get("platform");
        String puserId = f.get("puserId");
        if (empty(platform) || "GUEST".equals(platform) || "WINGA".equals(platform) || empty(puserId)
                || empty(f.get("accessToken"))) {
            return reply(4013, "Platform verify error");
        }
        String owner = accounts.get(platform + "/" + puserId);
        if (owner != null && !owner.equals(userId)) {
            return reply(4018, "Account bound by another user");
        }
        for (String[] account : accountsOf(userId)) {
            if (account[0].equals(platform)) {
                return reply(4015, "Platform bound already");
            }
        }
        accounts.put(platform + "/" + puserId, userId);
        return reply(200, "Bound " + platform + " to " + userId).put("puserId", puserId);
    }

    /** Removes the account platform/pUserId from the user that ghwToken was issued to, unless it is its last. */
    private JSONObject disbind(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "clientId", "ghwToken", "platform", "pUserId", "sdkVer", "userId")) {
            return reply(4011, "Sign error");
        }
        String userId = f.get("userId");
        if (!live(userId, f.get("ghwToken"))) {
            return reply(4014, "Token invalid");
        }
        String platform = f.get("platform");
        if (!hasAccount(userId, platform, f.get("pUserId"))) {
            return reply(4017, "Account not bound to " + userId);
        }
        if (accountsOf(userId).size() <= 1) {
            return reply(4049, "Account unbind disabled: last account");
        }
        String guest = "GUEST".equals(platform) || "WINGA".equals(platform) ? "GUEST/" : null;
        accounts.entrySet().removeIf(entry -> entry.getValue().equals(userId)
                && (guest != null ? entry.getKey().startsWith(guest) : entry.getKey().equals(platform + "/" + f.get("pUserId"))));
        return reply(200, "Unbound " + platform + " from " + userId);
    }

    /**
     * A new user, a guest of this device: the device's guest key (GUEST/client/clientId, which a
     * guest login without userFlag, userId or token uses) now names it, so that this device's next
     * guest login logs in as it; the user that had the key keeps its guest account under
     * GUEST/user/userId. The token it answers is a live one, for a login by userId and ghwToken.
     */
    private JSONObject newAccount(Map<String, String> f) throws JSONException {
        List<String> keys = new ArrayList<>(List.of("appId", "appKey", "sdkVer", "clientId"));
        if (!empty(f.get("userId")) && !empty(f.get("ghwToken"))) {
            keys.addAll(List.of("ghwToken", "userId"));
        }
        if (!signed(f, keys, "")) {
            return reply(4011, "Sign error");
        }
        String device = "GUEST/client/" + f.get("clientId");
        String previous = accounts.remove(device);
        if (previous != null) {
            accounts.putIfAbsent("GUEST/user/" + previous, previous);
        }
        String userId = String.valueOf(++lastUserId);
        accounts.put(device, userId);
        return reply(200, "New user " + userId).put("userId", userId).put("token", issueToken(userId));
    }

    /** The userId of each of the comma-separated puserIds of the platform that has one. */
    private JSONObject userList(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "userId", "clientId", "sdkVer", "platform", "puserIds")) {
            return reply(4011, "Sign error");
        }
        String platform = f.get("platform");
        JSONArray data = new JSONArray();
        for (String puserId : f.getOrDefault("puserIds", "").split(",")) {
            String userId = null;
            if ("GUEST".equals(platform) || "WINGA".equals(platform)) {
                userId = hasAccount(puserId, "GUEST", puserId) ? puserId : null;
            } else if (!puserId.isEmpty()) {
                userId = accounts.get(platform + "/" + puserId);
            }
            if (userId != null) {
                data.put(new JSONObject().put("puserId", puserId).put("userId", userId));
            }
        }
        return reply(200, "Users of " + platform).put("data", data);
    }

    /**
     * The user's WINGA account for the user center: a user name and an initial password made once
     * for each user, the password encrypted as the SDK decrypts it (WAAESUtil, keyed by userId).
     */
    private JSONObject createWingaAccount(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "sdkType", "os", "runPlatform", "gamePlatform", "clientId",
                "ghwToken", "userId", "platform")) {
            return reply(4011, "Sign error");
        }
        String userId = f.get("userId");
        if (!live(userId, f.get("ghwToken"))) {
            return reply(4014, "Token invalid");
        }
        String userName = userNames.computeIfAbsent(userId, id -> "winga" + id);
        String password = passwords.computeIfAbsent(userId, id -> String.format("%08d", random.nextInt(100000000)));
        return reply(200, "WINGA account of " + userId)
                .put("userCenterInfo", "Sign in to the WINGA user center with this user name and password.")
                .put("userName", userName)
                .put("initialPassword", WAAESUtil.encrypt(userId, password));
    }

    /** True when osign is as WASdkCNUser signs: appId, appKey, sdkVer, clientId, then its keys in the order it puts them. */
    private boolean cnSigned(Map<String, String> f, String... keys) {
        List<String> all = new ArrayList<>(List.of("appId", "appKey", "sdkVer", "clientId"));
        all.addAll(List.of(keys));
        return signed(f, all, "");
    }

    /** A CN login of the user: a new token, and whether it has a mobile and must pass real-name authentication. */
    private JSONObject cnLogin(String userId, boolean first) throws JSONException {
        return reply(200, (first ? "New user " : "User ") + userId)
                .put("userId", userId)
                .put("token", issueToken(userId))
                .put("isBindMobile", mobiles.containsValue(userId) ? 1 : 0)
                .put("isFirstLogin", first ? 1 : 0)
                .put("userStatus", 1)
                .put("loginRna", realNames.containsKey(userId) ? 0 : loginRna)
                .put("paymentRna", 0);
    }

    /** True when the code is the one last texted to the mobile for the sendType. */
    private boolean codeTexted(String mobile, String sendType, String code) {
        return !empty(code) && code.equals(codes.get(mobile + "/" + sendType));
    }

    /**
     * Texts a new six-digit code to the mobile (logged under the tag SMS, as its phone shows it):
     * for sign-up (sendType 2) and binding (3, 4) a mobile that has no account yet, for a new
     * password (1) one that has.
     */
    private JSONObject sendValidateCode(Map<String, String> f) throws JSONException {
        if (!cnSigned(f, "mobile", "sendType")) {
            return reply(4011, "Sign error");
        }
        String mobile = f.get("mobile");
        boolean forNewPassword = "1".equals(f.get("sendType"));
        if (mobiles.containsKey(mobile) != forNewPassword) {
            return forNewPassword ? reply(4031, "Mobile not registered") : reply(4030, "Mobile registered already");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + f.get("sendType"), code);
        Log.i("SMS", "To " + mobile + ": " + code);
        return reply(200, "Code texted to " + mobile);
    }

    /** A CN account signs in with its mobile and the MD5 of its password. */
    private JSONObject signIn(Map<String, String> f) throws JSONException {
        if (!cnSigned(f, "userName", "password", "bindType")) {
            return reply(4011, "Sign error");
        }
        String userName = f.get("userName");
        if (!mobiles.containsKey(userName) || !f.get("password").equals(mobilePasswords.get(userName))) {
            return reply(4033, "Wrong user name or password");
        }
        return cnLogin(mobiles.get(userName), false);
    }

    /** A new user with the mobile and password, given the code texted for sign-up; it is logged in. */
    private JSONObject signUp(Map<String, String> f) throws JSONException {
        if (!cnSigned(f, "mobile", "password", "validateCode", "bindType")) {
            return reply(4011, "Sign error");
        }
        String mobile = f.get("mobile");
        if (mobiles.containsKey(mobile)) {
            return reply(4030, "Mobile registered already");
        }
        if (!codeTexted(mobile, "2", f.get("validateCode"))) {
            return reply(4032, "Wrong verification code");
        }
        codes.remove(mobile + "/2");
        String userId = String.valueOf(++lastUserId);
        mobiles.put(mobile, userId);
        mobilePasswords.put(mobile, f.get("password"));
        return cnLogin(userId, true);
    }

    /** Checks a texted code without using it up. */
    private JSONObject validateCode(Map<String, String> f) throws JSONException {
        if (!cnSigned(f, "mobile", "validateCode", "sendType")) {
            return reply(4011, "Sign error");
        }
        if (!codeTexted(f.get("mobile"), f.get("sendType"), f.get("validateCode"))) {
            return reply(4032, "Wrong verification code");
        }
        return reply(200, "Code valid");
    }

    /** A new password for the mobile's account, given the code texted for it (sendType 1); it is logged in. */
    private JSONObject updatePassword(Map<String, String> f) throws JSONException {
        if (!cnSigned(f, "userName", "mobile", "password", "validateCode", "optType", "bindType")) {
            return reply(4011, "Sign error");
        }
        String mobile = f.get("mobile");
        if (!mobiles.containsKey(mobile)) {
            return reply(4031, "Mobile not registered");
        }
        if (!codeTexted(mobile, "1", f.get("validateCode"))) {
            return reply(4032, "Wrong verification code");
        }
        codes.remove(mobile + "/1");
        mobilePasswords.put(mobile, f.get("password"));
        return cnLogin(mobiles.get(mobile), false);
    }

    /**
     * Binds the mobile, given the code texted for it, with the password (if sent) to sign in with:
     * to the account named userName, or without one to this device's guest (its clientId).
     */
    private JSONObject bindMobile(Map<String, String> f) throws JSONException {
        boolean withPassword = f.containsKey("password");
        if (!(withPassword ? cnSigned(f, "userName", "mobile", "password", "sendType", "bindType", "validateCode")
                : cnSigned(f, "userName", "mobile", "sendType", "bindType", "validateCode"))) {
            return reply(4011, "Sign error");
        }
        String mobile = f.get("mobile");
        if (mobiles.containsKey(mobile)) {
            return reply(4030, "Mobile registered already");
        }
        if (!codeTexted(mobile, f.get("sendType"), f.get("validateCode"))) {
            return reply(4032, "Wrong verification code");
        }
        String userId = empty(f.get("userName")) ? accounts.get("GUEST/client/" + f.get("clientId")) : mobiles.get(f.get("userName"));
        if (userId == null) {
            return reply(4017, "User not found");
        }
        codes.remove(mobile + "/" + f.get("sendType"));
        mobiles.put(mobile, userId);
        if (withPassword) {
            mobilePasswords.put(mobile, f.get("password"));
        }
        return reply(200, "Mobile " + mobile + " bound to " + userId);
    }

    /**
     * Real-name authentication of the user that ghwToken, a live token, was issued to: an 18-character
     * ID card number whose last character is its check digit (GB 11643), and a name. It answers the
     * token the user keeps.
     */
    private JSONObject realNameAuthentication(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "clientId", "platform", "ghwToken", "realName", "idCard")) {
            return reply(4011, "Sign error");
        }
        String token = f.get("ghwToken");
        String userId = tokens.get(token);
        if (!live(userId, token)) {
            return reply(4014, "Token invalid");
        }
        String idCard = f.get("idCard").toUpperCase();
        if (empty(f.get("realName")) || !idCard.matches("\\d{17}[\\dX]")) {
            return reply(4034, "Invalid ID card");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (idCard.charAt(17) != "10X98765432".charAt(sum % 11)) {
            return reply(4034, "Invalid ID card");
        }
        realNames.put(userId, f.get("realName") + "/" + idCard);
        return reply(200, "Real name of " + userId).put("ghwToken", token);
    }

    /** True when token was issued to userId and has not expired. */
    private boolean live(String userId, String token) {
        return !empty(userId) && !empty(token) && userId.equals(tokens.get(token)) && !expired.contains(token);
    }

    /**
     * True when the user has the account platform/puserId; its guest account (GUEST or WINGA) also
     * goes by the userId.
     */
    private boolean hasAccount(String userId, String platform, String puserId) {
        if ("WINGA".equals(platform)) {
            platform = "GUEST";
        }
        for (String[] account : accountsOf(userId)) {
            if (account[0].equals(platform) && (account[1].equals(puserId) || "GUEST".equals(platform) && userId.equals(puserId))) {
                return true;
            }
        }
        return false;
    }

    /** The initial password that create_winga_account.do made for the user, or null before it made one. */
    public synchronized String initialPassword(String userId) {
        return passwords.get(userId);
    }

    private String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    private void product(String id, String name, String description, long coins, long priceMicros, JSONObject... channels)
            throws JSONException {
        products.put(id, new JSONObject().put("productId", id).put("productName", name).put("description", description)
                .put("virtualCoinAmount", coins).put("virtualCurrency", "gems")
                .put("defaultAmountMicros", priceMicros).put("defaultCurrency", "USD")
                .put("channels", new JSONArray(Arrays.asList(channels))));
    }

    private static JSONObject channel(String channel, int payMethod, String channelProductId) throws JSONException {
        return new JSONObject().put("channel", channel).put("payMethod", payMethod).put("channelProductId", channelProductId);
    }

    private JSONObject products(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "clientId", "sdkVer")) {
            return reply(4011, "Sign error");
        }
        JSONArray data = new JSONArray();
        for (JSONObject product : products.values()) {
            data.put(product);
        }
        return reply(200, "Products").put("data", data);
    }

    /** The channel's product id of the product, or null when the channel doesn't sell it. */
    private String channelProductId(String productId, String channel) throws JSONException {
        JSONObject product = products.get(productId);
        JSONArray channels = product == null ? new JSONArray() : product.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("channel").equals(channel)) {
                return channels.getJSONObject(i).getString("channelProductId");
            }
        }
        return null;
    }

    /** A new open order of a user that logged in, for a product that the channel sells. */
    private JSONObject createOrder(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "clientId", "sdkVer", "userId", "serverId", "channel", "productId")) {
            return reply(4011, "Sign error");
        }
        if (!accounts.containsValue(f.get("userId"))) {
            return reply(4017, "User not found: " + f.get("userId"));
        }
        if (channelProductId(f.get("productId"), f.get("channel")) == null) {
            return reply(4023, f.get("channel") + " does not sell " + f.get("productId"));
        }
        JSONObject product = products.get(f.get("productId"));
        String orderId = "RT" + (++lastOrder);
        orders.put(orderId, new JSONObject().put("userId", f.get("userId")).put("productId", f.get("productId"))
                .put("channel", f.get("channel")).put("status", 0));
        return reply(200, "Order created").put("orderId", orderId).put("productId", f.get("productId"))
                .put("defaultCurrency", product.get("defaultCurrency"))
                .put("defaultAmountMicros", product.get("defaultAmountMicros"))
                .put("virtualCoinAmount", product.get("virtualCoinAmount"))
                .put("virtualCurrency", product.get("virtualCurrency")).put("extInfo", f.get("extInfo"));
    }

    /**
     * The outcome of a user's order. A paid Google order is verified: the purchase data is signed
     * with the app's Google key, and is the order's sku, with the order in its developer payload and
     * the same Google order id; it then answers status 1, else 4. Other outcomes close the order.
     */
    private JSONObject payResult(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "channel", "channelPayType", "clientId", "orderId", "extVerifyInfo",
                "payAmountMicros", "sdkVer", "sdkType", "os", "runPlatform", "serverId", "gameUserId", "status",
                "trxId", "trxToken", "userId")) {
            return reply(4011, "Sign error");
        }
        JSONObject order = orders.get(f.get("orderId"));
        if (order == null || !order.getString("userId").equals(f.get("userId"))
                || !order.getString("channel").equals(f.get("channel"))) {
            return reply(4019, "Order id invalid: " + f.get("orderId"));
        }
        int status = Integer.parseInt(f.get("status"));
        if (status == 1 && order.getInt("status") != 1) {
            JSONObject verify = new JSONObject(f.get("extVerifyInfo"));
            JSONObject purchase = new JSONObject(verify.optString("purchaseData", "{}"));
            JSONObject payload = new JSONObject(purchase.optString("developerPayload", "{}"));
            boolean verified = verifyGoogle(verify.optString("purchaseData"), verify.optString("dataSignature"))
                    && purchase.optString("productId").equals(channelProductId(order.getString("productId"), "GOOGLE"))
                    && f.get("orderId").equals(payload.optString("orderId"))
                    && f.get("trxId").equals(purchase.optString("orderId"));
            status = verified ? 1 : 4;
        }
        if (order.getInt("status") != 1) {
            order.put("status", status);
        }
        return reply(200, "Order " + f.get("orderId")).put("status", order.getInt("status"));
    }

    private boolean verifyGoogle(String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(googlePublicKey))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /** The user's paid web-pay orders that the client has not yet marked done. */
    private JSONObject orderList(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "clientId", "sdkVer", "queryType", "userId")) {
            return reply(4011, "Sign error");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : orders.entrySet()) {
            JSONObject order = entry.getValue();
            if (order.getString("userId").equals(f.get("userId")) && order.has("clientDone") && !order.getBoolean("clientDone")) {
                JSONObject product = products.get(order.getString("productId"));
                list.put(new JSONObject().put("orderId", entry.getKey()).put("productName", product.get("productName"))
                        .put("defaultAmountMicros", product.get("defaultAmountMicros"))
                        .put("defaultCurrency", product.get("defaultCurrency")).put("channel", order.get("channel"))
                        .put("gameAmount", product.get("virtualCoinAmount"))
                        .put("gameCurrency", product.get("virtualCurrency")));
            }
        }
        return reply(200, "Web-pay orders").put("orderIdList", list);
    }

    /** Marks the user's web-pay orders that orderIds names ("a,b") as done on the client. */
    private JSONObject orderStatusDone(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "clientId", "sdkVer", "orderIds", "userId")) {
            return reply(4011, "Sign error");
        }
        for (String orderId : f.get("orderIds").split(",")) {
            JSONObject order = orders.get(orderId);
            if (order != null && order.has("clientDone") && order.getString("userId").equals(f.get("userId"))) {
                order.put("clientDone", true);
            }
        }
        return reply(200, "Orders done: " + f.get("orderIds"));
    }

    private JSONObject purchaseLog(Map<String, String> f) throws JSONException {
        if (!signed(f, "sdkVer", "os", "clientId", "appId", "appKey", "userId", "timestamp", "logInfo")) {
            return new JSONObject().put("code", 4011).put("message", "Sign error");
        }
        // The purchase log endpoint answers its text under "message".
        return new JSONObject().put("code", 200).put("message", "Purchase log received");
    }

    /** A logged-in user's device uploads its Firebase token; the token of no user is refused. */
    private JSONObject pushToken(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "clientId", "userId", "accessToken")) {
            return reply(4011, "Sign error");
        }
        if (!accounts.containsValue(f.get("userId")) || empty(f.get("accessToken"))) {
            return reply(4015, "No user " + f.get("userId") + " for the push token");
        }
        boolean same = f.get("accessToken").equals(pushTokens.put(f.get("userId"), f.get("accessToken")));
        return reply(200, "Push token of user " + f.get("userId") + (same ? " already recorded" : " recorded"));
    }

    private JSONObject pushReceipt(Map<String, String> f) throws JSONException {
        if (!signed(f, "appId", "appKey", "sdkVer", "clientId", "userId", "msgId")) {
            return reply(4011, "Sign error");
        }
        boolean first = receipts.add(f.get("msgId") + "/" + f.get("clientId"));
        return reply(200, (first ? "Receipt of " : "Receipt already recorded of ") + f.get("msgId"));
    }

    private JSONObject pushOpened(Map<String, String> f) throws JSONException {
        List<String> keys = new ArrayList<>(List.of("appId", "appKey", "sdkVer", "clientId", "userId", "msgId",
                "actionType", "osVersion", "systemVersion", "appVersion", "deeplinkType", "deeplink", "language",
                "carrier", "wifi", "imei", "mac", "idfa", "idfv", "adsId", "androidId", "deviceName", "deviceType",
                "model"));
        if (f.containsKey("cpsChannel")) {
            keys.add("cpsChannel");
        }
        if (!signed(f, keys, "")) {
            return reply(4011, "Sign error");
        }
        boolean first = openedMessages.add(f.get("msgId") + "/" + f.get("clientId"));
        return reply(200, (first ? "Open of " : "Open already recorded of ") + f.get("msgId"));
    }
}
