/*
 * Fills ListPageFragment with the user's usable discounts. The first page shows the progress view
 * and calls the presenter's loadShowList, and later pages call loadPage. Leaving goes to the
 * controller instead of the activity's back press, and the title bar's right icon opens
 * CouponHistoryListFragment in fragment_root.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;
import android.view.View;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.controller.CouponListController;
import com.telvovex.sdk.payment.ui.presenter.CouponListPresenter;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * My coupons: the discounts the user can use. The title bar's right icon opens the used ones, and
 * the back icon leaves through the controller, which refreshes the user center.
 */
public class CouponListFragment extends ListPageFragment<KSAppActiveDiscountUserEntity> {
    private final ListModel<KSAppActiveDiscountUserEntity> model = new ListModel<KSAppActiveDiscountUserEntity>();
    private CouponListController controller;
    private CouponListPresenter presenter;

    /**
     * The controller must be set through here, because onBack and onResume use it.
     */
    public static CouponListFragment newInstance(CouponListController controller) {
        CouponListFragment fragment = new CouponListFragment();
        fragment.controller = controller;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CouponListPresenter(this);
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
        // Shown before the call so it covers the load; onLoadFinished hides it.
        getProgressView().setVisibility(View.VISIBLE);
        presenter.loadShowList();
    }

    @Override
    protected void loadNextPage() {
        presenter.loadPage();
    }

    @Override
    protected String describe(KSAppActiveDiscountUserEntity item) {
        return item.getDisName() + "  " + getString(ResourceUtil.getStringId(getActivity(), "nox_discount_of"), item.getDiscount());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_coupons";
    }

    @Override
    protected void onBack() {
        // Overrides the base back press so that the controller decides how the page closes.
        controller.finishCoupons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, since the right icon belongs to the title bar and other pages, such
        // as the exclusive log, put their own listener on it.
        controller.getRightIcon().setVisibility(View.VISIBLE);
        controller.getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is hidden before the history page opens, since that page does not use
                // it; it shows again when this page next resumes.
                v.setVisibility(View.GONE);
                FragmentUtil.showFragment(getActivity(), ResourceUtil.getId(getActivity(), "fragment_root"), new CouponHistoryListFragment());
            }
        });
    }
}
