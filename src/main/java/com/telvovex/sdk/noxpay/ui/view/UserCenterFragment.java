/*
 * Builds the user center from a Model that its UserCenterLoader fills. onCreateView inflates the
 * layout, colours it, wires the buttons and redraws every section from whatever the model already
 * holds; onActivityCreated starts the first loadAll, onResume reloads when UserCenterView flags
 * needRefresh, and onLoadFinished enables the buttons. Each show method redraws one section and
 * returns early while its data is null. Button clicks go to the presenter, while taps on wallet
 * rows and ad rows go to the loader.
 */
package com.telvovex.sdk.noxpay.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSBalanceEntity;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSMyOrderEntity;
import com.nox.client.entity.KSQrEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.ui.support.MoneyFormatter;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.common.ui.view.TextNotifier;
import com.telvovex.sdk.config.entity.NoxConfigEntity;
import com.telvovex.sdk.noxpay.ui.loader.UserCenterLoader;
import com.telvovex.sdk.noxpay.ui.presenter.UserCenterPresenter;
import com.telvovex.sdk.payment.ui.view.UserCenterView;
import com.telvovex.sdk.share.ui.page.QrDownloadPanel;
import com.telvovex.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center: the user's profile and coin balance on the primary-coloured card, the
 * exclusive coins (tapping one chooses it as the wallet), the config notice, the download QR
 * code, the running campaigns (tapping one opens it), the orders in progress, and a button for
 * each page the presenter opens. Its loader fills the model and calls the show methods.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Layout id names of the page buttons: onCreateView colours, wires and enables or disables
     * each, and onLoadFinished enables them, so a button added here gets both treatments but still
     * needs its own branch in onClick.
     */
    private static final String[] ACTIONS = {"btn_recharge", "btn_settings", "btn_coupon", "btn_news",
            "btn_exclusive_log", "btn_purchase", "btn_voucher", "btn_share", "btn_refresh"};

    /**
     * The colour behind the profile card.
     */
    public int primarySetting;
    /**
     * The colour behind the buttons.
     */
    public int secondarySetting;
    /**
     * Created with the fragment and never replaced, so the loader and the show methods share one
     * model for the fragment's life.
     */
    private final Model model = new Model();
    /**
     * Set by newInstance; the title bar, the back button and the page buttons all go through it.
     */
    private UserCenterPresenter presenter;
    /**
     * Created in onCreate, before onCreateView asks it whether everything has loaded.
     */
    private UserCenterLoader loader;
    /**
     * The inflated layout; find() searches only it, so the show methods work only after
     * onCreateView.
     */
    private View root;
    private TextNotifier notifier;
    /**
     * Keeps its value when the view is rebuilt from the back stack, so onActivityCreated runs the
     * first loadAll once; later reloads come only from needRefresh in onResume.
     */
    private boolean started;

    /**
     * What the user center shows.
     */
    public static class Model {
        private NoxConfigEntity config;
        private KSBalanceEntity balance;
        private List<KSAppUserExclusiveEntity> exclusiveBalances;
        private KSUserEntity user;
        private KSCommonEntity downloadInfo;
        private KSQrEntity qr;
        /**
         * Starts as an empty list, which showActiveAds iterates directly, while the other lists
         * start null and their show methods skip them until set.
         */
        private List<KSAppActiveUcAdEntity> activeAds = new ArrayList<KSAppActiveUcAdEntity>();
        private List<KSMyOrderEntity> orders;
        /**
         * The number shown in the orders heading, set separately from the list itself.
         */
        private long orderTotal;
        /**
         * Set when a wallet row is tapped and compared by reference in showExclusiveBalances, so
         * it is highlighted only while the same object is in exclusiveBalances.
         */
        private KSAppUserExclusiveEntity selectedWallet;
        private final List<KSAppActiveDiscountUserEntity> coupons = new ArrayList<KSAppActiveDiscountUserEntity>();
        private final List<KSAppActiveVoucherUserEntity> vouchers = new ArrayList<KSAppActiveVoucherUserEntity>();

        public void setConfig(NoxConfigEntity config) {
            this.config = config;
        }

        public void setBalance(KSBalanceEntity balance) {
            this.balance = balance;
        }

        public void setExclusiveBalances(List<KSAppUserExclusiveEntity> exclusiveBalances) {
            this.exclusiveBalances = exclusiveBalances;
        }

        public KSUserEntity getUser() {
            return user;
        }

        public void setUser(KSUserEntity user) {
            this.user = user;
        }

        public void setDownloadInfo(KSCommonEntity downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public void setQr(KSQrEntity qr) {
            this.qr = qr;
        }

        public List<KSAppActiveUcAdEntity> getActiveAds() {
            return activeAds;
        }

        public void setActiveAds(List<KSAppActiveUcAdEntity> activeAds) {
            this.activeAds = activeAds;
        }

        public void setOrders(List<KSMyOrderEntity> orders) {
            this.orders = orders;
        }

        public void setOrderTotal(long orderTotal) {
            this.orderTotal = orderTotal;
        }

        /**
         * The exclusive coins chosen as the wallet to pay with, or null.
         */
        public KSAppUserExclusiveEntity getSelectedWallet() {
            return selectedWallet;
        }

        /**
         * What the purchases page starts from: the orders in progress shown here.
         */
        public List<KSMyOrderEntity> getPurchaseInfo() {
            // A null list becomes a new empty list on each call, so callers never get null, but
            // changes to that empty list are not kept.
            return orders == null ? new ArrayList<KSMyOrderEntity>() : orders;
        }

        /**
         * The coupons and vouchers the user center holds for their pages to start from, and the
         * voucher chosen there; it loads none itself, so those pages load their own.
         */
        public List<KSAppActiveDiscountUserEntity> getCoupons() {
            return coupons;
        }

        public List<KSAppActiveVoucherUserEntity> getVouchers() {
            return vouchers;
        }

        public KSAppActiveVoucherUserEntity getVoucherInfo() {
            return null;
        }
    }

    /**
     * Build the fragment through this method so presenter is set before onResume and the click
     * handlers use it.
     */
    public static UserCenterFragment newInstance(UserCenterPresenter presenter) {
        UserCenterFragment fragment = new UserCenterFragment();
        fragment.presenter = presenter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is made here because onCreateView, which runs next, asks it whether
        // everything has loaded.
        loader = new UserCenterLoader(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_fragment_user_center"), container, false);
        // primarySetting and secondarySetting are read while the view is built, so they must be
        // assigned before the view is created; later changes show only on the next view.
        find("ll_card").setBackgroundColor(primarySetting);
        notifier = new TextNotifier((TextView) find("tv_message"));
        for (String action : ACTIONS) {
            find(action).setBackgroundColor(secondarySetting);
            find(action).setOnClickListener(this);
            // Buttons start disabled until every load has answered; on a rebuilt view isAllLoaded
            // can already be true, which enables them at once.
            find(action).setEnabled(loader.isAllLoaded());
        }
        // The QR image is clickable but not in ACTIONS, so it keeps its own colour and is never
        // disabled.
        find("iv_qr").setOnClickListener(this);
        // Each show call redraws from the model, so a view rebuilt from the back stack shows the
        // last loaded data without waiting for a new load.
        showConfig();
        showBalance();
        showExclusiveBalances();
        showUserProfile();
        showDownloadUrl();
        showQrCode();
        showActiveAds();
        showOrders();
        return root;
    }

    /**
     * The first showing loads everything.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!started) {
            started = true;
            // Started here rather than in onCreate, so the views the show methods fill already
            // exist.
            loader.loadAll();
        }
    }

    /**
     * Back on top, the page takes the title bar again and loads again when a page asked it to.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title and back action are set on every resume, so they are restored whenever this
        // page comes back on top.
        presenter.getTitleView().setText(getString(ResourceUtil.getStringId(getActivity(), "nox_title_user_center")));
        presenter.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's own back handling, so the back stack or the
                // activity decides what follows.
                getActivity().onBackPressed();
            }
        });
        UserCenterView centerView = UserCenterView.getInstance(presenter.getActivity());
        // The flag lives on the activity's UserCenterView; clearing it before loading means a
        // second resume during the load does not start another one.
        if (centerView.needRefresh) {
            centerView.needRefresh = false;
            loader.loadAll();
        }
    }

    private View find(String idName) {
        // Resolves the id name through ResourceUtil on every call and searches only the inflated
        // root.
        return root.findViewById(ResourceUtil.getId(getActivity(), idName));
    }

    private void setText(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    private String string(String name, Object arg) {
        // Formats a string resource found by name with one argument, e.g. nox_uc_orders with the
        // order total.
        return getString(ResourceUtil.getStringId(getActivity(), name), arg);
    }

    /**
     * A row of the list in the layout; tapping it runs the action.
     */
    private TextView addRow(LinearLayout list, String text, View.OnClickListener action) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        // setPadding takes raw pixels, so the 12-pixel top and bottom padding is not scaled by
        // screen density.
        row.setPadding(0, 12, 0, 12);
        row.setOnClickListener(action);
        list.addView(row);
        // The row is returned so the caller can style it, as showExclusiveBalances does with the
        // text colour.
        return row;
    }

    public UserCenterPresenter getPresenter() {
        return presenter;
    }

    public UserCenterLoader getLoader() {
        return loader;
    }

    public Model getModel() {
        return model;
    }

    public TextNotifier getNotifier() {
        return notifier;
    }

    /**
     * Every load has answered: the buttons may be used.
     */
    public void onLoadFinished() {
        // Only onCreateView sets the buttons from isAllLoaded; nothing here disables them again,
        // so reloads started later on the same view leave them enabled.
        for (String action : ACTIONS) {
            find(action).setEnabled(true);
        }
    }

    public void showConfig() {
        if (model.config != null) {
            // A config without a notice or a service phone shows only what it has.
            String notice = model.config.getNotice() == null ? "" : model.config.getNotice();
            String phone = model.config.getServicePhone() == null ? "" : string("nox_service_phone", model.config.getServicePhone());
            // With no notice and a phone, the text is a line break followed by the phone line, and
            // trim() drops the break; with neither value the view shows an empty string.
            setText("tv_config", (notice + "\n" + phone).trim());
        }
    }

    public void showBalance() {
        if (model.balance != null) {
            // The coin amount goes through MoneyFormatter before it fills the nox_uc_balance text.
            setText("tv_balance", string("nox_uc_balance", MoneyFormatter.format(model.balance.getBalanceCoin())));
        }
    }

    public void showExclusiveBalances() {
        if (model.exclusiveBalances == null) {
            return;
        }
        LinearLayout list = (LinearLayout) find("ll_exclusives");
        // Rows are removed before rebuilding, so calling this again after a tap or a reload does
        // not duplicate them.
        list.removeAllViews();
        for (final KSAppUserExclusiveEntity exclusive : model.exclusiveBalances) {
            // Each row reads as the coin name, two spaces and the amount formatted by
            // ShareFormatUtils for the activity.
            String text = exclusive.getExName() + "  " + ShareFormatUtils.formatMoney(getActivity(), exclusive.getExCoin());
            TextView row = addRow(list, text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored before runSelect, so the model already holds it when
                    // the loader runs; the list is then rebuilt to move the highlight to this row.
                    model.selectedWallet = exclusive;
                    loader.runSelect();
                    showExclusiveBalances();
                }
            });
            // The chosen wallet stands out in the primary colour.
            row.setTextColor(exclusive == model.selectedWallet ? primarySetting : 0xFF222222);
        }
    }

    public void showUserProfile() {
        if (model.user != null) {
            // Without a telephone only the user name shows; with one, e.g. name A and telephone
            // 123, the text is "A  123" with two spaces.
            setText("tv_user", model.user.getTelephone() == null ? model.user.getUserName()
                    : model.user.getUserName() + "  " + model.user.getTelephone());
        }
    }

    /**
     * The download QR code, which the loader has checked to decode.
     */
    public void showDownloadUrl() {
        // The qrCode param of the download info is passed as text to WebViewUtils, and the bitmap
        // it returns fills iv_qr.
        if (model.downloadInfo != null) {
            ((ImageView) find("iv_qr")).setImageBitmap(WebViewUtils.decodeBase64Bitmap(model.downloadInfo.getParams("qrCode").toString()));
        }
    }

    /**
     * The running download activity.
     */
    public void showQrCode() {
        if (model.qr != null) {
            // Only the QR entity's title is shown here; the image comes from showDownloadUrl.
            setText("tv_qr", model.qr.getQrTitle());
        }
    }

    public void showActiveAds() {
        LinearLayout list = (LinearLayout) find("ll_ads");
        // The list is cleared and rebuilt on every call; with an empty activeAds it ends up empty.
        list.removeAllViews();
        for (int i = 0; i < model.activeAds.size(); i++) {
            // The index is copied into a final local so each listener keeps its own position; the
            // loader receives the position in activeAds rather than the ad itself.
            final int index = i;
            addRow(list, model.activeAds.get(i).getAdTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loader.openActiveAd(index);
                }
            });
        }
    }

    public void showOrders() {
        if (model.orders == null) {
            return;
        }
        // The heading formats orderTotal into nox_uc_orders, and each order adds one line of
        // product name, two spaces and its formatted coin amount, so two orders give the heading
        // plus two lines.
        StringBuilder text = new StringBuilder(string("nox_uc_orders", model.orderTotal));
        for (KSMyOrderEntity order : model.orders) {
            text.append('\n').append(order.getProductName()).append("  ").append(ShareFormatUtils.formatMoney(getActivity(), order.getOrderCoin()));
        }
        setText("tv_orders", text.toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch resolves its id name at click time; a view id that matches none of them is
        // ignored.
        if (id == ResourceUtil.getId(getActivity(), "btn_recharge")) {
            presenter.openRecharge();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_settings")) {
            presenter.openSettings();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_coupon")) {
            presenter.openCoupon();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_news")) {
            presenter.openNews();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_exclusive_log")) {
            // The target depends on an earlier tap in showExclusiveBalances: a chosen wallet is
            // passed on, and with none chosen the list opens instead.
            if (model.selectedWallet != null) {
                presenter.showExclusiveUser(model.selectedWallet);
            } else {
                presenter.openExclusiveList();
            }
        } else if (id == ResourceUtil.getId(getActivity(), "btn_purchase")) {
            presenter.openPurchase();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_voucher")) {
            presenter.openVoucher();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_share")) {
            presenter.shareApp();
        } else if (id == ResourceUtil.getId(getActivity(), "btn_refresh")) {
            presenter.loadUserProfile();
        } else if (id == ResourceUtil.getId(getActivity(), "iv_qr")) {
            // The QR image opens a panel on the presenter's activity instead of one of the
            // presenter's pages.
            QrDownloadPanel.create(presenter.getActivity()).show();
        }
    }
}
