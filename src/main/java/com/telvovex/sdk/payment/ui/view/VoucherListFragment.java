/*
 * Shows the user's vouchers as a paged list on ListPageFragment, where a tap ticks at most one
 * voucher, and adds a use button and a rules icon to the base page. The presenter, made in
 * onCreate, handles the use button, the first page through refresh and later pages through
 * loadMore. getAdapter gives it the Model, whose getSelectedVoucher is the ticked voucher. The
 * public loading flag blocks a second next-page request while one is out.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.common.ui.support.PromptManager;
import com.telvovex.sdk.payment.ui.controller.PageHost;
import com.telvovex.sdk.payment.ui.presenter.VoucherListPresenter;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * My vouchers: the user ticks one and uses it for the next payment. A failed request shows as a
 * passing error.
 */
public class VoucherListFragment extends ListPageFragment<KSAppActiveVoucherUserEntity> {
    /**
     * Set while a next page of vouchers is asked for.
     */
    public boolean loading;
    private final Model model = new Model();
    private PageHost host;
    private VoucherListPresenter presenter;
    private PromptManager prompts;

    /**
     * The vouchers; the ticked one is the selected voucher.
     */
    public static class Model extends ListModel<KSAppActiveVoucherUserEntity> {
        public KSAppActiveVoucherUserEntity getSelectedVoucher() {
            // onItemChosen keeps at most one checked item, so the first is the choice, and none
            // ticked gives null.
            return getCheckedItems().isEmpty() ? null : getCheckedItems().get(0);
        }
    }

    public static VoucherListFragment newInstance(PageHost host) {
        VoucherListFragment fragment = new VoucherListFragment();
        fragment.host = host;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VoucherListPresenter(this);
        prompts = PromptManager.create(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base page's view is built first so that its btn_use can be found, shown and wired.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View use = root.findViewById(ResourceUtil.getId(getActivity(), "btn_use"));
        use.setVisibility(View.VISIBLE);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.applyVoucher();
            }
        });
        return root;
    }

    /**
     * The right icon opens the rules of vouchers; it is hidden while another page shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        View rightIcon = rightIcon();
        // Set on every resume because the toolbar is shared with other pages; onPause hides the
        // icon again so those pages don't show it.
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareWebPanel.create(host.getActivity()).showTicketRules();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        rightIcon().setVisibility(View.GONE);
    }

    private View rightIcon() {
        return host.getToolbar().findViewById(ResourceUtil.getId(getActivity(), "icon_right"));
    }

    public PageHost getController() {
        return host;
    }

    public Model getAdapter() {
        return model;
    }

    public PromptManager getLoadingView() {
        return prompts;
    }

    /**
     * The first page answered: the vouchers given before it are dropped.
     */
    public void onVoucherListReady() {
        model.getCachedItems().clear();
        refreshList();
        onLoadFinished();
    }

    @Override
    protected ListModel<KSAppActiveVoucherUserEntity> getList() {
        return model;
    }

    @Override
    protected void loadFirstPage() {
        getProgressView().setVisibility(View.VISIBLE);
        presenter.refresh();
    }

    @Override
    protected void askNextPage() {
        // The flag is set only here; while it stays true, further next-page requests do nothing.
        if (!loading) {
            loading = true;
            presenter.loadMore();
        }
    }

    @Override
    protected String describe(KSAppActiveVoucherUserEntity item) {
        return item.getVoucherName() + "  " + ShareFormatUtils.formatMoney(getActivity(), item.getVoucherCoin());
    }

    @Override
    protected String getTitleName() {
        return "nox_title_vouchers";
    }

    /**
     * Ticks the voucher alone; the one already ticked is unticked.
     */
    @Override
    protected void onItemChosen(KSAppActiveVoucherUserEntity item) {
        // The check comes before clearing: tapping the ticked voucher leaves none, and tapping
        // another moves the tick, so with A ticked, tapping A gives none and tapping B gives B.
        boolean ticked = model.getCheckedItems().contains(item);
        model.getCheckedItems().clear();
        if (!ticked) {
            model.getCheckedItems().add(item);
        }
        // Redraws the rows so the tick change shows.
        refreshList();
    }
}
