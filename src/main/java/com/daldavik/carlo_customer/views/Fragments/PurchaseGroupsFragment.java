/*
 * Shows per-category purchase totals for the month selected in an activity-scoped
 * MonthListViewModel, narrowed by a filter string passed in the arguments. Every month change
 * cancels requests tagged with the filter, clears the adapter and starts a new load, while
 * pull-to-refresh reloads the month already selected. Each response's "data" field is parsed into
 * CategoryStat items and appended to the adapter, and the empty-state text is toggled from the
 * result. Tapping a group with a nonzero total opens PurchasesByActivity with that group, the
 * filter and the month.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.BaseApi;
import app.api.TransactionApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;
import app.ui.adapters.GroupAdapter;
import app.wallet.CategoryStat;
import app.wallet.MonthListViewModel;
import app.wallet.MonthSummary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.PurchasesByActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseGroupsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,GroupAdapter.OnGroupClickListener {

    private BaseApi apiClient;
    private ProgressBar progressBar;
    private GroupAdapter adapter;
    private TextView noDataView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays "" until onViewCreated reads the argument, so any cancel made before then uses the
     * empty tag.
     */
    private String filter="";

    public static PurchaseGroupsFragment newInstance(String filter) {
        PurchaseGroupsFragment fragment = new PurchaseGroupsFragment();
        Bundle args = new Bundle();
        args.putString("filter",filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Network errors hide both loading indicators and show the message as a toast, leaving the
        // groups already shown in place.
        apiClient = new BaseApi(context,new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String message) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        RequestQueueManager.getInstance(getContext()).cancelByTag(filter);
    }

    private void initViews(View view){
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
        noDataView = (TextView) view.findViewById(R.id.textView_nodata);
        progressBar = (ProgressBar) view.findViewById(R.id.proccess_indicator);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new GroupAdapter(getContext());
        adapter.clickListener = this;
        rv.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchases_list, container, false);
    }

    @Override
    public void onRefresh() {
        MonthListViewModel purchaseListViewModel = new ViewModelProvider(requireActivity()).get(MonthListViewModel.class);
        // Refresh is given no month, so it reloads whatever month the shared view model currently
        // holds.
        MonthSummary date = purchaseListViewModel.getSelectedMonth().getValue();
        // Drops a load still in flight, whose groups would otherwise be added twice.
        RequestQueueManager.getInstance(getContext()).cancelByTag(filter);
         loadPurchases(date.getMonth(), date.getYear());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // Read before the observer is registered because LiveData hands an existing value to a new
        // observer at once, and that first load must already use the filter.
        filter = getArguments().getString("filter");

       MonthListViewModel viewModel = new ViewModelProvider(requireActivity()).get(MonthListViewModel.class);
        viewModel.getSelectedMonth().observe(getViewLifecycleOwner(), new Observer<MonthSummary>() {
            @Override
            public void onChanged(MonthSummary monthSummary) {
                RequestQueueManager.getInstance(getContext()).cancelByTag(filter);
                // Cleared here because showPurchasesResponse only appends; without it the new
                // month's groups would be added after the old month's.
                adapter.clearGroups();
                loadPurchases(monthSummary.getMonth(),monthSummary.getYear());
            }
        });
    }

    private void showPurchasesResponse(String data){
        List<CategoryStat> groups = new ArrayList();
        Gson gson = new GsonBuilder().create();

        try {
            JSONObject jsonObject = new JSONObject(data);
            // If the body or its "data" field is not valid JSON, the exception is printed and
            // groups stays empty, so the no-data text shows.
            groups = Arrays.asList(gson.fromJson(jsonObject.getString("data"), CategoryStat[].class));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On pull-to-refresh the old groups are removed only once the new response arrives, so the
        // list stays filled while the refresh runs.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            adapter.clearGroups();

        }
        progressBar.setVisibility(View.GONE);
        adapter.addGroups(groups);
        // Decided from the adapter after appending, so it reflects everything shown, not just this
        // response.
        if (adapter.getItemCount() > 0) noDataView.setVisibility(View.GONE);
        else noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGroupClick(CategoryStat group) {
        // compareTo ignores scale, so a total of 0.00 counts as zero here and the tap does
        // nothing, whereas equals would treat 0.00 and 0 as different.
        if (group.getTotal().compareTo(new BigDecimal(0)) != 0) {
            Intent intent = new Intent(getContext(), PurchasesByActivity.class);
            intent.putExtra("purchase_group", group);
            intent.putExtra("filter", filter);
            intent.putExtra("purchase_date", new ViewModelProvider(requireActivity()).get(MonthListViewModel.class).getSelectedMonth().getValue());
            startActivity(intent);
        }
    }

    private void loadPurchases(final String month, final String year) {
        noDataView.setVisibility(View.GONE);
        // The centre spinner only shows when the swipe indicator is not already running, so a
        // pull-to-refresh never shows two indicators.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        TransactionApi myTransApi = TransactionApi.create(apiClient);
        myTransApi.getMyPurchases(month,year,filter,new ResultListener<String, String>() {
            @Override
            public void onResult(String response, String message) {
                showPurchasesResponse(response);
            }
        });
    }

}
