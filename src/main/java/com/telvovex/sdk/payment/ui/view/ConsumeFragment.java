/*
 * Drives the consume page from its own ConsumeData. The presenter fills that data and calls the
 * on...Loaded methods and onLoadFinished, and render turns the data into the price, the chosen
 * voucher or discount, the exclusive box and the coin split. The voucher and discount rows go to
 * the controller's pickers, the exclusive box switches mode in place, pay goes to the presenter
 * and cancel to the controller. Flags decide what a new view does: needLoad starts a fresh load,
 * loaded rebuilds from the kept data, and keepAlive with a pending page finishes an outside
 * payment on resume.
 */
package com.telvovex.sdk.payment.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.support.PromptManager;
import com.telvovex.sdk.log.LogUploader;
import com.telvovex.sdk.payment.ui.consume.ConsumeData;
import com.telvovex.sdk.payment.ui.controller.ConsumeController;
import com.telvovex.sdk.payment.ui.presenter.ConsumePresenter;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.stat.EventTracker;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The consume page: the game's order, the offers that can be used on it (a voucher, a discount or
 * the exclusive coins, one at a time), the coin split that follows, and pay and cancel. The
 * presenter loads everything once per order; when a picker page returns, the views are rebuilt
 * from the data kept here.
 */
public class ConsumeFragment extends Fragment {
    public int screenWidth;
    public int screenHeight;

    /**
     * Lives as long as the fragment rather than its view, so a rebuilt view shows the same order
     * and choices.
     */
    private final ConsumeData consumeData = new ConsumeData();
    /**
     * Both delayed runs, the first load and a pending page's finish, go to the main thread through
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConsumeController controller;
    private ConsumePresenter presenter;
    private ViewHolder viewHolder;
    private DialogHelper dialogHelper;
    private Reporter reporter;
    /**
     * Set by reset; the next onCreateView clears it and starts the load.
     */
    private boolean needLoad;
    /**
     * Set by onLoadFinished, so a later view rebuild fills itself from consumeData instead of
     * loading again.
     */
    private boolean loaded;
    /**
     * Together with pendingPage, makes the next onResume finish that page; reset clears both.
     */
    private boolean keepAlive;
    private PaymentWebController pendingPage;

    /**
     * The controller must be set here before onCreateView, which reads its activity and title
     * view. The presenter is tied to this fragment, and the helpers to the controller's activity.
     */
    public static ConsumeFragment newInstance(ConsumeController controller) {
        ConsumeFragment fragment = new ConsumeFragment();
        fragment.controller = controller;
        fragment.presenter = new ConsumePresenter(fragment);
        fragment.dialogHelper = new DialogHelper(controller.getActivity());
        fragment.reporter = new Reporter(controller.getActivity());
        return fragment;
    }

