/*
 * Drives the announcement list page. create reads the back icon, progress bar and title from the
 * title bar and builds one NewsListFragment tied to this controller. showNewsList stores the
 * logged-in user on the fragment's model and shows the fragment in fragment_root. openNewsUrl
 * later reads that same user back to open an item's URL and title in the ShareWebPanel, and
 * dismissNews pops the fragment.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.NewsListFragment;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * 公告列表配置类
 */
public class NewsListController {

    private static final String TAG = "com.telvovex.sdk.payment.ui.b.h";

    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView titleView;
    private NoxActivity activity;

    /**
     * The user kept on this fragment's model is what openNewsUrl passes on, so showNewsList has to
     * run before any item is opened.
     */
    private NewsListFragment newsFragment;

    public static NewsListController create(NoxActivity activity) {
        NewsListController c = new NewsListController();
        c.setActivity(activity);
        c.initViews();
        c.setFragment(NewsListFragment.newInstance(c));
        return c;
    }

    private void initViews() {
        RelativeLayout rLayout = activity.getTitleBar();
        backIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_back"));
        progressBar = (ProgressBar) rLayout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        titleView = (TextView) rLayout.findViewById(ResourceUtil.getId(activity, "title"));
    }

    public void dismissNews() {
        // Pops through FragmentUtil without first looking up the news fragment by tag, unlike the
        // tag-based pops in ConsumeController.
        FragmentUtil.popFragment(activity);
    }

    /**
     * 点击公告列表时执行打开对应URL
     *
     * @param newsEntity
     */
    public void openNewsUrl(KSAppMsgEntity newsEntity) {
        // The user comes from the fragment's model, not from this controller. A null newsEntity
        // throws here.
        ShareWebPanel.create(activity).showNewView(newsFragment.getModel().getUser(), newsEntity.getMsgUrl(), newsEntity.getMsgActTitle());
    }

    /**
     * 显示公告列表
     *
     * @param userEntity 用户登录实体类
     */
    public void showNewsList(KSUserEntity userEntity) {
        // userEntity is stored as given, with no null check; it is only read later, by
        // openNewsUrl.
        newsFragment.getModel().setUser(userEntity);
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), newsFragment);
    }

    public void setFragment(NewsListFragment fragment) {
        this.newsFragment = fragment;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
