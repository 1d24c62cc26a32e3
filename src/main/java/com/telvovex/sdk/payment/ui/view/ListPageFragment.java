/*
 * A subclass supplies the model, the loads, the line for each item and the title name, and this
 * class draws the model through a BaseAdapter of plain TextViews. The first load is posted once
 * from onActivityCreated. onScroll asks for the next page through askNextPage when the end of the
 * list shows and every page so far came back full, using pageSize from the nox_page_size resource.
 * Loading code reports back through onLoadFinished, refreshList, getProgressView and getNotifier.
 * This class only sets loadingMore, and while it stays true no further page is asked for.
 */
package com.telvovex.sdk.payment.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.view.TextNotifier;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * A wallet page that shows one list, loaded page by page: the list, a progress view while the
 * first page loads, and a status text for an empty list or a failed request. The first page loads
 * when the page is first shown; reaching the end of the list asks for the next page while every
 * page so far came back full. The title bar shows the page's title, and its back icon calls onBack.
 */
public abstract class ListPageFragment<T> extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Set while a next page is asked for, so the end of the list asks only once.
     */
    public boolean loadingMore;
    private ListView listView;
    private View progressView;
    private TextNotifier notifier;
    /**
     * The number of items in a full page, read from resources in onCreateView; onScroll compares
     * it with the loaded count.
     */
    private int pageSize;
    /**
     * Kept in the fragment rather than the view, so a view made again after going back does not
     * load again.
     */
    private boolean started;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Counts the loaded items plus the cached ones, building the shown list anew on each
            // call.
            return getList().getShownItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getList().getShownItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(getActivity());
                // Styling is set only when a row is made; recycled rows keep it and get only new
                // text and background.
                int padding = dp(16);
                view.setPadding(padding, 0, padding, 0);
                view.setMinHeight(dp(64));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setTextColor(0xFF222222);
            }
            T item = getList().getShownItems().get(position);
            view.setText(describe(item));
            // A ticked item stands out in blue.
            view.setBackgroundColor(getList().getCheckedItems().contains(item) ? 0xFFBBD6FF : 0x00000000);
            return view;
        }
    };

    /**
     * The items this page shows.
     */
    protected abstract ListModel<T> getList();

    protected abstract void loadFirstPage();

    protected void loadNextPage() {
    }

    /**
     * The line the list shows for the item.
     */
    protected abstract String describe(T item);

    /**
     * The name of the title's string.
     */
    protected abstract String getTitleName();

    protected String getTitle() {
        return getString(ResourceUtil.getStringId(getActivity(), getTitleName()));
    }

    protected void onItemChosen(T item) {
    }

    protected void onBack() {
        // By default, back goes to the activity; pages that leave through a controller override
        // this.
        getActivity().onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_fragment_list"), container, false);
        listView = (ListView) root.findViewById(ResourceUtil.getId(getActivity(), "lv_list"));
        progressView = root.findViewById(ResourceUtil.getId(getActivity(), "pb_loading"));
        notifier = new TextNotifier((TextView) root.findViewById(ResourceUtil.getId(getActivity(), "tv_status")));
        // Read here, before the adapter and scroll listener are set, so onScroll never sees it
        // unset.
        pageSize = getResources().getInteger(ResourceUtil.getIntegerId(getActivity(), "nox_page_size"));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        return root;
    }

    /**
     * The first showing loads the first page, once the page is in place (a failure may show a
     * prompt, which needs the fragment manager idle); a later one shows the items already loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (started) {
            refreshList();
        } else {
            started = true;
            listView.post(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NoxActivity activity = (NoxActivity) getActivity();
        TextView title = (TextView) activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "title"));
        // The title and back icon are set on every resume because the title bar belongs to the
        // activity and is shared with the other pages.
        title.setText(getTitle());
        activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "icon_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * Shows the items as the model holds them now, or the empty text when there are none.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
        // Cached items count too, so a page given items before its load does not show the empty
        // text.
        if (getList().getShownItems().isEmpty()) {
            notifier.show(getString(ResourceUtil.getStringId(getActivity(), "nox_list_empty")));
        } else {
            notifier.hide();
        }
    }

    public void onLoadFinished() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * The page holds its views itself.
     */
    public ListPageFragment<T> getViewHolder() {
        return this;
    }

    public View getProgressView() {
        return progressView;
    }

    public TextNotifier getNotifier() {
        return notifier;
    }

    /**
     * Asks for the next page unless one is being asked for.
     */
    protected void askNextPage() {
        if (!loadingMore) {
            // Set before loadNextPage, so a scroll event during the call does not ask again.
            loadingMore = true;
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        List<T> items = getList().getItems();
        // For example, with pageSize 20 and two pages loaded, page is 3 and at least 40 items are
        // needed; a second page of 15 leaves 35, so nothing more is asked for. Before the first
        // page, page is 1 and allFull is false.
        boolean allFull = getList().getPage() > 1 && items.size() >= (getList().getPage() - 1) * pageSize;
        // totalItemCount includes the cached items, while allFull counts only the loaded ones.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && allFull) {
            askNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the shown list, loaded items first, so a cached item can be chosen as
        // well.
        onItemChosen((T) adapter.getItem(position));
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen and drops any fraction; for example, 16 on a
        // screen of density 1.5 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
