/*
 * Builds the five pages of a guide pager, each an inflated fragment_guide layout with HTML text
 * and a remote image. The page position picks a string resource and an image file name. The text
 * is rendered from HTML. The image URL is assembled from the images base URL, the stored city and
 * language, and the file name, then loaded with Picasso. Each page's root view is added to the
 * container on creation, removed on destruction, and used as the page key.
 */
package app.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.common.AppPreferences;
import app.url.ApiUrl;

import com.squareup.picasso.Picasso;
import com.daldavik.carlo_customer.R;

public class GuidePagerAdapter extends PagerAdapter {

    private Context context;

    public GuidePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_guide, container, false);

        ImageView profile_imageView = root.findViewById(R.id.profile_imageView);
        TextView textView = root.findViewById(R.id.textView);

        int textId = 0;
        String images = "";

        // Positions 0 to 4 each set both values, and getCount returns 5, so the defaults of 0 and
        // an empty name are not reached during normal paging.
        switch (position) {
            case 0:
                textId = R.string.guid_text1;
                images = "1.png";
                break;
            case 1:
                textId = R.string.guid_text2;
                images = "2.png";
                break;
            case 2:
                textId = R.string.guid_text3;
                images = "3.png";
                break;
            case 3:
                textId = R.string.guid_text4;
                images = "4.png";
                break;
            case 4:
                textId = R.string.guid_text5;
                images = "5.png";
                break;
        }

        // From Android N the two-argument fromHtml with legacy mode is used; older versions only
        // have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(context.getString(textId), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(context.getString(textId)));
        }

        if (!TextUtils.isEmpty(images)) {
            // Example: for position 1 the URL is the images base URL, then /in-app-guide-images/,
            // the stored city, a slash, the stored language, a slash and 2.png.
            String fileName = new ApiUrl(context).getImagesUrl().concat("/in-app-guide-images/")
                    .concat(AppPreferences.from(context).getCity())
                    .concat("/")
                    .concat(AppPreferences.from(context).getLanguage())
                    .concat("/").concat(images);
            Picasso.get().load(fileName).into(profile_imageView);

        }

        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
