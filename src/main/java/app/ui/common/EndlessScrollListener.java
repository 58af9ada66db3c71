/*
 * Asks a subclass to load more items when a list laid out by a LinearLayoutManager has scrolled to
 * its end, unless the subclass reports that a load is already running or that the last page has
 * been reached.
 */
package app.ui.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        int visibleItemCount = layoutManager.getChildCount();
        if (!isLastPage()) {
            // Example: first visible position 15, 5 visible children and 20 items gives 15 + 5 =
            // 20 ≥ 20, so loadMore runs. It runs again on every scroll event until isLoading
            // returns true.
            if (!isLoading() && (firstVisibleItem + visibleItemCount) >= totalItemCount && visibleItemCount >= 0) {
                loadMore();
            }
        }
    }

    protected abstract void loadMore();

    protected abstract boolean isLoading();

    protected abstract boolean isLastPage();
}
