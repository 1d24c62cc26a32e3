/*
 * Drives the consume page for one order. create sets the activity, reads the back icon, progress
 * bar and title from the activity's title bar, and builds one ConsumeFragment that holds this
 * controller. showConsume loads the order into that fragment's data and shows it in fragment_root.
 * The voucher and discount lists are opened from that data, and the pop methods write the user's
 * pick back onto the fragment found by tag before popping the back stack. onCancelPay, called
 * directly or from the quit dialog, hands the order back to the activity and finishes it, while
 * sendPayInfo passes the current selections to PayReporter.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.callback.ConfirmCallback;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.common.ui.support.ScreenInfo;
import com.telvovex.sdk.payment.ui.consume.ConsumeData;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.share.ui.page.ConfirmDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSConsumeEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费页控制器，一些公共方法的收口
 */
public class ConsumeController {

    private static final String TAG = "com.telvovex.sdk.payment.ui.b.a";

    /**
     * Host activity, set by create before initViews reads its title bar; every other method
     * dereferences it, so it must be non-null.
     */
    private NoxActivity activity;

    /**
     * These title bar views are found in initViews and handed out through the getters; this class
     * does nothing else with them.
     */
    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * This single fragment is built in create and reused by showConsume, so each new order
     * overwrites the previous order's data on it.
     */
    private ConsumeFragment consumeFragment;

    /**
     * The order matters: the activity must be set before initViews reads its title bar, and the
     * fragment is built last, with the finished controller passed in.
     */
    public static ConsumeController create(NoxActivity activity) {
        ConsumeController c = new ConsumeController();
        c.setActivity(activity);
        c.initViews();
        c.setFragment(ConsumeFragment.newInstance(c));
        return c;
    }

    private void initViews() {
        // Each view is looked up by resource name through ResourceUtil; if the title bar holds no
        // view with that id, findViewById gives null and the field stays null.
        RelativeLayout rLayout = activity.getTitleBar();
        backIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_back"));
        progressBar = (ProgressBar) rLayout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        titleView = (TextView) rLayout.findViewById(ResourceUtil.getId(activity, "title"));
    }

