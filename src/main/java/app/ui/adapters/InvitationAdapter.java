/*
 * Binds each KeyValue to an item_invitation row showing its name and a circular avatar. On each
 * bind, a round TextDrawable holding the name's initials is built from the app's shared
 * TextDrawable config. It is colored from the name and sized to the avatar view's layout params.
 * Picasso then loads the picture URL into the avatar, with that drawable as both placeholder and
 * error image.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.CarloApplication;

import app.ui.common.AppPreferences;
import app.wallet.KeyValue;

import de.hdodenhof.circleimageview.CircleImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import java.util.List;

/**
 * One row per KeyValue: the name is shown and the picture URL is the avatar image location.
 */
public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {

    private final List<KeyValue> invitations;

    public InvitationAdapter(Context context, List<app.wallet.KeyValue> invitations) {
        this.invitations = invitations;
    }

    @Override
    public void onBindViewHolder(final InvitationViewHolder holder, int position) {

        KeyValue invitation = invitations.get(position);
        holder.nameView.setText(invitation.getName());

        // Width and height are set on the builder before endConfig, so the drawable matches the
        // avatar's layout size.
        TextDrawable.IConfigBuilder builder = CarloApplication.getAppHelper().beginConfig();

        builder.width(holder.imageView.getLayoutParams().width);
        builder.height(holder.imageView.getLayoutParams().height);

        // The same name always yields the same color, since ColorGenerator picks it from the
        // string key.
        TextDrawable icon = builder.endConfig()
                .buildRound(AppPreferences.getInitials(invitation.getName()),
                        ColorGenerator.MATERIAL.getColor(invitation.getName()));

        // The initials icon shows while loading and if the load fails. If starting the load
        // throws, the catch sets the icon directly, so the row still shows it.
        try {
            RequestCreator requestCreator = Picasso.get().load(invitation.getPictureUrl());
            requestCreator.placeholder(icon);
            requestCreator.error(icon);
            requestCreator.into(holder.imageView);
        } catch (Exception | OutOfMemoryError e){
            holder.imageView.setImageDrawable(icon);
        }
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_invitation, parent, false);
        return new InvitationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return invitations.size();
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        CircleImageView imageView;

        InvitationViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView_name);
            imageView = itemView.findViewById(R.id.profile_imageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same position.
        return position;
    }
}
