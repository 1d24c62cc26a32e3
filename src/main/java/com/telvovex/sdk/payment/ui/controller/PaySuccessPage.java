/*
 * A fragment that shows a finished payment. show stores the remaining coins and the consume, then
 * places the fragment into the activity's fragment root. onCreateView then inflates the layout,
 * sets the title bar text and fills in the product name and the remaining coins. The done button
 * finishes the activity.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The page after a payment went through: the product and the remaining coins; done closes the
 * activity, which hands the pay result to the game.
 */
public class PaySuccessPage extends Fragment {
    private NoxActivity activity;
    private long remainCoin;
    private KSConsumeEntity consume;

    public static PaySuccessPage create(NoxActivity activity) {
        PaySuccessPage page = new PaySuccessPage();
        page.activity = activity;
        return page;
    }

    /**
     * The page on the activity of the one that hears the pay result.
     */
    public static PaySuccessPage of(PayParams listener) {
        // Uses only the listener's activity; the listener itself is not kept.
        return create(listener.getActivity());
    }

    public void show(long remainCoin, KSConsumeEntity consume) {
        this.remainCoin = remainCoin;
        this.consume = consume;
        // The fields are set before the fragment is shown because onCreateView reads consume and
        // remainCoin when it builds the view.
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title goes on the activity's shared title bar, not into this view, so it replaces
        // whatever the previous page showed. The remaining coins are formatted by ShareFormatUtils
        // into the nox_pay_success_remain string.
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "nox_fragment_pay_success"), container, false);
        ((TextView) activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "title")))
                .setText(ResourceUtil.getStringId(activity, "nox_msg_pay_success"));
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "tv_pay_success_product"))).setText(consume.getProductName());
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "tv_pay_success_remain"))).setText(activity.getString(
                ResourceUtil.getStringId(activity, "nox_pay_success_remain"), ShareFormatUtils.formatMoney(activity, remainCoin)));
        view.findViewById(ResourceUtil.getId(activity, "btn_pay_success_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        return view;
    }
}
