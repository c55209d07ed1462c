/*
 * Runs the plugin's BuyItem, GetInventory, PayDestroy and Login calls, the SDK's pay proxy and its
 * GOOGLE pay component, against the static back end and a billing object that tests set to paid or
 * unpaid. A test logs in as a guest, buys, and lets work run with settle() or waitUntil(). It then
 * reads the HandleWINGPurchaseReply replies sent to Unity, the error codes logged under WINGSDK,
 * the AppsFlyer log lines, and the requests the back end received since the test began. The back
 * end keeps every request across tests, so start() records how many it had and received() looks
 * only past that count. Main-looper time is advanced by hand so the order delay and the report
 * retries fall due.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.backEnd;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.billing;
import static com.welneza.robottacticsWINGSDKPlugin.BackEndApplication.waitUntil;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.settle;
import static com.welneza.robottacticsWINGSDKPlugin.PluginExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.pay.WAWebPayReporter;
import com.wa.sdk.wa.pay.widget.WAPayDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The billing SKU behind Unity's product id gems_100; owns() on it tells whether a purchase is
     * still unconsumed.
     */
    private static final String SKU = "robottactics.gems_100";

    private WINGSDKNativeActivity activity;
    /** How many requests the back end, which the tests share, had before this test. */
    private int before;

    @Before
    public void start() throws InterruptedException {
        // Read before start() so the requests made while this test's activity starts count as this
        // test's.
        before = backEnd.received().size();
        activity = PluginExample.start();
        settle();
    }

    /** Each answer of the SDK to callback: its code, or "cancel". */
    private final List<Object> codes = new ArrayList<>();
    /**
     * Runs in step with codes: index i of both lists is the same answer, and a cancel adds null to
     * keep them aligned.
     */
    private final List<Object> answers = new ArrayList<>();
    private final WACallback<Object> callback = new WACallback<Object>() {
        public void onSuccess(int code, String message, Object data) { codes.add(code); answers.add(data); }
        public void onCancel() { codes.add("cancel"); answers.add(null); }
        public void onError(int code, String message, Object data, Throwable err) { codes.add(code); answers.add(data); }
    };

    @After
    public void backEndUp() {
        // Undoes a test that took the back end down or turned on purchase log uploads, since later
        // tests share it.
        backEnd.setAvailable(true);
        backEnd.clientParameters.remove("uploadPurchaseLog");
    }

    /** Waits until the plugin has answered Unity this many times under the method; the answers. */
    static List<String> replies(String method, int count) throws InterruptedException {
        // Returns every reply so far, which may be more than count if more have arrived.
        waitUntil(() -> WINGSDKNativeActivityTest.replies(method).size() >= count);
        return WINGSDKNativeActivityTest.replies(method);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The codes of the purchases that answered the plugin with an error. */
    private static List<String> purchaseErrors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WINGSDK")) {
            // Each failed purchase is logged as "payUI Error. " followed by its code; cutting the
            // prefix leaves, for example, "-507".
            if (item.msg.startsWith("payUI Error. ")) {
                errors.add(item.msg.substring("payUI Error. ".length()));
            }
        }
        return errors;
    }

    /** The requests to this path that the back end received in this test. */
    private List<BackEnd.Request> received(String path) {
        List<BackEnd.Request> requests = new ArrayList<>();
        // The back end's list holds every test's requests; subList from before keeps only this
        // test's.
        for (BackEnd.Request request : backEnd.received().subList(before, backEnd.received().size())) {
            if (request.path.equals(path)) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** The events that the WINGA tracker sent, in order. */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        // The tracker posts each event to /v3.do with its name in the event field.
        for (BackEnd.Request request : received("/v3.do")) {
            events.add(request.fields.get("event"));
        }
        return events;
    }

    private BackEnd.Request last(String path) {
        List<BackEnd.Request> requests = received(path);
        // Throws if this test never requested the path.
        return requests.get(requests.size() - 1);
    }

    /** Whether a purchase log whose extInfo starts so and which holds the text reached the back end. */
    private boolean uploaded(String extInfo, String text) {
        for (BackEnd.Request upload : received("/v1/client_purchase_log.do")) {
            // Passing "" as extInfo matches any upload, since every string starts with the empty
            // string.
            if (upload.fields.get("extInfo").startsWith(extInfo) && upload.fields.get("logInfo").contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void logInAsGuest() throws InterruptedException {
        activity.Login("7");
        settle();
        tap("I agree");
        tap("GUEST");
        settle();
    }

    private void buy(String productId) throws InterruptedException {
        activity.BuyItem(productId);
        settle();
    }

    /** A paid purchase whose report finds the back end down: the buy screen opens after the order. */
    private void buyWhileTheReportFails(String productId) throws InterruptedException {
        // The order is settled at the back end while it is still up, and only then does the back
        // end go down, so the report made after the purchase is the request that fails.
        billing.setPaid(true);
        activity.BuyItem(productId);
        BackEndApplication.settle();
        backEnd.setAvailable(false);
        settle();
    }

    /** Lets the order delay (wa_sdk_pay_order_delay, 3 s) pass. */
    private static void afterTheOrderDelay() {
        // Advances the main looper's clock so the next BuyItem is not refused with -509.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void getInventoryAnswersTheBackEndsProductsOrEmptyWhenItIsDown() throws Exception {
        activity.GetInventory();
        // The inventory reply is a JSON array with one object per product the back end serves.
        JSONArray products = new JSONArray(replies("HandleWINGGetInventoryReply", 1).get(0));
        assertEquals(backEnd.products.size(), products.length());
        JSONObject first = products.getJSONObject(0);
        // Unity's productID is the billing SKU without its robottactics. prefix.
        assertEquals("gems_100", first.getString("productID"));
        assertEquals("100 Gems", first.getString("title"));
        assertEquals("A pouch of 100 gems", first.getString("description"));
        assertEquals("100", first.getString("productPrice"));

        backEnd.setAvailable(false);
        activity.GetInventory();
        // With the back end down, the second inventory reply is empty.
        assertEquals("", replies("HandleWINGGetInventoryReply", 2).get(1));
    }

    @Test
    public void anUnpaidPurchaseOrdersOpensTheBuyScreenAndAnswersZero() throws Exception {
        logInAsGuest();
        buy("gems_100");
        // Even unpaid, the purchase answers 0 once the order is made and the buy screen is
        // requested.
        assertEquals(List.of("0"), replies("HandleWINGPurchaseReply", 1));
        // The purchase-started event must be tracked before the payment-started one.
        assertTrue(events().indexOf("ghw_initiated_purchase") < events().indexOf("ghw_initiated_payment"));
        BackEnd.Request order = last("/v4/pay/create_order.do");
        assertEquals("gems_100", order.fields.get("productId"));
        assertEquals("GOOGLE", order.fields.get("channel"));
        // The buy screen is launched as an intent sender request on the activity.
        assertTrue(Shadows.shadowOf(activity).getLastIntentSenderRequest() != null);
        // The unpaid purchase is reported with status 3, and the SKU stays unowned.
        assertEquals("3", last("/v2/pay/pay_result.do").fields.get("status"));
        assertFalse(billing.owns(SKU));
    }

    @Test
    public void aPaidPurchaseIsReportedConsumedAndAnswersOne() throws Exception {
        logInAsGuest();
        billing.setPaid(true);
        buy("gems_100");
        assertEquals(List.of("1"), replies("HandleWINGPurchaseReply", 1));
        // The AppsFlyer receipt is logged after the reply, so the test waits for it before reading
        // the report.
        waitUntil(() -> logged("AppsFlyer", "af_receipt_id="));
        BackEnd.Request report = last("/v2/pay/pay_result.do");
        assertEquals("1", report.fields.get("status"));
        // The report names the user who placed the order, and its trxId is the billing transaction
        // id beginning with GPA.
        assertEquals(last("/v4/pay/create_order.do").fields.get("userId"), report.fields.get("userId"));
        assertTrue(report.fields.get("trxId").startsWith("GPA."));
        assertFalse(billing.owns(SKU));
        assertTrue(events().contains("ghw_purchase"));
        // AppsFlyer gets price 0.99, quantity 1 and the product id, and its receipt id is the
        // report's orderId.
        assertTrue(logged("AppsFlyer", "af_price=0.99, af_quantity=1, af_content_type=gems_100"));
        assertTrue(logged("AppsFlyer", "af_receipt_id=" + report.fields.get("orderId")));
    }

    @Test
    public void aPurchaseWhoseReportFailedIsCachedAndSentAgainAsItsRetryFallsDue() throws Exception {
        logInAsGuest();
        buyWhileTheReportFails("gems_100");
        replies("HandleWINGPurchaseReply", 1);
        // The failed report is answered with -507, and the SKU stays owned because it is not
        // consumed without a successful report.
        assertEquals(List.of("-507"), purchaseErrors());
        assertTrue(billing.owns(SKU));

        int reports = received("/v2/pay/pay_result.do").size();
        // One minute on, the first retry of the cached report falls due; the back end is still
        // down, but the request is still counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        waitUntil(() -> received("/v2/pay/pay_result.do").size() > reports);
        settle();
        // After settling, exactly one retry has been sent.
        assertEquals(reports + 1, received("/v2/pay/pay_result.do").size());

        // The next try falls due 5 minutes later.
        backEnd.setAvailable(true);
        // Four more minutes bring no new report, because the next retry is due five minutes after
        // the first.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        settle();
        assertEquals(reports + 1, received("/v2/pay/pay_result.do").size());
        // The fifth minute brings the retry, which the back end now accepts, so the SKU is
        // consumed and the last report has status 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        waitUntil(() -> !billing.owns(SKU));
        assertEquals("1", last("/v2/pay/pay_result.do").fields.get("status"));
    }

    @Test
    public void aProductOfSeveralChannelsOpensThePayDialogWhoseChannelTakesThePurchase() throws Exception {
        logInAsGuest();
        buy("gems_550");
        // A product sold through several channels first shows a pay dialog, and no order is
        // created until a channel is tapped.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WAPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // PAYPAL is web pay, which no WEBPAY component serves here.
        GridView channels = dialog.findViewById(R.id.wa_sdk_gv_pay_form);
        // Only GOOGLE is listed in the grid.
        assertEquals(1, channels.getAdapter().getCount());
        assertTrue(received("/v4/pay/create_order.do").isEmpty());

        tap("GOOGLE");
        settle();
        assertEquals(List.of("0"), replies("HandleWINGPurchaseReply", 1));
        assertEquals("gems_550", last("/v4/pay/create_order.do").fields.get("productId"));
    }

    @Test
    public void anUnknownProductAnswersItsError() throws Exception {
        logInAsGuest();
        // For the unknown product the reply is still 0, the error -503 is logged, and no order is
        // created.
        buy("gems_999");
        assertEquals(List.of("0"), replies("HandleWINGPurchaseReply", 1));
        assertEquals(List.of("-503"), purchaseErrors());
        assertTrue(received("/v4/pay/create_order.do").isEmpty());
    }

    @Test
    public void anOwnedUnconsumedSkuAnswers505AndItsPurchaseIsReportedAgainFromItsPayload() throws Exception {
        logInAsGuest();
        // The report fails and leaves the purchase owned; `failed` keeps that report to compare
        // with the resent one.
        buyWhileTheReportFails("gems_100");
        replies("HandleWINGPurchaseReply", 1);
        BackEnd.Request failed = last("/v2/pay/pay_result.do");
        backEnd.setAvailable(true);
        // With the back end up and the order delay passed, buying the same SKU again is answered
        // -505.
        afterTheOrderDelay();

        buy("gems_100");
        replies("HandleWINGPurchaseReply", 2);
        assertEquals(List.of("-507", "-505"), purchaseErrors());
        // Verified, then consumed.
        waitUntil(() -> !billing.owns(SKU));
        BackEnd.Request again = last("/v2/pay/pay_result.do");
        // Every field of the resent report equals the failed one's, so the report is rebuilt from
        // the owned purchase and not from a new order; the field name is the assert's message.
        for (String field : List.of("orderId", "userId", "serverId", "payAmountMicros", "trxId", "trxToken", "extVerifyInfo")) {
            assertEquals(field, failed.fields.get(field), again.fields.get(field));
        }
        // 990000 micros is the 0.99 price sent to AppsFlyer: 0.99 × 1,000,000.
        assertEquals("990000", again.fields.get("payAmountMicros"));
        assertEquals("1", again.fields.get("status"));
    }

    @Test
    public void aSecondPurchaseWithinTheOrderDelayAnswers509() throws Exception {
        logInAsGuest();
        buy("gems_100");
        // The second buy comes within the 3 s order delay, so it gets -509 and creates no second
        // order.
        buy("gems_100");
        replies("HandleWINGPurchaseReply", 2);
        assertEquals(List.of("-509"), purchaseErrors());
        assertEquals(1, received("/v4/pay/create_order.do").size());

        // Once the delay has passed, a third buy creates a second order.
        afterTheOrderDelay();
        buy("gems_100");
        replies("HandleWINGPurchaseReply", 3);
        assertEquals(2, received("/v4/pay/create_order.do").size());
    }

    @Test
    public void anOrderThatTheBackEndRefusesOrCannotTakeAnswersZero() throws Exception {
        // Nobody logged in: the products load first, then the order is refused.
        buy("gems_100");
        replies("HandleWINGPurchaseReply", 1);
        // The refused order is logged as 4017, and the reply is still 0.
        assertEquals(List.of("4017"), purchaseErrors());

        logInAsGuest();
        // Passing the delay keeps the next buy from being refused with -509 before it reaches the
        // back end.
        afterTheOrderDelay();
        backEnd.setAvailable(false);
        buy("gems_100");
        assertEquals(List.of("0", "0"), replies("HandleWINGPurchaseReply", 2));
        // The down back end adds a 400, and with no order created no report is sent.
        assertEquals(List.of("4017", "400"), purchaseErrors());
        assertTrue(received("/v2/pay/pay_result.do").isEmpty());
    }

    @Test
    public void theBillingSetupsResponsesMapAsBillingSetupListenerMapsThem() throws Exception {
        WAIPay google = (WAIPay) WAComponentFactory.createComponent("GOOGLE", "PAY");
        // Each pair is a billing setup response to give the billing object and the code initialize
        // must answer; `answered` marks where the new answer lands.
        int[][] mapping = {{1, -100}, {2, 400}, {3, -502}, {4, -503}, {5, -504}, {7, -505}, {8, -506}, {0, 200}};
        for (int[] response : mapping) {
            billing.setBillingSupported(response[0]);
            int answered = codes.size();
            google.initialize(activity, callback);
            // initialize answers asynchronously, so the test waits for the codes list to grow.
            waitUntil(() -> codes.size() > answered);
            assertEquals(response[1], codes.get(answered));
        }
    }

    @Test
    public void payDestroyReleasesThePayComponentsAndABuyAfterItSetsBillingUpAgainThenLogoutEndsTheSession() throws Exception {
        logInAsGuest();
        buy("gems_550");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WAPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // PayDestroy closes the pay dialog and unbinds one more service connection than before.
        int unbound = Shadows.shadowOf(activity.getApplication()).getUnboundServiceConnections().size();
        activity.PayDestroy();
        assertFalse(dialog.isShowing());
        assertEquals(unbound + 1, Shadows.shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

        // A buy after PayDestroy still creates an order, so billing is set up again on demand.
        buy("gems_100");
        assertEquals(List.of("0"), replies("HandleWINGPurchaseReply", 1));
        assertEquals("gems_100", last("/v4/pay/create_order.do").fields.get("productId"));
        activity.Logout();
        assertFalse(WASdkProperties.getInstance().isLogin());
    }

    @Test
    public void thePayProxyTellsAvailabilityInitializesAndQueriesTheProducts() throws Exception {
        assertTrue(WAPayProxy.isPayServiceAvailable(activity));
        WAPayProxy.initialize(activity, callback);
        // Both calls answer 200; the second answer is the product list, whose second entry is
        // gems_550, worth 550 virtual currency.
        waitUntil(() -> codes.size() == 1);
        WAPayProxy.queryInventory(callback);
        waitUntil(() -> codes.size() == 2);
        assertEquals(List.of(200, 200), codes);
        WASkuResult products = (WASkuResult) answers.get(1);
        assertEquals("gems_550", products.getSkuList().get(1).getSku());
        assertEquals(550, products.getSkuList().get(1).getVirtualCurrency());
    }

    @Test
    public void afterLoginTheWebPayOrdersAreTrackedAndMarkedDone() throws Exception {
        logInAsGuest();
        String userId = WASdkProperties.getInstance().getUserId();
        // Records an order paid on the web for this user, which the next Login finds through
        // order_list.
        String orderId = backEnd.payOnWeb(userId, "gems_550");
        // As the pay dialog does when web pay starts.
        WAWebPayReporter.getInstance().doReportActionAndDelay();

        // Login queries the web orders, tracks each one to AppsFlyer, then marks them done with
        // clt_status_done.
        activity.Login("7");
        waitUntil(() -> logged("AppsFlyer", "af_receipt_id=" + orderId));
        assertEquals(userId, last("/v2/pay/order_list.do").fields.get("userId"));
        assertEquals(orderId, last("/v2/pay/clt_status_done.do").fields.get("orderIds"));

        // A second Login queries the list again, but the done order is not marked again, so
        // clt_status_done stays at one request.
        activity.Login("7");
        waitUntil(() -> received("/v2/pay/order_list.do").size() == 2);
        settle();
        assertEquals(2, received("/v2/pay/order_list.do").size());
        assertEquals(1, received("/v2/pay/clt_status_done.do").size());
    }

    @Test
    public void purchaseLogsGoToTheBackEndOnceTheClientParametersAskForThem() throws Exception {
        assertTrue(received("/v1/client_purchase_log.do").isEmpty());
        // Asks for purchase log uploads in the client parameters served from now on.
        backEnd.clientParameters.put("uploadPurchaseLog", 1);
        // The next start fetches the parameters and uploads the log file of this one's billing setup.
        activity = PluginExample.start();
        // The first upload's extInfo starts with "log file: " and holds the billing setup log of
        // the earlier start.
        waitUntil(() -> uploaded("log file: ", "GOOGLE / Initialize:\nGoogle billing initialized success"));
        assertTrue(uploaded("log file: ", "GOOGLE / Initialize:\nGoogle billing initialized success"));

        logInAsGuest();
        buy("gems_100");
        // The purchase's own log is uploaded too; "" accepts any extInfo.
        waitUntil(() -> uploaded("", "GOOGLE / Purchase:"));
        assertTrue(uploaded("", "GOOGLE / Purchase:"));
    }
}
