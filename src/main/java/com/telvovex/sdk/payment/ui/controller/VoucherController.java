/*
 * Opens the voucher list page in the activity's fragment_root. The vouchers the caller already
 * holds go into the list's adapter before the page shows, and the chosen one is ticked. Use create
 * to build it, since showVouchers reads the activity that create sets.
 */
package com.telvovex.sdk.payment.ui.controller;

import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.VoucherListFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * Opens my vouchers, where the user ticks one to use for the next payment.
 */
public class VoucherController {
    private NoxActivity activity;

    public static VoucherController create(NoxActivity activity) {
        VoucherController controller = new VoucherController();
        controller.activity = activity;
        return controller;
    }

    /**
     * The vouchers given show, with the chosen one ticked, until the first page comes.
     */
    public void showVouchers(List<KSAppActiveVoucherUserEntity> vouchers, KSAppActiveVoucherUserEntity chosen) {
        VoucherListFragment fragment = VoucherListFragment.newInstance(PageHost.newInstance(activity));
        // The vouchers are added before the fragment is shown, so its first drawing already has
        // them.
        fragment.getAdapter().getCachedItems().addAll(vouchers);
        // With no chosen voucher, nothing is ticked.
        if (chosen != null) {
            fragment.getAdapter().getCheckedItems().add(chosen);
        }
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), fragment);
    }
}
