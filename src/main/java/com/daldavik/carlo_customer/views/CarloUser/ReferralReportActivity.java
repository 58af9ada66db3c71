/*
 * Shows the user's referral earnings as a paged list, or an invite panel when there are none.
 * loadReport fetches the first page and builds the shared referrals list and its adapter. The
 * scroll listener calls loadNextPage, which appends later pages to that same list. page,
 * loadingMore and hasMorePages are shared by both loads and by the pull-to-refresh handler, which
 * resets them before reloading. The report kept in referralReport also supplies the invitees that
 * onClick passes on.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.BaseApi;
import app.api.TransactionApi;
import app.wallet.Option;
import app.wallet.OptionGroup;
import app.ui.adapters.ReferralAdapter;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;

import java.util.ArrayList;

public class ReferralReportActivity extends BaseActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    ImageView inviteesInfoView;
    OptionGroup referralReport;

    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    ReferralAdapter referralAdapter;
    /**
     * Set when the user starts dragging and cleared when a next page is requested, so one drag
     * triggers at most one page load.
     */
    Boolean loadingMore = false;
    /**
     * Cleared once a page shorter than 20 rows arrives; only the refresh handler sets it back to
     * true.
     */
    Boolean hasMorePages = true;
    private ArrayList<Option> referrals;
    /**
     * One-based index of the last page requested.
     */
    int page = 1;
    int firstVisibleItem;
    int lastVisibleItem;
    int totalItemCount;

    /**
     * Requests page + 1 and, on success, appends its rows to referrals, the list the adapter
     * already shows, so loadReport must have created both. On failure page is stepped back, so the
     * next scroll asks for the same page again. Example: after page 1 returned 20 rows, page
     * becomes 2; if that call fails it returns to 1, and the next attempt again requests page 2.
     */
    private void loadNextPage() {

        page++;
        findViewById(R.id.paging_progress).setVisibility(View.VISIBLE);
        TransactionApi
                .create(new BaseApi(getActivityContext(), (kind, message) -> {
                    page--;
                    findViewById(R.id.paging_progress).setVisibility(View.GONE);
                    showToast(message);
                })).getReferralProgram(page, (result, message) -> {

            findViewById(R.id.paging_progress).setVisibility(View.GONE);
            referrals.addAll(result.getEarnings());
            referralAdapter.notifyDataSetChanged();
            // A page with fewer than 20 rows is the last one
            if (result.getEarnings().size() < 20)
                hasMorePages = false;

        });
    }

    /**
     * Opens the invitee list with the invitees of the last loaded report; the info view is made
     * visible in the same callback that stores referralReport.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.invitees_info) {
            startActivity(new Intent(getActivityContext(), InviteesListActivity.class).putExtra("invitees", referralReport.getInvitees()));
        }
    }


    /**
     * The spinner made visible here is hidden again by loadReport's success callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_referral);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.referral_history));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
        findViewById(R.id.proccess_indicator).setVisibility(View.VISIBLE);
        loadReport();
    }

    @Override
    protected void setupListeners() {

        findViewById(R.id.invite_imageView).setOnClickListener(v -> startActivity(new Intent(getActivityContext(), InviteFriendsActivity.class)));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            hasMorePages = true;
            loadReport();
        });

        inviteesInfoView.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    loadingMore = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The next page loads when the first visible position plus the attached child
                // count equals the adapter's item count, that is, when the last row is on screen.
                // lastVisibleItem holds that item count and totalItemCount the child count.
                // Example: 20 items, first visible 14, 6 children gives 14 + 6 = 20, so page 2 is
                // requested.
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.getItemCount();
                totalItemCount = layoutManager.getChildCount();

                if (loadingMore) {
                    if (firstVisibleItem + totalItemCount == lastVisibleItem) {


                        if (hasMorePages) {

                            loadingMore = false;
                            loadNextPage();
                        }
                    }
                }
            }
        });


    }

    @Override
    public void setupViews() {
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDark);
        inviteesInfoView = findViewById(R.id.invitees_info);
        recyclerView = findViewById(R.id.referral_recyclerView);
    }

    /**
     * Loads the current page, which is 1 on first open and after a refresh, and replaces referrals
     * with its rows rather than appending. The list and the invite panel stay hidden until the
     * response decides which one to show. An empty page shows the invite text with the stored
     * user's referral percentage. Otherwise the list gets a fresh adapter and layout manager over
     * referrals.
     */
    protected void loadReport() {

        swipeRefreshLayout.setVisibility(View.GONE);
        findViewById(R.id.invite_panel).setVisibility(View.GONE);
        TransactionApi
                .create(getRequestHandler())
                .getReferralProgram(page, (result, message) -> {

                    findViewById(R.id.proccess_indicator).setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    referralReport = result;
                    inviteesInfoView.setVisibility(View.VISIBLE);

                    referrals = new ArrayList<>();
                    referrals.addAll(result.getEarnings());

                    // A page with fewer than 20 rows is the last one
                    if (result.getEarnings().size() < 20)
                        hasMorePages = false;

                    if (referralReport.getEarnings().size() == 0) {
                        findViewById(R.id.invite_panel).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.not_invitations_yet)).setText(Html.fromHtml(getString(R.string.still_no_earn_from_referrals)));
                        ((TextView) findViewById(R.id.not_invitations_yet)).append("\n" + Html.fromHtml(getString(R.string.refer_message, AppPreferences.from(getActivityContext()).getUser().getReferralPercentage())));

                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        ((RecyclerView) findViewById(R.id.referral_recyclerView)).setAdapter(new ReferralAdapter(getActivityContext(), referralReport.getEarnings()));

                        referralAdapter = new ReferralAdapter(getActivityContext(), referrals);
                        recyclerView.setAdapter(referralAdapter);
                        layoutManager = new LinearLayoutManager(getActivityContext());
                        recyclerView.setLayoutManager(layoutManager);
                    }

                });

    }

}
