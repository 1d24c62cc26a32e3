/*
 * Fills ListPageFragment with one exclusive coin's log, each line being a remark and its amount.
 * The model also holds that coin, and getExclusiveId gives its key, so setExclusiveEntity has to
 * be called before the key is asked for. The controller closes the page on back and owns the title
 * bar's right icon. This page shows and wires that icon while it is resumed and hides it on pause.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;
import android.view.View;

import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.payment.ui.controller.ExclusiveLogController;
import com.telvovex.sdk.payment.ui.presenter.ExclusiveLogPresenter;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;

/**
 * The log of one exclusive coin: what was added and spent.
 */
public class ExclusiveLogFragment extends ListPageFragment<KSAppUserExclusiveLogEntity> {
    private final Model model = new Model();
    private ExclusiveLogController controller;
    private ExclusiveLogPresenter presenter;

    /**
     * The log's items and the exclusive coin they belong to.
     */
    public static class Model extends ListModel<KSAppUserExclusiveLogEntity> {
        /**
         * Null until setExclusiveEntity is called.
         */
        private KSAppUserExclusiveEntity exclusive;

        public void setExclusiveEntity(KSAppUserExclusiveEntity exclusive) {
            this.exclusive = exclusive;
        }

        public String getExclusiveId() {
            // Throws NullPointerException when no exclusive has been set.
            return exclusive.getExKey();
        }
    }

    /**
     * The controller must be set here, because onBack, onResume and onPause all use it.
     */
    public static ExclusiveLogFragment newInstance(ExclusiveLogController controller) {
        ExclusiveLogFragment fragment = new ExclusiveLogFragment();
        fragment.controller = controller;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ExclusiveLogPresenter(this);
    }

    public Model getModel() {
        return model;
    }

    @Override
    protected ListModel<KSAppUserExclusiveLogEntity> getList() {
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
    protected String describe(KSAppUserExclusiveLogEntity item) {
        return item.getRemark() + "  " + ShareFormatUtils.formatMoney(getActivity(), item.getCoin());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_exclusive_log";
    }

    @Override
    protected void onBack() {
        // Closes through the controller instead of the activity's back press.
        controller.dismissFragment();
    }

    /**
     * The right icon opens the rules of exclusive coins; it is hidden while another page shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        controller.getRightIcon().setVisibility(View.VISIBLE);
        // The listener is set again on every resume, since other pages put their own on the same
        // icon.
        controller.getRightIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareWebPanel.create(controller.getActivity()).showExclusiveRules();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause so the next page does not show an icon that would open these rules.
        controller.getRightIcon().setVisibility(View.GONE);
    }
}
