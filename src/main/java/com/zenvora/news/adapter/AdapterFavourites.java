/*
 * Lists favourite news sources. Each row shows the entry's "name", loads its "image_icon" logo
 * with Glide into a 50x50 image, and draws a red or white heart from the "has_fav" string. Tapping
 * the heart passes the row's "id" to Favourites.removeFav with false. The adapter itself neither
 * edits arrayList nor redraws the row.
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
import com.zenvora.news.Favourites;
import com.zenvora.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterFavourites extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> arrayList;
    int[] hearts;
    LayoutInflater inflater;
    boolean isPressed;
    Favourites favourites;


    public AdapterFavourites(Context context, ArrayList<HashMap<String, String>> arrayList, int[] hearts, Favourites favourites) {
        this.context = context;
        this.arrayList = arrayList;
        this.hearts = hearts;
        this.favourites = favourites;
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
        // A fresh row is inflated on every call and the recycled view is ignored, so each row's
        // listeners are bound only to this position i.
        view = inflater.inflate(R.layout.item_favourites, null);
        TextView text = view.findViewById(R.id.text);
        final ImageView imageView1 = view.findViewById(R.id.fav1);
        ImageView imageView = view.findViewById(R.id.fav);
        HashMap<String, String> hashMap = arrayList.get(i);
        Log.e("Country", hashMap.toString());
        text.setText(hashMap.get("name"));
        Glide.with(context).load("http://assets.example/dev/newsapi/public/assets/admin/icon/" + hashMap.get("image_icon"))
                .placeholder(R.drawable.news_paper)
                .override(50, 50).into(imageView);
        // Boolean.valueOf gives true only for "true" in any letter case; a missing key (null) or
        // any other text shows the white heart.
        isPressed = Boolean.valueOf(hashMap.get("has_fav"));
        Log.e("TAG", "getView:hasFavt " + isPressed);
        if (isPressed) {
            imageView1.setImageResource(R.drawable.red_heart);

        } else {
            imageView1.setImageResource(R.drawable.white_heart);
        }

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up again at click time, so it uses whatever map is at position i when
                // tapped.
                HashMap<String, String> hashMap = arrayList.get(i);
                String id = hashMap.get("id");
                favourites.removeFav(id, false);


            }
        });


        return view;
    }
}
