/*
 * Shows the user's messages as a paged list on ListPageFragment, which calls back here for the
 * data, paging, row text and item choice. The controller given to newInstance opens a message and
 * closes the page. The presenter, made in onCreate, loads pages and marks messages read, and it
 * shares the Model that it reaches through getModel. readAll runs on every pause, so unread
 * messages are marked read whenever the page leaves the foreground.
 */
package com.telvovex.sdk.payment.ui.view;

import android.os.Bundle;

import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.payment.ui.controller.NewsListController;
import com.telvovex.sdk.payment.ui.presenter.NewsListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages. Choosing one opens its page; leaving the list marks the unread ones read.
 */
public class NewsListFragment extends ListPageFragment<KSAppMsgEntity> {
    private final Model model = new Model();
    private NewsListController controller;
    private NewsListPresenter presenter;

    /**
     * The messages and the user whose messages they are.
     */
    public static class Model extends ListModel<KSAppMsgEntity> {
        private KSUserEntity user;

        public KSUserEntity getUser() {
            return user;
        }

        public void setUser(KSUserEntity user) {
            this.user = user;
        }

        public List<KSAppMsgEntity> getUnreadMessages() {
            List<KSAppMsgEntity> unread = new ArrayList<KSAppMsgEntity>();
            for (KSAppMsgEntity message : getItems()) {
                // Integer.valueOf(0).equals avoids unboxing, so a null read status counts as read
                // instead of throwing; statuses 0, 1 and null give one unread message.
                if (Integer.valueOf(0).equals(message.getReadStatus())) {
                    unread.add(message);
                }
            }
            return unread;
        }
    }

    public static NewsListFragment newInstance(NewsListController controller) {
        NewsListFragment fragment = new NewsListFragment();
        fragment.controller = controller;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter needs this fragment, so it is made here, and loadFirstPage and
        // loadNextPage must not run before onCreate.
        presenter = new NewsListPresenter(this);
    }

    public Model getModel() {
        return model;
    }

    @Override
    protected ListModel<KSAppMsgEntity> getList() {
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
    protected String describe(KSAppMsgEntity item) {
        return item.getMsgActTitle();
    }

    @Override
    protected String getTitleName() {
        return "nox_title_news";
    }

    @Override
    protected void onItemChosen(KSAppMsgEntity item) {
        controller.openNewsUrl(item);
    }

    @Override
    protected void onBack() {
        controller.dismissNews();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.readAll();
    }
}
