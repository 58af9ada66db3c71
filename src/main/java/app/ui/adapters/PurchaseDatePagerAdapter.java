/*
 * Pages through month summaries, one item_purchase_date page per month showing its total and
 * title, with the selected month drawn in the primary color. It keeps its own copy of the
 * summaries plus a parallel list of live page views, filled in instantiateItem and cleared in
 * destroyItem. getItemView exposes that list so a caller can restyle pages after changing the
 * selection.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.wallet.MonthSummary;

import com.daldavik.carlo_customer.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDatePagerAdapter extends PagerAdapter {

    /**
     * Same size as items; an entry is null while that page is not instantiated.
     */
    private List<View> views;

    private List<MonthSummary> items = new ArrayList<>();
    private int selectedPosition;

    public PurchaseDatePagerAdapter(List<MonthSummary> items) {
        this.views = new ArrayList<>();
        this.items.addAll(items);
        for (int i = 0; i < this.items.size(); i++) {
            views.add(null);
        }

        // Defaults the selection to the second-to-last month, so 12 summaries give position 10;
        // with fewer than two it stays 0.
        if(items.size() >=2 ) {
            selectedPosition = items.size() - 2;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View root = layoutInflater.inflate(R.layout.item_purchase_date, container, false);
        container.addView(root);

        MonthSummary monthSummary = items.get(position);
        TextView textView = root.findViewById(R.id.textView);
        textView.setText(monthSummary.getTotal());
        TextView textView1 = root.findViewById(R.id.textView_name);
        textView1.setText(monthSummary.getTitle());
        // Color is only applied here, so setSelectedPosition affects pages created after the call;
        // existing pages keep their colors.
        if(position == selectedPosition) {
            TextView currency = root.findViewById(R.id.tv_currency);
            currency.setTextColor(ContextCompat.getColor(container.getContext(), R.color.colorPrimary));
            textView.setTextColor(ContextCompat.getColor(container.getContext(), R.color.colorPrimary));
            textView1.setTextColor(ContextCompat.getColor(container.getContext(), R.color.colorPrimary));
        }

        views.set(position, root);
        return root;
    }

    public View getItemView(int position){
        // Returns null for a position whose page was never created or has been destroyed.
        return views.get(position);
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.set(position, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
