/*
 * Supplies banner pages to a ViewPager, each one an image loaded by Glide that reacts to taps
 * according to the banner's type and URL. The types expert_analysis, expert_teams and others open
 * the URL with an ACTION_VIEW intent. video_analysis opens VideoViewActivity once the URL passes a
 * YouTube-id check. Any other type, or an empty URL, does nothing. Each page is added to the
 * container when created and removed when destroyed.
 */
package com.selnerel.fantasybazar.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.ModelGetSet.bannersGetSet;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.activity.VideoViewActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlidebannersAdapter extends PagerAdapter {
    // Declare Variables
    Context context;
    LayoutInflater inflater;
    ArrayList<bannersGetSet> list;
    /**
     * Shared by all pages and overwritten on each tap. A null type or URL from the banner becomes
     * an empty string, so the equals checks below cannot throw.
     */
    String type = "", url = "";
    Common common;

    public SlidebannersAdapter(Context context, ArrayList<bannersGetSet> banner) {
        this.context = context;
        this.list = banner;
    }

    @Override
    public int getCount() {
        return list.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object from instantiateItem is the inflated root itself, so a page matches its
        // own view; the cast needs that root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.banner_item, null);
        ImageView imageView = itemView.findViewById(R.id.imageView);

        Glide.with(context).load(list.get(position).getImage()).centerCrop()
                .placeholder(R.drawable.backprofile).into(imageView);


        // A new Common replaces the field for each page created; it is used only for the
        // invalid-URL toast.
        common = new Common();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (list.get(position).getType() != null) {
                    type = list.get(position).getType();

                } else {
                    type = "";
                }
                if (list.get(position).getUrl() != null) {
                    url = list.get(position).getUrl();
                } else {
                    url = "";
                }

                if (!url.equals("") && type.equals("expert_analysis")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                } else if (!url.equals("") && type.equals("expert_teams")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                } else if (!url.equals("") && type.equals("video_analysis")) {
                    // Looks for a YouTube video id in the usual URL forms
                    Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
                    Matcher matcher = pattern.matcher(url);
                    // find succeeds as soon as any listed prefix appears, even with no id
                    // characters after it, as in a URL ending in watch?v=. The id itself is not
                    // extracted, and the whole URL is passed on.
                    if (matcher.find()) {
                        context.startActivity(new Intent(context, VideoViewActivity.class).
                                putExtra("videourl", url));
                    } else {
                        common.showErrorToast(context, "URL is not valid");
                    }

                } else if (!url.equals("") && type.equals("others")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                }

            }
        });


        // PagerAdapter expects the page to be attached here, and the same view is returned as its
        // key for isViewFromObject and destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);


    }
}
