/*
 * Backs a spinner with NamedId options, showing each option's name in an item_spinner view and
 * using the list position as the item id.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.wallet.NamedId;

import com.daldavik.carlo_customer.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private List<NamedId> options;
    private LayoutInflater inflater;

    public SpinnerAdapter(Context context, List<app.wallet.NamedId> options) {
        inflater = LayoutInflater.from(context);
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public app.wallet.NamedId getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPositionOf(String countryId) {
        // Null or empty ids, and ids with no match, all map to position 0, so the first option is
        // the fallback. Every option's getId() must be non-null for the equals check.
        if (TextUtils.isEmpty(countryId)) return 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId().equals(countryId))
                return i;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call without a parent, so convertView is not used and
        // the item root's layout parameters are not applied.
        View root = inflater.inflate(R.layout.item_spinner, null);
        TextView textView = root.findViewById(R.id.textView);
        textView.setText(getItem(position).getName());
        return root;
    }
}
