package com.zenvora.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * The home screen: one button each for National, International and Favourites. Those screens
 * come back here on back.
 */
public class Second_Screen extends AppCompatActivity implements View.OnClickListener {

    ImageView nat_btn, int_btn, fav_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_screen);

        nat_btn = findViewById(R.id.nat_btn);
        int_btn = findViewById(R.id.int_btn);
        fav_btn = findViewById(R.id.fav_btn);
        nat_btn.setOnClickListener(this);
        int_btn.setOnClickListener(this);
        fav_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nat_btn) {
            startActivity(new Intent(Second_Screen.this, National.class));
        } else if (v.getId() == R.id.int_btn) {
            startActivity(new Intent(Second_Screen.this, International.class));
        } else {
            startActivity(new Intent(Second_Screen.this, Favourites.class));
        }
    }
}
