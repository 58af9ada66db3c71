/*
 * Shows a list of shops, passed in the arguments, in a vertical recycler with dividers and an
 * alphabet index bar for fast scrolling. The adapter receives the host activity and its screen
 * width, and the index bar's look is set in code after the adapter is attached. The list starts
 * scrolled to its first item.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.adapters.IndexedShopAdapter;
import app.wallet.Shop;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;
import com.daldavik.carlo_customer.views.Utils.AlphapetIndexer.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Objects;

public class ShopsListFragment extends Fragment {

    public static ShopsListFragment newInstance(ArrayList<Shop> shops) {
        ShopsListFragment fragment = new ShopsListFragment();
        Bundle args = new Bundle();
        // The list travels as a Serializable, so its elements must be serializable once the bundle
        // is saved or parcelled.
        args.putSerializable("shops", shops);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_shops_list, container, false);
        IndexFastScrollRecyclerView rv = (IndexFastScrollRecyclerView) root.findViewById(R.id.shops_recyclerView);
        // Unchecked cast back to the list type stored by newInstance; arguments set any other way
        // would fail here.
        ArrayList<Shop> shops = (ArrayList<Shop>) getArguments().getSerializable("shops");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, vertical by default, and its
        // drawable is replaced by the app's divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
        rv.addItemDecoration(dividerItemDecoration);
            // The result of getActivity() must be a BaseActivity, or this cast throws.
            final IndexedShopAdapter Adapter = new IndexedShopAdapter(getActivity(), shops, ((BaseActivity) getActivity()).getScreenWidth());
        rv.setAdapter(Adapter);
        // Highlights the touched index letter and gives the bar a grey text colour, no
        // transparency and a zero-width stroke.
        rv.setIndexBarHighLightTextVisibility(true);
        rv.setIndexBarTextColor("#949191");
        rv.setIndexBarTransparentValue(0.0F);
        rv.setIndexBarStrokeWidth(0);
        rv.setIndexBarStrokeColor("#00000000");
        // requireNonNull cannot fail here because a layout manager was set above.
        Objects.requireNonNull(rv.getLayoutManager()).scrollToPosition(0);
        return root;
    }

}
