/*
 * Shows a list of Label objects in a RecyclerView, one item_category row per label, with the
 * label's text in the category_name view. The list passed to the constructor is kept by reference,
 * so changes the caller makes to it appear once the adapter is notified.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.Label;

import com.daldavik.carlo_customer.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final ArrayList<Label> categories;

    public CategoryAdapter(ArrayList<Label> categories) {
        this.categories = categories;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, int position) {
        holder.titleView.setText(categories.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.category_name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so a holder created for one position is only
        // reused for that same position.
        return position;
    }
}