    /**
     * Asks the user to confirm dropping the deal. Only the confirm button has an effect, and it
     * goes through onCancelPay; the show, dismiss and cancel callbacks do nothing.
     */
    public void showQuitConfirm() {
        Logger.log(TAG, "onShowQuitConfirm");
        Resources resources = activity.getResources();
        ConfirmDialog.getInstance(activity).show(resources.getString(ResourceUtil.getStringId(activity, "nox_is_sure_drop_this_deal")), new ConfirmCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                onCancelPay();
            }
        });
    }


    /**
     * The fragment is looked up by tag in the manager, and it may be a different instance from
     * consumeFragment. The discount is chosen on the instance the manager holds, before the
     * back stack is popped. If no ConsumeFragment sits under that tag, nothing changes.
     */
    public void popWithDiscount(int discountIndex) {
        // consumeFragment is used here only for its class name as the tag, so the lookup still
        // finds a fragment the manager holds under that name.
        Fragment fg = activity.getFragmentManager().findFragmentByTag(consumeFragment.getClass().getName());
        if (fg != null && fg instanceof ConsumeFragment) {
            Logger.log(TAG, "onShowConsume popStack!");
            ((ConsumeFragment) fg).getData().selectDiscount(discountIndex);
            try {
                // popBackStackImmediate throws IllegalStateException once the activity's state has
                // been saved; the error is only logged, so the selection made above stays but the
                // page is not popped.
                activity.getFragmentManager().popBackStackImmediate(ConsumeFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }

    /**
     * Same steps and failure handling as popWithDiscount, setting the consume mode instead.
     */
    public void popWithCategory(ConsumeData.ConsumeMode mode) {
        Fragment fg = activity.getFragmentManager().findFragmentByTag(consumeFragment.getClass().getName());
        if (fg != null && fg instanceof ConsumeFragment) {
            Logger.log(TAG, "onShowConsume popStack!");
            ((ConsumeFragment) fg).setConsumeMode(mode);
            try {
                activity.getFragmentManager().popBackStackImmediate(ConsumeFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                Logger.log(TAG, e.getMessage());
            }
        }

    }

    /**
     * create calls this with a fragment built for this controller; every later method works on
     * whatever fragment was set last.
     */
    public void setFragment(ConsumeFragment fragment) {
        this.consumeFragment = fragment;
    }

    /**
     * The order is loaded into the data and the fragment is reset, then it gets the screen size
     * from ScreenInfo, all before it is shown, so it has its data and dimensions when it is
     * displayed.
     */
    public void showConsume(KSConsumeEntity consumeEntity) {
        consumeFragment.getData().setConsume(consumeEntity);
        consumeFragment.reset();
        consumeFragment.screenWidth = ScreenInfo.getInstance(activity).screenWidth;
        consumeFragment.screenHeight = ScreenInfo.getInstance(activity).screenHeight;
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), consumeFragment);
    }

    /**
     * The cancel click is reported and tracked first. Then a ResponseHolder with code 1509
     * carrying the current order is set on the activity before finish, so the response is in place
     * when the activity closes.
     */
    public void onCancelPay() {
        consumeFragment.getEventReporter().report("90", "consume", "ConsumeFragment", "btn_pay_cancel");
        consumeFragment.getClickTracker().track("consume", "click", "ConsumeFragment", "btn_pay_cancel");
        ResponseHolder holder = new ResponseHolder<>(1509);
        holder.setData(consumeFragment.getData().getConsume());
        activity.setResponse(holder);
        activity.finish();
    }

    /**
     * Uses the same lookup, tag and failure handling as popWithDiscount, but marks the voucher at
     * voucherIndex as selected.
     */
    public void popWithVoucher(int voucherIndex) {
        Fragment fg = activity.getFragmentManager().findFragmentByTag(consumeFragment.getClass().getName());
        if (fg != null && fg instanceof ConsumeFragment) {
            Logger.log(TAG, "onShowConsume popStack!");
            ((ConsumeFragment) fg).getData().selectVoucher(voucherIndex);
            try {
                activity.getFragmentManager().popBackStackImmediate(ConsumeFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public void sendPayInfo() {
        // Keys are each ConsumeMode's String.valueOf form, and values are that mode's current
        // selection. A JSONException only prints a stack trace, and the report is still sent with
        // whatever keys were put before the failure.
        JSONObject jo = new JSONObject();

        try {
            jo.put(String.valueOf(ConsumeData.ConsumeMode.VOUCHER), consumeFragment.getData().getSelection(ConsumeData.ConsumeMode.VOUCHER));
            jo.put(String.valueOf(ConsumeData.ConsumeMode.DISCOUNT), consumeFragment.getData().getSelection(ConsumeData.ConsumeMode.DISCOUNT));
            jo.put(String.valueOf(ConsumeData.ConsumeMode.EXCLUSIVE), consumeFragment.getData().getSelection(ConsumeData.ConsumeMode.EXCLUSIVE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayReporter.create(activity).send(consumeFragment.getData().getConsume(), jo);
    }

    public void showVouchers() {
        // Opens the voucher list with the current selection only when the list is non-null and
        // non-empty; otherwise the call does nothing.
        if (consumeFragment.getData().getVouchers() != null && consumeFragment.getData().getVouchers().size() > 0) {
            VoucherListController.create(activity).show(consumeFragment.getData().getVouchers(), consumeFragment.getData().getSelectedVoucher());
        }
    }

    public void showDiscounts() {
        // Uses the same guard as showVouchers: the discount list opens only when it is non-null
        // and has at least one entry.
        if (consumeFragment.getData().getDiscounts() != null && consumeFragment.getData().getDiscounts().size() > 0) {
            DiscountListController.create(activity).show(consumeFragment.getData().getDiscounts(), consumeFragment.getData().getSelectedDiscount());
        }
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
