/*
 * Shows the discounts as a list of labels and hands the index the player picks to
 * ConsumeController.popWithDiscount. Each label is the discount's name, two spaces and its
 * discount value formatted by ShareFormatUtils.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.telvovex.sdk.payment.ui.view.OfferListFragment;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the player pick the discount to use on the consume page's order, or none; the choice goes
 * back to the consume page.
 */
public class DiscountListController {
    private NoxActivity activity;

    public static DiscountListController create(NoxActivity activity) {
        DiscountListController c = new DiscountListController();
        c.activity = activity;
        return c;
    }

    public void show(List<KSAppActiveDiscountUserEntity> discounts, KSAppActiveDiscountUserEntity selected) {
        List<String> names = new ArrayList<String>();
        for (KSAppActiveDiscountUserEntity discount : discounts) {
            names.add(discount.getDisName() + "  " + ShareFormatUtils.formatDiscount(activity, String.valueOf(discount.getDiscount())));
        }
        // indexOf returns -1 when selected is null or not in discounts. The chosen index lines up
        // with discounts because names is built in the same order.
        OfferListFragment.newInstance(activity, names, discounts.indexOf(selected), new OfferListFragment.ChoiceListener() {
            @Override
            public void onChoose(int index) {
                ConsumeController.create(activity).popWithDiscount(index);
            }
        }).show();
    }
}
