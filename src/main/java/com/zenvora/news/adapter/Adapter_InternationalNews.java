/*
 * Lists the news sources for one country. Each row shows the source "name", its "image_icon" logo
 * and a heart. Tapping the heart calls Addfav or removeFav on the ActivityInternationalNews with
 * the row's "id" and repaints the heart at once. The name text has no click listener here. Which
 * call is made depends on the row's "has_fav" value at click time: "true" removes the favourite,
 * anything else adds it.
 */
package com.zenvora.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvora.news.ActivityInternationalNews;
import com.zenvora.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_InternationalNews extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> arrayList;
    LayoutInflater inflater;
    int heart;
    /**
     * Scratch flag shared by all rows. Each getView and each tap overwrites it, so it holds no
     * per-row state.
     */
    boolean isPressed;
    ActivityInternationalNews activityInternationalNews;

    public Adapter_InternationalNews(Context context, ArrayList<HashMap<String, String>> arrayList, ActivityInternationalNews activityInternationalNews, int heart) {
        this.context = context;
        this.heart = heart;
        this.arrayList = arrayList;
        this.activityInternationalNews = activityInternationalNews;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the row's map.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored, so the heart
        // listener is tied only to this position i.
        view = inflater.inflate(R.layout.item_international_news, null);

        TextView text = view.findViewById(R.id.text1);
        ImageView imageView = view.findViewById(R.id.int_news);
        final ImageView imageView1 = view.findViewById(R.id.image);
        HashMap<String, String> hashMap = arrayList.get(i);
        Log.e("Country", hashMap.toString());
        text.setText(hashMap.get("name"));
        Glide.with(context).load("http://assets.example/dev/newsapi/public/assets/admin/icon/" + hashMap.get("image_icon"))
                .placeholder(R.drawable.news_paper)
                .override(50, 50)
                .into(imageView);
        Log.e("Image", hashMap.get("image_icon"));

        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // shows the white heart.
        isPressed = Boolean.valueOf(hashMap.get("has_fav"));
        Log.e("TAG", "getView:hasFavt " + isPressed);
        if (isPressed) {
            imageView1.setImageResource(R.drawable.red_heart);

        } else {
            imageView1.setImageResource(R.drawable.white_heart);
        }
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again from arrayList at click time, so the id and flag come from the map at
                // position i when tapped.
                HashMap<String, String> hashMap = arrayList.get(i);
                String id = hashMap.get("id");
                // Negates the stored flag. "true" gives false and calls removeFav. null or "false"
                // gives true and calls Addfav. The heart is then set to match the call.
                isPressed = !Boolean.valueOf(hashMap.get("has_fav"));


                if (isPressed) {
                    Log.e("onClick", id);
                    activityInternationalNews.Addfav(id, true);
                    imageView1.setImageResource(R.drawable.red_heart);

                } else {
                    Log.e("removeFav", id);
                    activityInternationalNews.removeFav(id, false);
                    imageView1.setImageResource(R.drawable.white_heart);
                }

            }
        });
        return view;
    }
}
