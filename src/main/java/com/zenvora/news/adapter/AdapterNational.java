/*
 * Lists national news sources. Each row shows the source "name", its "image_icon" logo and a
 * heart. Tapping the name passes the row's "url_link" to National.toNextActivity. Tapping the
 * heart calls National.Addfav or National.removeFav with the row's "id" and repaints the heart at
 * once. Which of the two is called depends on the row's "has_fav" value at click time: "true"
 * removes the favourite, anything else adds it.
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
import com.zenvora.news.National;
import com.zenvora.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterNational extends BaseAdapter {
    /**
     * Built from the adapter's own context.
     */
    private LayoutInflater inflater;
    Context context;
    ArrayList<HashMap<String, String>> arrayList;
    National national;
    /**
     * Scratch flag shared by all rows. Each getView and each heart tap overwrites it, so it holds
     * no per-row state.
     */
    boolean isPressed;

    public AdapterNational(Context context, ArrayList<HashMap<String, String>> arrayList, National national) {
        this.context = context;
        this.arrayList = arrayList;
        this.national = national;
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
        // A fresh row is inflated on every call and the recycled view is ignored, so both
        // listeners are tied only to this position i.
        view = inflater.inflate(R.layout.item_national, null);

        TextView text2 = view.findViewById(R.id.text2);

        ImageView imageView2 = view.findViewById(R.id.nat);

        final ImageView nat1 = view.findViewById(R.id.nat1);


        HashMap<String, String> hashMap2 = arrayList.get(i);
        Log.e("News", hashMap2.toString());
        text2.setText(hashMap2.get("name"));
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = arrayList.get(i);
                String url = hashMap.get("url_link");
                Log.e("onClick", url);
                national.toNextActivity(url);
            }
        });

        Glide.with(context).load("http://assets.example/dev/newsapi/public/assets/admin/icon/" + hashMap2.get("image_icon"))
                .placeholder(R.drawable.news_paper)
                .override(50, 50)
                .into(imageView2);
        Log.e("Image", hashMap2.get("image_icon"));

        // Boolean.valueOf gives true only for "true" in any letter case; null or any other text
        // shows the white heart.
        isPressed = Boolean.valueOf(hashMap2.get("has_fav"));
        Log.e("TAG", "getView:hasFavt " + isPressed);
        if (isPressed) {
            nat1.setImageResource(R.drawable.red_heart);
        } else {
            nat1.setImageResource(R.drawable.white_heart);
        }
        nat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> hashMap = arrayList.get(i);
                String id = hashMap.get("id");
                // Negates the stored flag. "true" gives false and calls removeFav. null or "false"
                // gives true and calls Addfav. The heart is then set to match the call.
                isPressed = !Boolean.valueOf(hashMap.get("has_fav"));


                if (isPressed) {
                    Log.e("onClick", id);
                    national.Addfav(id, true);
                    nat1.setImageResource(R.drawable.red_heart);

                } else {
                    Log.e("removeFav", id);
                    national.removeFav(id, false);
                    nat1.setImageResource(R.drawable.white_heart);
                }

            }
        });
        return view;
    }
}
