/*
 * Shows a paged list of transactions for the month held in an activity-scoped MonthListViewModel,
 * narrowed by the filter and account id read back from the fragment arguments. Each load asks
 * TransactionApi for one page and hands the rows to showPurchases, which appends them and uses the
 * page size to decide whether more pages follow. A month change, a swipe refresh and an OK result
 * from the details screen each restart at page 1, while scrolling near the end advances one page
 * through the endless scroll listener. The fields page, isLoading and isLastPage are shared by the
 * scroll listener, the error callback and showPurchases.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.app.Activity;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.BaseApi;
import app.api.TransactionApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;
import app.ui.adapters.TransactionAdapter;
import app.ui.common.EndlessScrollListener;
import app.wallet.MonthListViewModel;
import app.wallet.MonthSummary;
import app.wallet.Transaction;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.TransactionDetailsActivity;

import java.util.ArrayList;

public class PurchasesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.OnTransactionClickListener {

    private TextView emptyText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private TransactionAdapter adapter;
    private BaseApi apiClient;
    /**
     * One-based page number sent with each request. Only loadMore raises it; month change, refresh
     * and an OK details result reset it to 1, and the error callback can step it back.
     */
    private int page = 1;
    private String filter, accountId;
    /**
     * isLoading tells the scroll listener a page is pending. isLastPage stops further loadMore
     * calls once a page comes back with fewer than 20 rows.
     */
    private boolean isLoading = false, isLastPage = false;

    private void loadPurchases() {

        emptyText.setVisibility(View.GONE);
        // The full-screen progress bar is only for a first page outside a swipe refresh; a refresh
        // has its own spinner, and later pages use the adapter's footer progress row.
        if (!refreshLayout.isRefreshing() && page == 1)
            progressBar.setVisibility(View.VISIBLE);

        //Get month summary
        final MonthListViewModel viewModel = new ViewModelProvider(requireActivity()).get(MonthListViewModel.class);
        // The month is read once here rather than observed, so the month and year sent with the
        // request are the ones selected when the call is made.
        final MonthSummary monthSummary = viewModel.getSelectedMonth().getValue();

        // The result's message argument is ignored; only the list of transactions reaches
        // showPurchases.
        TransactionApi.create(apiClient).getTransactions(
                monthSummary.getMonth(),
                monthSummary.getYear(),
                page,
                filter,
                accountId,
                new ResultListener<ArrayList<Transaction>, String>() {
                    @Override
                    public void onResult(ArrayList<Transaction> data, String message) {
                        showPurchases(data);
                    }
                }
        );

    }

    @Override
    public void onDetach() {
        super.onDetach();
        RequestQueueManager.getInstance(getContext()).cancelByTag("PurchasesAllFragment");
    }

    @Override
    public void onRefresh() {
        page = 1;
        isLastPage = false;
        // Drops a load still in flight, whose rows would otherwise follow the refreshed ones.
        RequestQueueManager.getInstance(getContext()).cancelByTag("PurchasesAllFragment");
        loadPurchases();
    }

    protected void setupViews(View view) {

        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.textView_nodata);
        progressBar = view.findViewById(R.id.proccess_indicator);
        refreshLayout = view.findViewById(R.id.swipeToRefresh);
        refreshLayout.setOnRefreshListener(this);

        // isLoading is set before the page advances and only cleared when the page answers, so
        // scrolling does not request the same page twice.
        recyclerView.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            protected void loadMore() {
                isLoading = true;
                page++;
                loadPurchases();
            }
        });

        adapter = new TransactionAdapter(getContext());
        // The listener is set directly on the adapter field, so row taps reach onTransactionClick.
        adapter.clickListener = this;
        recyclerView.setAdapter(adapter);
    }

    /**
     * The keys "filter" and "id" must match those read in onViewCreated; keeping them in the
     * arguments bundle lets them survive fragment recreation.
     */
    public static PurchasesListFragment newInstance(String filter, String id) {

        final PurchasesListFragment fragment = new PurchasesListFragment();
        final Bundle args = new Bundle();
        args.putString("filter", filter);
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Built on attach so it exists before any load. Errors hide both progress indicators,
        // and a failed later page is asked for again on the next scroll.
        apiClient = new BaseApi(context, new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String message) {
                // Worked case: a scroll moved page from 2 to 3 and that request failed, so page
                // returns to 2 and the next loadMore raises it to 3 again. A failed first page
                // stays at 1 because of the page > 1 check.
                if (isLoading && page > 1) page--;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchases_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // setupViews must run before the observer is registered, because onChanged uses the
        // adapter and views it creates. LiveData hands an already set month to the observer once
        // the view lifecycle is started, which triggers the first load.
        setupViews(view);

        // Without arguments, filter and accountId stay null and are sent as null in every request.
        if (getArguments() != null) {
            accountId = getArguments().getString("id");
            filter = getArguments().getString("filter");
        }

        //Load purchases on current month change
        new ViewModelProvider(requireActivity()).get(MonthListViewModel.class)
                .getSelectedMonth()
                .observe(getViewLifecycleOwner(), new Observer<MonthSummary>() {
                    @Override
                    public void onChanged(MonthSummary versionState) {
                        // Old rows are cleared at once and pending requests under the tag are
                        // cancelled, so the new month starts from an empty list at page 1.
                        page = 1;
                        isLastPage = false;
                        adapter.clearTransactions();
                        RequestQueueManager.getInstance(getContext()).cancelByTag("PurchasesAllFragment");
                        loadPurchases();
                    }
                });
    }

    @Override
    public void onTransactionClick(Transaction transaction) {

        final Intent intent = new Intent(getContext(), TransactionDetailsActivity.class);
        intent.putExtra("transaction", transaction);
        // Request code 94 ties this launch to the matching check in onActivityResult.
        startActivityForResult(intent, 94);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other outcomes, such as RESULT_CANCELED from a back press, leave the list untouched.
        // Here the rows are cleared before the load, unlike onRefresh, which keeps them until
        // showPurchases.
        if (requestCode == 94 && resultCode == Activity.RESULT_OK) {
            page = 1;
            isLastPage = false;
            adapter.clearTransactions();
            loadPurchases();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page size decides the end: 20 rows adds a footer progress row and allows another loadMore,
     * while 13 rows sets isLastPage and adds no footer. The empty text looks at the adapter's
     * total, so an empty later page does not show it.
     */
    private void showPurchases(ArrayList<Transaction> transactions) {

        // During a swipe refresh the old rows stay visible until data arrives and are cleared
        // here, so the refreshed page replaces the list instead of being appended to it.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            adapter.clearTransactions();
        }

        //Handle progress bar
        progressBar.setVisibility(View.GONE);

        //Set switches
        isLoading = false;

        //Always remove here the progress
        adapter.removeProgress();

        //Add purchases to the adapter
        adapter.addTransactions(transactions);

        //Set no data text
        if (adapter.getItemCount() > 0)
            emptyText.setVisibility(View.GONE);
        else
            emptyText.setVisibility(View.VISIBLE);

        //For the last page, the progress bar is already removed
        if (20 > transactions.size())
            isLastPage = true;
        else
            adapter.showProgress();
    }
}
