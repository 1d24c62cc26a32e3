/*
 * Ties an activity to its H5 pay page. The page is made lazily on the first getPage and then
 * reused. show fills the page's PayModel and opens the web view, and onResult forwards the pay
 * result to the activity's onPayResult. getListener returns this same object, so the page reports
 * back through these params.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.payment.ui.view.PaymentWebController;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * What a page that waits for an outside payment works with: the activity it shows on, the H5 pay
 * page, and the listener of the pay result, which is these params themselves: they hand the
 * result to the activity.
 */
public class PayParams {
    private NoxActivity activity;
    private PaymentWebController page;

    public static PayParams create(NoxActivity activity) {
        PayParams params = new PayParams();
        params.activity = activity;
        return params;
    }

    public PaymentWebController getPage() {
        // Created on first use with these params, so later calls share one PaymentWebController
        // and its PayModel.
        if (page == null) {
            page = PaymentWebController.create(this);
        }
        return page;
    }

    /**
     * Opens the H5 pay page of the paid consume, for the coins that it covers.
     */
    public void show(KSConsumeEntity consume, long remainCoin) {
        getPage().getPayModel().setConsume(consume);
        getPage().getPayModel().setRemainCoin(remainCoin);
        // The URL is the consume's payUrl, so consume must be non-null.
        getPage().getPayModel().setUrl(consume.getPayUrl());
        getPage().showWebView();
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public PayParams getListener() {
        return this;
    }

    public void onResult(ResponseHolder<KSConsumeEntity> result) {
        activity.onPayResult(result);
    }
}
