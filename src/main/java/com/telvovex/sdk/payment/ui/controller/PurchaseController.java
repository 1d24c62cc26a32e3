/*
 * Builds the orders page for a user and shows it in the activity's fragment root, seeding its
 * adapter with orders already at hand.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * Opens the user's purchases: the orders page, page by page.
 */
public class PurchaseController {
    private NoxActivity activity;

    public static PurchaseController create(NoxActivity activity) {
        PurchaseController controller = new PurchaseController();
        controller.activity = activity;
        return controller;
    }

    /**
     * The orders given show until the first page comes.
     */
    public void showPurchase(KSUserEntity user, List<KSMyOrderEntity> orders) {
        // The fragment gets a PageHost over this activity, so it can reach the title bar and
        // finish the activity.
        OrderListFragment fragment = OrderListFragment.newInstance(PageHost.newInstance(activity));
        fragment.setOwner(user);
        // The given orders go into the adapter's cached items before the fragment is shown, so
        // they are there when it first draws; orders must be non-null, since addAll is called with
        // it.
        fragment.getAdapter().getCachedItems().addAll(orders);
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), fragment);
    }
}
