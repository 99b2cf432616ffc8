/*
 * Lists countries for the international section. Each row shows the country "name" and its flag,
 * loaded with Glide from the row's "icon" into a circular image. Tapping the name text, not the
 * flag, hands that name to International.toNextActivity. Rows are rebuilt from arrayList on every
 * getView call, so the list shows the maps' current contents whenever the ListView redraws.
 */
package com.zenvora.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvora.news.ActivityInternationalNews;
import com.zenvora.news.International;
import com.zenvora.news.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterInternational extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> arrayList;
    Context context;


    ActivityInternationalNews activityInternationalNews;
    International international;

    public AdapterInternational(Context context, ArrayList<HashMap<String, String>> arrayList, International international, ActivityInternationalNews activityInternationalNews) {
        this.context = context;
        this.arrayList = arrayList;
        this.activityInternationalNews = activityInternationalNews;
        this.international = international;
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
        // A fresh row is inflated on every call and the recycled view is ignored, so the click
        // listener is always tied to this position i.
        view = inflater.inflate(R.layout.item_international, null);
        TextView textView1 = view.findViewById(R.id.text1);
        CircleImageView circleImageView = view.findViewById(R.id.inter);
        HashMap<String, String> hashMap1 = arrayList.get(i);
        Log.e("Country", hashMap1.toString());
        textView1.setText(hashMap1.get("name"));
        // Flags come from the country folder, unlike the news source logos. Each is scaled to
        // 50x50 and shows the flag drawable until loaded. No cross-fade: CircleImageView keeps
        // the first frame of a TransitionDrawable, which would leave the placeholder showing.
        Glide.with(context).load("http://assets.example/dev/newsapi/public/assets/admin/country/" + hashMap1.get("icon"))
                .placeholder(R.drawable.flag).dontAnimate()
                .override(50, 50).into(circleImageView);
        // Only the text is clickable; a tap on the flag does nothing here.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again from arrayList at click time, so the name sent is the one stored at
                // position i when tapped.
                HashMap<String, String> hashMap = arrayList.get(i);
                Log.e("Array", hashMap.toString());
                String name = hashMap.get("name");
                Log.e("Country", name);
                international.toNextActivity(name);
            }
        });
        return view;
    }
}
