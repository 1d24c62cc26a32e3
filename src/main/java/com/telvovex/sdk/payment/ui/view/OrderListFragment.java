/*
 * Shows the user's orders as a paged list on ListPageFragment, and the title names the owner when
 * one was set. The presenter, made in onCreate, fills the ListModel that it gets through
 * getAdapter and reports through the prompt manager from getLoadingView. getController exposes the
 * page host. The public loading flag keeps a second page request from starting while one is out.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;

import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.common.ui.support.PromptManager;
import com.telvovex.sdk.payment.ui.controller.PageHost;
import com.telvovex.sdk.payment.ui.presenter.OrderListPresenter;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The user's orders; a failed request shows as a passing error.
 */
public class OrderListFragment extends ListPageFragment<KSMyOrderEntity> {
    /**
     * Set while a page of orders is asked for.
     */
    public boolean loading;
    private final ListModel<KSMyOrderEntity> model = new ListModel<KSMyOrderEntity>();
    private PageHost host;
    private OrderListPresenter presenter;
    private PromptManager prompts;
    private KSUserEntity owner;

    public static OrderListFragment newInstance(PageHost host) {
        OrderListFragment fragment = new OrderListFragment();
        fragment.host = host;
        return fragment;
    }

    /**
     * The user whose orders these are, named in the title.
     */
    public void setOwner(KSUserEntity owner) {
        this.owner = owner;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new OrderListPresenter(this);
        // The prompt manager needs the activity, so it is created in onCreate, once the fragment
        // is attached.
        prompts = PromptManager.create(getActivity());
    }

    public PageHost getController() {
        return host;
    }

    public ListModel<KSMyOrderEntity> getAdapter() {
        return model;
    }

    public PromptManager getLoadingView() {
        return prompts;
    }

    @Override
    protected ListModel<KSMyOrderEntity> getList() {
        return model;
    }

    @Override
    protected void loadFirstPage() {
        presenter.reload();
    }

    @Override
    protected void askNextPage() {
        // Only this method sets the flag here; while it stays true, further next-page requests do
        // nothing.
        if (!loading) {
            loading = true;
            presenter.reload();
        }
    }

    @Override
    protected String describe(KSMyOrderEntity item) {
        return item.getProductName() + "  " + ShareFormatUtils.formatMoney(getActivity(), item.getOrderCoin());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_orders";
    }

    @Override
    protected String getTitle() {
        // With an owner, the title is the nox_title_orders_of format string filled with the
        // owner's user name; without one, it is the base class title.
        return owner == null ? super.getTitle() : getString(ResourceUtil.getStringId(getActivity(), "nox_title_orders_of"), owner.getUserName());
    }

    /**
     * The orders given before the first page came are dropped once a page shows.
     */
    @Override
    public void refreshList() {
        model.getCachedItems().clear();
        super.refreshList();
    }
}
