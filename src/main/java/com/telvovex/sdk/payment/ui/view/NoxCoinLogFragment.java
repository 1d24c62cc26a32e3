/*
 * Shows the user's coin deals as a paged list on ListPageFragment. The presenter, made in
 * onCreate, does the loading into the shared ListModel that it reaches through getModel. Each row
 * is the deal's remark and its formatted coin amount, and back hands closing to the controller
 * given to newInstance.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;

import com.nox.client.entity.KSDealLogEntity;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.payment.ui.controller.NoxCoinLogController;
import com.telvovex.sdk.payment.ui.presenter.NoxCoinLogPresenter;

/**
 * The coin log: the user's coin deals, synced from the server and paged locally.
 */
public class NoxCoinLogFragment extends ListPageFragment<KSDealLogEntity> {
    private final ListModel<KSDealLogEntity> model = new ListModel<KSDealLogEntity>();
    private NoxCoinLogController controller;
    private NoxCoinLogPresenter presenter;

    public static NoxCoinLogFragment newInstance(NoxCoinLogController controller) {
        NoxCoinLogFragment fragment = new NoxCoinLogFragment();
        fragment.controller = controller;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NoxCoinLogPresenter(this);
    }

    public ListModel<KSDealLogEntity> getModel() {
        return model;
    }

    @Override
    protected ListModel<KSDealLogEntity> getList() {
        return model;
    }

    @Override
    protected void loadFirstPage() {
        presenter.load();
    }

    @Override
    protected void loadNextPage() {
        presenter.loadPage();
    }

    @Override
    protected String describe(KSDealLogEntity item) {
        // Formatting uses getActivity, so rows are described only while the fragment is attached;
        // two spaces separate the remark from the amount, so a remark and 100 coins read as the
        // remark, two spaces, then the formatted 100.
        return item.getRemark() + "  " + ShareFormatUtils.formatMoney(getActivity(), item.getCoin());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_coin_log";
    }

    @Override
    protected void onBack() {
        controller.dismissCoinLog();
    }
}