    /**
     * Starts the page over for the order just set: everything is loaded again when it shows.
     */
    public void reset() {
        // keepAlive and pendingPage are cleared so that a resume left over from the last order
        // finishes no page.
        needLoad = true;
        loaded = false;
        keepAlive = false;
        pendingPage = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NoxActivity activity = controller.getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "nox_fragment_consume"), container, false);
        viewHolder = new ViewHolder(activity, view);
        controller.getTitleView().setText(ResourceUtil.getStringId(activity, "nox_pay_title"));
        viewHolder.voucherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showVouchers();
            }
        });
        viewHolder.discountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showDiscounts();
            }
        });
        viewHolder.exclusiveBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's own new checked state is handed to the data. render then sets the box
                // again from the order's exKey, so the box shows what consumeData kept.
                consumeData.toggleExclusive(viewHolder.exclusiveBox.isChecked());
                render();
            }
        });
        viewHolder.find("btn_consume_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startPay();
            }
        });
        viewHolder.find("btn_consume_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.sendPayInfo();
                controller.showQuitConfirm();
            }
        });
        // needLoad is cleared first, so a view made again while the load runs does not start a
        // second one. With neither flag set, the view stays as the layout inflates it.
        if (needLoad) {
            needLoad = false;
            // Loaded once the page is up, so that a failure's message can show.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.loadAll();
                }
            });
        } else if (loaded) {
            // The load is already done, so a picker's return only needs the views filled again
            // from consumeData, without asking the server.
            viewHolder.loadingView.setVisibility(View.GONE);
            onBalanceLoaded();
            onConfigLoaded();
            onRebateLoaded();
            render();
        }
        return view;
    }

    /**
     * Back from an outside payment that the page was kept for, the pending page asks for its result.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (keepAlive && pendingPage != null) {
            // The page is kept in a local and both fields are cleared before posting, so a second
            // resume before the post runs finishes nothing more.
            final PaymentWebController page = pendingPage;
            keepAlive = false;
            pendingPage = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    page.createFinishCallback().finish(null);
                }
            });
        }
    }

    public void onLoadFinished() {
        // Marks the data as complete for later view rebuilds, then draws it.
        loaded = true;
        render();
    }

    public void onBalanceLoaded() {
        // Runs again when a picker returns, also after the balance failed to load.
        if (consumeData.getBalance() == null) {
            return;
        }
        viewHolder.text("tv_consume_balance", "nox_consume_balance",
                ShareFormatUtils.formatMoney(controller.getActivity(), consumeData.getBalance().getBalanceCoin()));
    }

    public void onConfigLoaded() {
        // A missing config gives a null notice, which show turns into a hidden view.
        String notice = consumeData.getConfig() == null ? null : consumeData.getConfig().getNotice();
        viewHolder.show("tv_consume_notice", notice);
    }

    public void onRebateLoaded() {
        // Without a rebate rule the text is null and the view is hidden.
        viewHolder.show("tv_consume_rebate", consumeData.hasRebateRule() ? consumeData.getRebate().getRule() : null);
    }

    /**
     * Shows the order's price, the chosen offer and the coin split as ConsumeData computes it, once
     * the server's order has come back; after a failed order load only its message shows.
     */
    private void render() {
        if (!presenter.getConsumeTask().isSucceeded()) {
            return;
        }
        KSConsumeEntity consume = consumeData.getConsume();
        // The split is worked out again on every render, in this order, so it follows the latest
        // mode and choice, as after the exclusive box is clicked.
        consumeData.computeExclusiveUsed();
        consumeData.computeBalanceUsed();
        consumeData.computeRemainCoin();
        NoxActivity host = controller.getActivity();
        ((TextView) viewHolder.find("tv_consume_product")).setText(consume.getProductName());
        viewHolder.text("tv_consume_price", "nox_consume_price", ShareFormatUtils.formatMoney(host, consume.getOrderCoin()));
        viewHolder.text("tv_consume_payed", "nox_consume_payed", ShareFormatUtils.formatMoney(host, consume.getPayedMoney()));
        viewHolder.text("tv_consume_exclusive_used", "nox_consume_exclusive_used", ShareFormatUtils.formatMoney(host, consumeData.getExclusiveUsed()));
        viewHolder.text("tv_consume_balance_used", "nox_consume_balance_used", ShareFormatUtils.formatMoney(host, consumeData.getBalanceUsed()));
        viewHolder.text("tv_consume_remain", "nox_consume_remain", ShareFormatUtils.formatMoney(host, consumeData.getRemainCoin()));

        KSAppActiveVoucherUserEntity voucher = consumeData.getSelectedVoucher();
        KSAppActiveDiscountUserEntity discount = consumeData.getSelectedDiscount();
        // The same "not used" text stands for no voucher and for no discount.
        String none = host.getString(ResourceUtil.getStringId(host, "nox_not_use"));
        viewHolder.text("tv_consume_voucher", "nox_consume_voucher", voucher == null ? none : voucher.getVoucherName());
        viewHolder.text("tv_consume_discount", "nox_consume_discount", discount == null ? none : discount.getDisName());
        // Each picker, and the exclusive box, is enabled only while ConsumeData has something of
        // that kind to use.
        viewHolder.voucherView.setEnabled(consumeData.hasAvailable(ConsumeData.ConsumeMode.VOUCHER));
        viewHolder.discountView.setEnabled(consumeData.hasAvailable(ConsumeData.ConsumeMode.DISCOUNT));
        viewHolder.exclusiveBox.setEnabled(consumeData.hasAvailable(ConsumeData.ConsumeMode.EXCLUSIVE));
        // The tick follows whether the order carries an exclusive key, not the click that led
        // here.
        viewHolder.exclusiveBox.setChecked(consume.getExKey() != null);
        // Without exclusive coins, the box keeps the text it has from the layout or from an
        // earlier render.
        if (consumeData.getExclusive() != null) {
            viewHolder.exclusiveBox.setText(host.getString(ResourceUtil.getStringId(host, "nox_consume_exclusive"),
                    ShareFormatUtils.formatMoney(host, consumeData.getExclusive().getExCoin())));
        }
    }

    /**
     * getConsumeData and getData hand out the same ConsumeData object.
     */
    public ConsumeData getConsumeData() {
        return consumeData;
    }

    public ConsumeData getData() {
        return consumeData;
    }

    /**
     * Only changes the data's mode; the views change at the next render.
     */
    public void setConsumeMode(ConsumeData.ConsumeMode mode) {
        consumeData.setMode(mode);
    }

    /**
     * Keeps the page waiting for the player to come back from an outside payment.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * onResume acts only when a pending page is set and keepAlive is true.
     */
    public void setPendingPage(PaymentWebController pendingPage) {
        this.pendingPage = pendingPage;
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    /**
     * getEventReporter and getClickTracker give the same Reporter.
     */
    public Reporter getEventReporter() {
        return reporter;
    }

    public Reporter getClickTracker() {
        return reporter;
    }

    /**
     * The page's views, found by name.
     */
    public static class ViewHolder {
        private final NoxActivity hostActivity;
        private final View root;
        final View loadingView;
        final View voucherView;
        final View discountView;
        final CheckBox exclusiveBox;

        ViewHolder(NoxActivity hostActivity, View root) {
            this.hostActivity = hostActivity;
            this.root = root;
            // The views looked up once here are the ones the fragment wires and enables; the rest
            // are found by name each time they are drawn.
            loadingView = find("pb_consume_loading");
            voucherView = find("tv_consume_voucher");
            discountView = find("tv_consume_discount");
            exclusiveBox = (CheckBox) find("cb_consume_exclusive");
        }

        View find(String name) {
            // Resolves the name to an id through ResourceUtil and looks it up under the page's
            // root, so only ids inside the consume layout are found.
            return root.findViewById(ResourceUtil.getId(hostActivity, name));
        }

        void text(String view, String format, String value) {
            ((TextView) find(view)).setText(hostActivity.getString(ResourceUtil.getStringId(hostActivity, format), value));
        }

        /**
         * Shows the text, or hides the view when there is none.
         */
        void show(String view, String text) {
            TextView textView = (TextView) find(view);
            textView.setText(text);
            textView.setVisibility(ShareFormatUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE);
        }

        public View getLoadingView() {
            return loadingView;
        }

        public NoxActivity getHostActivity() {
            return hostActivity;
        }
    }

    /**
     * The page's prompts: paying, a passing message, and the order-placed message that goes on to
     * the next step once it has gone.
     */
    public static class DialogHelper extends PromptManager {
        private final Activity activity;

        DialogHelper(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        public void showMessage(String message) {
            showWeakError(message);
        }

        public void dismiss() {
            dismissLoading();
        }

        public void showSuccess(final ConsumeActionListener listener) {
            // listener is used only from inside the new one, so its onConfirm runs when the
            // success prompt finishes rather than at once; it must not be null.
            showWeakSuccess(activity.getString(ResourceUtil.getStringId(activity, "nox_msg_pay_accepted")), new ConsumeActionListener() {
                @Override
                public void onFinish() {
                    listener.onConfirm();
                }
            });
        }
    }

    /**
     * Sends the page's reports: an event report goes to the log server under its code, a click to
     * the event tracker.
     */
    public static class Reporter {
        private final Activity activity;

        Reporter(Activity activity) {
            this.activity = activity;
        }

        public void report(String code, String page, String view, String action) {
            // Joins page, view and action with slashes. For example, page consume, view pay and
            // action click are uploaded as consume/pay/click under code.
            LogUploader.getInstance(activity).upload(code, page + "/" + view + "/" + action);
        }

        public void track(String page, String type, String view, String action) {
            // The event name is page and type joined by an underscore, for example consume_click,
            // and the value is view/action.
            EventTracker.getInstance(activity).onEvent(page + "_" + type, view + "/" + action);
        }
    }
}
