/*
 * Shows a grid of payment channels for one product and passes the chosen channel to a payment
 * component. The static payUI entry builds the dialog. Its constructor fills the grid from the
 * cached product, keeping only channels whose component is configured under the PAY module, or the
 * WEBPAY component for web channels. A tap blocks further taps, shows a shared loading overlay and
 * starts either the channel's own pay component or the web-pay component with an internal
 * callback. That callback forwards each result to the caller's callback and then dismisses the
 * overlay, which also lifts the tap block.
 */
package com.wa.sdk.wa.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.pay.WASdkIab;
import com.wa.sdk.wa.pay.WAWebPayReporter;
import com.wa.sdk.wa.pay.model.WASdkProduct;
import com.wa.sdk.wa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WAPayDialog extends Dialog {

    /**
     * Held statically so payUI can ignore a second call while a dialog is showing, and so
     * dismissPayDialog can reach the dialog from outside.
     */
    private static WAPayDialog mPayDialog;
    /**
     * Static, so the click handler reads the value from the latest payUI call when it starts a
     * payment.
     */
    private static String waProductId;
    /**
     * Extra info from the latest payUI call; passed to SDK pay calls, and set on the channel for
     * web pay.
     */
    private static String extInfo;

    /**
     * Static overlay shared by all instances; showLoadingDialog reuses it while it is showing, so
     * repeated taps do not stack overlays.
     */
    private static LoadingDialog mLoadingDialog;
    private PayChannelAdapter mAdapter;

    /**
     * True from a grid tap until dismissLoadingDialog or the delayed MSG_UNLOCK clears it,
     * whichever runs first; taps are ignored while it is true.
     */
    private boolean mLock = false;
    private final LocalHandler mHandler = new LocalHandler();

    /**
     * Only set for pay method 1; web-pay taps leave the previous value.
     */
    private String mPayChannelName = null;
    /**
     * Reset to false on each tap and set to true whenever dismissLoadingDialog runs.
     */
    private boolean mCanceled = false;

    /**
     * The theme is resolved by name at runtime, and initialize fills the grid before show is
     * called.
     */
    public WAPayDialog(Context context, String productId) {
        super(context, getIdentifier(context, "WASdkPayDialogTheme", "style"));
        initialize(context, productId);
    }

    /**
     * While a dialog is showing, the call does nothing and the earlier callback stays in place.
     * Otherwise the arguments go into static fields before a new dialog is built and shown.
     */
    public static void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        if (null != mPayDialog && mPayDialog.isShowing()) return;
        waProductId = productId;
        WAPayDialog.extInfo = extInfo;
        mPayDialog = new WAPayDialog(activity, waProductId);
        mPayDialog.payUI(callback);
    }

    /**
     * The static reference is cleared even if the dialog is not showing, so the next payUI builds
     * a fresh dialog.
     */
    private void dismissDialog() {
        if (null != mPayDialog && mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }
        mPayDialog = null;
    }

    private WACallback<WAPurchaseResult> mWACallback;
    /**
     * The callback is stored before show, because both mPurchaseCallback and the cancel listener
     * read it.
     */
    public void payUI(WACallback<WAPurchaseResult> callback) {
        mWACallback = callback;
        setCanceledOnTouchOutside(false);
        show();
    }

    private void initialize(Context context, String waProductId) {
        // The content view has to be set before initView, which looks up its views by id.
        setContentView(R.layout.wa_sdk_layout_pay_form);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }

        initView(context);
        initData(waProductId); //初始化支付channel

        // Touching outside is disabled in payUI, so this listener fires on the back button or
        // system back. It clears the static instance and reports onCancel to the caller.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPayDialog = null;
                if (null != mWACallback) {
                    mWACallback.onCancel();
                }
            }
        });
    }

    /**
     * Schedules MSG_UNLOCK 1000 ms ahead unless one is already queued, so the block lifts within
     * about a second even if no result arrives. Example: a tap at 0 ms blocks; if an error arrives
     * at 200 ms, dismissLoadingDialog unblocks at once, and the queued message clears the flag
     * again at 1000 ms.
     */
    private void lock() {
        mLock = true;
        if (mHandler.hasMessages(LocalHandler.MSG_UNLOCK)) return;
        mHandler.sendEmptyMessageDelayed(LocalHandler.MSG_UNLOCK, 1000);
    }

    private void unlock() {
        mLock = false;
    }

    private void initView(Context context) {
        //返回按钮
        findViewById(R.id.wa_sdk_web_pay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        //充值按钮
        TextView recharge = findViewById(R.id.wa_sdk_recharge);

        GridView gridView = findViewById(R.id.wa_sdk_gv_pay_form);
        mAdapter = new PayChannelAdapter(getContext());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps while an earlier tap is still being handled.
                if(mLock) return;
                lock();

                showLoadingDialog();
                mCanceled = false;

                WASdkPayChannel channel = mAdapter.getItem(position);
                if(null == channel) return;

                // Pay method 1 uses the component named by the channel, 2 uses the WEBPAY
                // component, and any other value reports code 400.
                switch (channel.getPayMethod()) {
                    case 1: {  //sdk充值
                        String channelName = channel.getChannelName();
                        mPayChannelName = channelName;
                        // If the channel is not configured, or the factory returns null, the same
                        // not-supported error is reported and the overlay dismissed; the break
                        // inside the null check leaves the switch.
                        if (WASdkProperties.getInstance().isComponentSupported(channelName, "PAY")) {
                            WAIPay waIPay = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
                            if(null == waIPay) {
                                if (null != mPurchaseCallback) {
                                    mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for " + channelName + " platform", null, null);
                                }
                                dismissLoadingDialog();
                                break;
                            }
                            // For WECHAT the reporter runs before payment starts.
                            if("WECHAT".equals(channelName)) {
                                WAWebPayReporter.getInstance().doReportActionAndDelay();
                            }

                            // The result comes back through mPurchaseCallback, which dismisses the
                            // overlay.
                            waIPay.pay(getActivity(), waProductId, extInfo, mPurchaseCallback);
                        } else {
                            if (null != mPurchaseCallback) {
                                mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Pay api not supported for " + channelName + " platform", null, null);
                            }
                            dismissLoadingDialog();
                        }
                    } break;
                    case 2:    //webpay充值
                        if (WASdkProperties.getInstance().isComponentSupported("WEBPAY", "PAY")) {
                            WAIPay waIPay = (WAIPay) WAComponentFactory.createComponent("WEBPAY", "PAY");
                            if(null == waIPay) {
                                if (null != mPurchaseCallback) {
                                    mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "WebPay is not supported", null, null);
                                }
                                dismissLoadingDialog();
                                break;
                            }
                            // Web pay receives the channel object rather than separate product and
                            // extra-info arguments, so extInfo rides on the channel.
                            channel.setExtInfo(extInfo);
                            waIPay.payUI(getActivity(), channel, mPurchaseCallback);
                            // Here the report comes after the web-pay UI is started, unlike the
                            // WECHAT case above.
                            WAWebPayReporter.getInstance().doReportActionAndDelay();
                        } else {
                            if (null != mPurchaseCallback) {
                                mPurchaseCallback.onError(WACallback.CODE_API_NOT_SUPPORTED, "WebPay is not supported", null, null);
                            }
                            dismissLoadingDialog();
                        }
                        break;
                    default:
                        if (null != mPurchaseCallback) {
                            mPurchaseCallback.onError(400, "Unknown pay method", null, null);
                        }
                        dismissLoadingDialog();
                        break;
                }
            }
        });
    }

    /**
     * Leaves the grid as it is when the product id is empty, the cache is empty, the product is
     * missing or it has no channels. Otherwise it rebuilds the list in cached order. Example: with
     * [WECHAT method 1, a method-2 channel, a method-3 channel] and only WECHAT configured under
     * PAY, the grid shows just WECHAT. Method 3 has no case, so it is always dropped.
     */
    private void initData(String waProductId) {
        if(null == mAdapter) return;
        if(StringUtil.isEmpty(waProductId)) return;
        if(WASdkIab.getInstance().waProductCacheIsEmpty()) return;
        WASdkProduct product = WASdkIab.getInstance().getProductFromCache(waProductId);
        if (null == product || product.getWaSdkPayChannelList().isEmpty()) return;
        mAdapter.clear(true);

        List<WASdkPayChannel> list = product.getWaSdkPayChannelList();
        //将可以支持的支付渠道加入列表
        Map sdkConfigComponentMap = WASdkProperties.getInstance()
                .getComponentsByModule("PAY");
        for (WASdkPayChannel item : list) {
            switch (item.getPayMethod()) {
                case 1: {  //sdk充值
                    String channelName = item.getChannelName();
                    if (sdkConfigComponentMap.containsKey(channelName)) {
                        mAdapter.add(item, true);
                    }
                } break;
                case 2:  //webpay充值
                    if (sdkConfigComponentMap.containsKey("WEBPAY")) {
                        mAdapter.add(item, true);
                    }
                    break;
            }
        }
    }

    /**
     * Bridge between the pay components and the caller's callback: each branch forwards the
     * result, then dismisses the overlay, which also lifts the tap block.
     */
    private WACallback<WAPurchaseResult> mPurchaseCallback = new WACallback<WAPurchaseResult>() {
        @Override
        public void onSuccess(int code, String message, WAPurchaseResult data) {
            if (null != mWACallback) {
                mWACallback.onSuccess(code, message, data);
            }
            dismissLoadingDialog();
        }

        @Override
        public void onCancel() {
            if (null != mWACallback) {
                mWACallback.onCancel();
            }
            dismissLoadingDialog();
        }

        @Override
        public void onError(int code, String message, WAPurchaseResult data, Throwable tr) {
            if (null != mWACallback) {
                mWACallback.onError(code, message, data, tr);
            }
            dismissLoadingDialog();
        }
    };

    /**
     * Unwraps at most one ContextWrapper level to find the Activity; any other context makes it
     * throw.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    /**
     * Cancelling the overlay closes the pay dialog through dismissDialog. That path dismisses
     * rather than cancels, so the dialog's own cancel listener does not run.
     */
    private void showLoadingDialog() {
        if(null == mLoadingDialog || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.showLoadingDialog(getContext(), null, true, false, new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Unlocking comes first, so any result reopens taps even when no overlay is showing; the
     * static reference is nulled only if the overlay was showing.
     */
    private void dismissLoadingDialog() {
        unlock();
        if(null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mCanceled = true;
    }

    /**
     * Looks the name up in the app's own package; Resources.getIdentifier returns 0 when no such
     * resource exists.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Lets outside code close both the overlay and the dialog; does nothing when no dialog exists.
     */
    public static void dismissPayDialog() {
        if(null != mPayDialog) {
            mPayDialog.dismissLoadingDialog();
            mPayDialog.dismissDialog();
        }
    }

    /**
     * Caches row views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        ProgressBar progressBar;
        ImageView imageView;
        TextView tvName;
    }
    /**
     * Backing list for the grid. add ignores null, and autoUpdate decides whether the grid is
     * notified at once.
     */
    private class PayChannelAdapter extends BaseAdapter {
        private List<WASdkPayChannel> mmPayChannels = new ArrayList<>();
        private Context mmContext;

        public PayChannelAdapter(Context context) {
            mmContext = context;
        }

        public void add(WASdkPayChannel item, boolean autoUpdate) {
            if(null == item) return;
            mmPayChannels.add(item);
            if(autoUpdate) {
                notifyDataSetChanged();
            }
        }

        public void clear(boolean autoUpdate) {
            mmPayChannels.clear();
            if(autoUpdate) {
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isEmpty() {
            return mmPayChannels.isEmpty();
        }

        @Override
        public int getCount() {
            return mmPayChannels.size();
        }

        @Override
        public WASdkPayChannel getItem(int i) {
            return mmPayChannels.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        /**
         * Recycles rows through ViewHolder. Each bind cancels any pending Picasso request for the
         * image view and tags it with the new URL, so stale callbacks can be recognized.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder viewHolder;
            if(null == convertView) {
                viewHolder = new ViewHolder();
                view = View.inflate(mmContext, R.layout.wa_sdk_item_pay_form, null);
                viewHolder.imageView = view.findViewById(R.id.wa_web_pay_logo);
                viewHolder.progressBar = view.findViewById(R.id.wa_web_pay_progress_bar);
                viewHolder.tvName = view.findViewById(R.id.wa_sdk_tv_item_pay_form_name);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final WASdkPayChannel info = getItem(position);
            final String url = info.getLogoUrl();
            Picasso.get().cancelRequest(viewHolder.imageView);
            viewHolder.imageView.setTag(url);
            // With no logo URL, the row shows the default shape with the channel name and hides
            // the spinner.
            if(StringUtil.isEmpty(url)) {
                viewHolder.imageView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                viewHolder.tvName.setVisibility(View.VISIBLE);
                viewHolder.tvName.setText(info.getChannelName());
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                // The image is first fetched into Picasso's cache and only drawn if the view's tag
                // still matches this URL. Example: a row bound to channel A and then rebound to B
                // has tag B, so A's late callback returns without touching it.
                Picasso.get().load(url).fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                        if (!url.equals(viewHolder.imageView.getTag())) return;
                        viewHolder.progressBar.setVisibility(View.GONE);
                        Picasso.get().load(url).into(viewHolder.imageView);
                        // INVISIBLE rather than GONE keeps the name's space in the row layout.
                        viewHolder.tvName.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the row falls back to the same look as a row with no URL,
                        // again only if it still shows this URL.
                        if (!url.equals(viewHolder.imageView.getTag())) return;
                        viewHolder.imageView.setImageResource(R.drawable.wa_sdk_shape_default_pay_bg);
                        viewHolder.tvName.setVisibility(View.VISIBLE);
                        viewHolder.tvName.setText(info.getChannelName());
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
            }

            return view;
        }
    }

    /**
     * Bound to the main looper, so unlock runs on the same thread that handles grid taps.
     */
    private class LocalHandler extends Handler {
        public static final int MSG_UNLOCK = 0;

        public LocalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UNLOCK:
                    unlock();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
