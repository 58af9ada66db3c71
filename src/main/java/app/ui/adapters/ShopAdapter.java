/*
 * Shows shops in a RecyclerView as item_shop rows with name, address, tags and a square image.
 * Tapping a row opens ShopDetailsActivity with that shop's id. The screen width given to the
 * constructor sets the image size when each holder is created, and the stored context starts the
 * details activity.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallet.Shop;

import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.ShopDetailsActivity;

import java.util.ArrayList;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private final ArrayList<Shop> shops;
    private Context context;
    private int screenWidth;

    /**
     * screenWidth is written straight into layout params, so it is taken as pixels.
     */
    public ShopAdapter(Context context, ArrayList<Shop> shops, int screenWidth) {
        this.shops = shops;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, int position) {

        holder.shop = shops.get(position);
        holder.nameView.setText(holder.shop.getName());
        holder.addressView.setText(holder.shop.getAddress());
        holder.categoryView.setText(holder.shop.getTags());

        try {
            // The value from getImageUrl() is used as the image location. Load failures, including
            // running out of memory, are ignored so the row still binds.
            Picasso.get().load(holder.shop.getImageUrl()).into(holder.shopImage);
        } catch (Exception | OutOfMemoryError e){
            //nothing
        }

        // The listener reads holder.shop at click time, so a recycled row opens the shop currently
        // bound to it; the id travels under the shop_id extra.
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
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_shop, parent, false);
        return new ShopViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {
        Shop shop;

        final View itemView;
        final TextView nameView;
        final TextView addressView;
        final TextView categoryView;
        ImageView shopImage;

        ShopViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.shopName_textView);
            addressView = itemView.findViewById(R.id.address_textView);
            categoryView = itemView.findViewById(R.id.category_name);
            shopImage = itemView.findViewById(R.id.shop_imageView);
            // Integer division gives a square a quarter of the screen width, so 1080 becomes 270
            // by 270; rebinding does not change it.
            shopImage.getLayoutParams().height = screenWidth / 4;
            shopImage.getLayoutParams().width = screenWidth / 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for its own position.
        return position;
    }
}
