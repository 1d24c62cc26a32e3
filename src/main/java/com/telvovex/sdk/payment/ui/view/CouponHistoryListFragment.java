/*
 * Lists the discounts the user has used, one line each with the name and the discount. The
 * presenter's load call serves both the first page and every next one.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.telvovex.sdk.payment.ui.presenter.CouponHistoryPresenter;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The coupons the user has used, opened from my coupons.
 */
public class CouponHistoryListFragment extends ListPageFragment<KSAppActiveDiscountUserEntity> {
    /**
     * getModel and getList return this one model.
     */
    private final ListModel<KSAppActiveDiscountUserEntity> model = new ListModel<KSAppActiveDiscountUserEntity>();
    private CouponHistoryPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CouponHistoryPresenter(this);
    }

    public ListModel<KSAppActiveDiscountUserEntity> getModel() {
        return model;
    }

    @Override
    protected ListModel<KSAppActiveDiscountUserEntity> getList() {
        return model;
    }

    @Override
    protected void loadFirstPage() {
        // Unlike the coupon list, this page does not show the progress view here, so the progress
        // view stays as the layout has it.
        presenter.load();
    }

    @Override
    protected void loadNextPage() {
        presenter.load();
    }

    @Override
    protected String describe(KSAppActiveDiscountUserEntity item) {
        // The name, two spaces, then the nox_discount_of string filled with the discount.
        return item.getDisName() + "  " + getString(ResourceUtil.getStringId(getActivity(), "nox_discount_of"), item.getDiscount());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_coupon_history";
    }
}
