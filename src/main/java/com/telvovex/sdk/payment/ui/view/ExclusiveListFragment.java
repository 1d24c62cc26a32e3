/*
 * Fills ListPageFragment with the user's exclusive coins, each line being the coin's name and its
 * formatted amount. Choosing a coin opens its log through a new ExclusiveLogController.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;

import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.payment.ui.controller.ExclusiveLogController;
import com.telvovex.sdk.payment.ui.presenter.ExclusiveListPresenter;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * The user's exclusive coins, one line for each game; choosing one opens its log.
 */
public class ExclusiveListFragment extends ListPageFragment<KSAppUserExclusiveEntity> {
    private final ListModel<KSAppUserExclusiveEntity> model = new ListModel<KSAppUserExclusiveEntity>();
    private ExclusiveListPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ExclusiveListPresenter(this);
    }

    public ListModel<KSAppUserExclusiveEntity> getModel() {
        return model;
    }

    @Override
    protected ListModel<KSAppUserExclusiveEntity> getList() {
        return model;
    }

    /**
     * Only the first page is loaded; loadNextPage keeps the base version, which does nothing.
     */
    @Override
    protected void loadFirstPage() {
        presenter.load();
    }

    @Override
    protected String describe(KSAppUserExclusiveEntity item) {
        // The name, two spaces, then the coin formatted as money.
        return item.getExName() + "  " + ShareFormatUtils.formatMoney(getActivity(), item.getExCoin());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_exclusive";
    }

    @Override
    protected void onItemChosen(KSAppUserExclusiveEntity item) {
        // The activity is cast to NoxActivity, so this page must be hosted in one.
        ExclusiveLogController.create((NoxActivity) getActivity()).showExclusiveLog(item);
    }
}
