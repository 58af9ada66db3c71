/*
 * Lists shops in a RecyclerView and exposes an A to Z plus # section index for fast scrolling.
 * getSections supplies the 27 labels, and getPositionForSection maps a chosen label back to the
 * first shop whose name's first character matches it. Binding fills name, address and tags, loads
 * the shop image, and makes the row open ShopDetailsActivity for that shop's id. Row images are
 * square, a quarter of the screen width passed in.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.Shop;

import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.ShopDetailsActivity;
import com.daldavik.carlo_customer.views.Utils.AlphapetIndexer.SectionMatcher;

import java.util.ArrayList;

public class IndexedShopAdapter extends RecyclerView.Adapter<IndexedShopAdapter.IndexedShopViewHolder> implements SectionIndexer {

    private final ArrayList<Shop> shops;
    private Context context;
    private int screenWidth;
    /**
     * Index order matters: entry i here is section i in both getSections and
     * getPositionForSection, and the last character is the digits bucket.
     */
    private String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    public IndexedShopAdapter(Context context, ArrayList<Shop> shops, int screenWidth) {
        this.shops = shops;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getPositionForSection(int section) {
        // Searches from the requested section backwards, so a section with no shops falls to the
        // nearest earlier one that has some. For example, C with no C shops returns the first B
        // shop, else the first A shop, else 0. Within a section, shops are scanned in list order
        // and the first match wins, so the jump lands on the start of a group only when the list
        // is ordered by name. Every shop name needs at least one character.
        for (int j = section; j >= 0; j--) {
            for (int i = 0; i < getItemCount(); i++) {
                // The last section, #, matches the digits 0–9; every other section its letter.
                if (j == sectionLetters.length() - 1) {
                    for (int k = 0; k <= 9; k++) {
                        if (SectionMatcher.matches(String.valueOf(shops.get(i).getName().charAt(0)), String.valueOf(k)))
                            return i;
                    }
                } else {
                    if (SectionMatcher.matches(String.valueOf(shops.get(i).getName().charAt(0)), String.valueOf(sectionLetters.charAt(j)))) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final IndexedShopViewHolder holder, int position) {

        holder.shop = shops.get(position);
        holder.nameView.setText(holder.shop.getName());
        holder.addressView.setText(holder.shop.getAddress());
        holder.categoryView.setText(holder.shop.getTags());

        try {
            // The value from getImageUrl() is used as the image location; failures are ignored so the
            // row still binds.
            Picasso.get().load(holder.shop.getImageUrl()).into(holder.shopImage);
        } catch (Exception | OutOfMemoryError e){
            //nothing
        }

        // The listener reads holder.shop when clicked, so a recycled row opens whichever shop is
        // bound to it at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopDetailsActivity.class);
                intent.putExtra("shop_id", holder.shop.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public String[] getSections() {
        // Builds one single-character string per entry of sectionLetters, giving A through Z
        // followed by #.
        String[] strings = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            strings[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return strings;
    }

    @Override
    public IndexedShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_shop, parent, false);
        return new IndexedShopViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }


    class IndexedShopViewHolder extends RecyclerView.ViewHolder {
        Shop shop;

        final View itemView;
        final TextView nameView;
        final TextView addressView;
        final TextView categoryView;
        ImageView shopImage;

        IndexedShopViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.shopName_textView);
            addressView = itemView.findViewById(R.id.address_textView);
            categoryView = itemView.findViewById(R.id.category_name);
            shopImage = itemView.findViewById(R.id.shop_imageView);

            // Integer division: a screenWidth of 1080 gives a 270 by 270 image. The size is set
            // once, when the holder is created.
            shopImage.getLayoutParams().height = screenWidth / 4;
            shopImage.getLayoutParams().width = screenWidth / 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the position it was
        // created for.
        return position;
    }
}
