/*
 * Builds a single-choice list of offer names with one extra row for using none, checks the row for
 * the current choice, and reports a tap to the listener. newInstance sets the activity, names,
 * current index and listener before show places the fragment in the activity's fragment_root
 * container, so onCreateView reads them without checks.
 */
package com.telvovex.sdk.payment.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A page to pick one offer of a list from, with a last row for using none. The picked index, or
 * -1 for none, goes to the listener.
 */
public class OfferListFragment extends Fragment {

    /**
     * Hears the row that the player picked.
     */
    public interface ChoiceListener {
        void onChoose(int index);
    }

    private NoxActivity activity;
    private List<String> names;
    private int selected;
    private ChoiceListener listener;

    public static OfferListFragment newInstance(NoxActivity activity, List<String> names, int selected, ChoiceListener listener) {
        OfferListFragment fragment = new OfferListFragment();
        fragment.activity = activity;
        fragment.names = names;
        fragment.selected = selected;
        fragment.listener = listener;
        return fragment;
    }

    public void show() {
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Copies names so the extra row isn't added to the caller's list.
        List<String> rows = new ArrayList<String>(names);
        rows.add(activity.getString(ResourceUtil.getStringId(activity, "nox_not_use")));
        ListView list = new ListView(activity);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(new ArrayAdapter<String>(activity, ResourceUtil.getLayoutId(activity, "nox_item_offer"), rows));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A negative selected index checks the extra last row, whose position equals names.size();
        // with three names, selected -1 checks position 3.
        list.setItemChecked(selected < 0 ? names.size() : selected, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below names.size() are offer indexes and the extra row becomes -1;
                // with three names, tapping position 3 gives -1.
                listener.onChoose(position < names.size() ? position : -1);
            }
        });
        return list;
    }
}
