/*
 * Builds one line per voucher, made of its name and its formatted coin cut, and opens an
 * OfferListFragment with those lines. The index the player picks goes to a new ConsumeController,
 * which pops back to the consume page with that voucher.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.telvovex.sdk.payment.ui.view.OfferListFragment;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the player pick the voucher to use on the consume page's order, or none; the choice goes
 * back to the consume page.
 */
public class VoucherListController {
    private NoxActivity activity;

    public static VoucherListController create(NoxActivity activity) {
        VoucherListController c = new VoucherListController();
        c.activity = activity;
        return c;
    }

    public void show(List<KSAppActiveVoucherUserEntity> vouchers, KSAppActiveVoucherUserEntity selected) {
        List<String> names = new ArrayList<String>();
        for (KSAppActiveVoucherUserEntity voucher : vouchers) {
            // Lines keep the order of the list, so a picked index is also the voucher's index in
            // vouchers.
            names.add(voucher.getVoucherName() + "  " + ShareFormatUtils.formatCutMoney(activity, voucher.getVoucherCoin()));
        }
        // indexOf gives -1 when selected is null or is not in the list.
        OfferListFragment.newInstance(activity, names, vouchers.indexOf(selected), new OfferListFragment.ChoiceListener() {
            @Override
            public void onChoose(int index) {
                ConsumeController.create(activity).popWithVoucher(index);
            }
        }).show();
    }
}
