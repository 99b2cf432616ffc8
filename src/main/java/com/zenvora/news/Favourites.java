/*
 * Lists the newspapers this device has marked as favourites and lets the user search within them,
 * remove one, or open one in the Webview screen. Favourite_News and Search post the device's
 * ANDROID_ID to the favourites endpoint through the shared volleyQueue. They rebuild the list from
 * the reply's nested data.data array and hand AdapterFavourites the rows, the red heart drawable
 * and this activity. removeFav posts to the delete endpoint and on success calls Favourite_News so
 * the list reloads. The two buttons switch to the national or international screens, and Back
 * returns to Second_Screen.
 */
package com.zenvora.news;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenvora.news.adapter.AdapterFavourites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourites extends AppCompatActivity implements View.OnClickListener{

    ImageView int_btn1,nat_btn1;
    ListView listViewFav;
    SearchView searchView;
    ProgressBar progress;
    /**
     * A one-entry drawable array passed to every AdapterFavourites built here.
     */
    int[] hearts = {R.drawable.red_heart};
    /**
     * Empty-state text, shown only when the reply's favourites array is empty.
     */
    TextView textView_fav;
    /** One queue for this screen's requests, stopped when the screen is destroyed. */
    RequestQueue volleyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        // Created before Favourite_News runs further down, because that call adds its request to
        // this queue.
        volleyQueue = Volley.newRequestQueue(this);

        nat_btn1 = findViewById(R.id.nat_btn1);
        int_btn1 = findViewById(R.id.int_btn1);
        listViewFav = findViewById(R.id.list2);
        progress = findViewById(R.id.progressbar);
        searchView = findViewById(R.id.search);
        // Shown before the first load; Favourite_News's response or error handler hides it.
        progress.setVisibility(View.VISIBLE);
        textView_fav = findViewById(R.id.text);
        nat_btn1.setOnClickListener(this);
        int_btn1.setOnClickListener(this);
        // Keeps the search box from taking focus when the screen opens.
        searchView.setFocusable(false);

        // When the cross X button is clicked
        int searchClosedId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);

        // This listener takes over the framework close button. It clears the query without
        // submitting it and reloads every favourite.
        ImageView closebtn = this.searchView.findViewById(searchClosedId);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                searchView.setQuery("", false);
                Favourite_News();
            }
        });

        // The initial load, with no name filter.
        Favourite_News();
        //When user press search button and submit the query
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Search reads the query from searchView itself rather than from newText.
                Search();
                searchView.clearFocus();
                // Returning false lets SearchView still perform its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so that queued requests are no longer dispatched once the
        // screen is gone.
        volleyQueue.stop();
        super.onDestroy();
    }

    /**
     * Loads all favourites by posting only device_id and reading the list from data.data, one
     * level deeper than on the international screen. An empty array shows the empty-state text and
     * detaches the adapter. A missing or mistyped key throws JSONException, which hides the
     * progress bar and leaves the list as it was.
     */
    public void Favourite_News(){

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/favorite";
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("Device_id"));

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", android_id);
        Log.e("params", params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("News", response.toString());

                // Expects response.data to be an object holding a "data" array; if either level is
                // missing, getJSONObject or getJSONArray throws and control goes to the catch.
                try {
                    // Parsing json
                    JSONArray jsonArray1 = response.getJSONObject("data").getJSONArray("data");
                    // Declared before the emptiness check and final, so the click listener below
                    // can index into it.
                    final ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

                    if (jsonArray1.length() > 0) {
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject data = jsonArray1.getJSONObject(i);
                            // Each favourite needs id, has_fav, name, url_link and image_icon. A
                            // missing key throws and ends the loop, and rows already shown stay on
                            // screen.
                            String id = data.getString("id");
                            String has_fav = data.getString("has_fav");
                            String name = data.getString("name");
                            String url_link = data.getString("url_link");
                            String imageURL = data.getString("image_icon");

                            Log.e("name", name);
                            Log.e("url_link", url_link);
                            Log.e("has_fav", has_fav);
                            Log.e("image_icon", imageURL);
                            Log.e("id", id);

                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("name", name);
                            hashMap.put("url_link", url_link);
                            hashMap.put("has_fav", has_fav);
                            hashMap.put("id", id);
                            hashMap.put("image_icon", imageURL);

                            arrayList.add(hashMap);
                            textView_fav.setVisibility(View.INVISIBLE);

                            // Rebuilt on each pass, so after the loop the adapter holds every
                            // parsed row.
                            AdapterFavourites adapter_fn = new AdapterFavourites(Favourites.this, arrayList, hearts,Favourites.this);
                            listViewFav.setAdapter(adapter_fn);
                            progress.setVisibility(View.INVISIBLE);

                            listViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position indexes the same list that was given to the
                                    // adapter, so the tapped row's url_link is opened.
                                    HashMap<String, String> hm1 = arrayList.get(position);
                                    String webUrl = hm1.get("url_link");
                                    Log.e("onClick", webUrl);

                                    toNextActivity(webUrl);
                                }
                            });
                        }
                    }else {
                        // An empty favourites array shows the empty-state text and removes any
                        // earlier rows.
                        textView_fav.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        listViewFav.setAdapter(null);
                    }
                } catch (JSONException e) {
                    // A parse failure hides only the progress bar, and the list keeps its current
                    // adapter.
                    e.printStackTrace();
                    progress.setVisibility(View.INVISIBLE);
                }
                // Runs after every successful HTTP reply, whether or not parsing succeeded.
                searchView.clearFocus();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Network or HTTP failures hide the bar and show the error's text in a toast.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        volleyQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {

        // The national button opens National; int_btn1, the only other view registered with this
        // listener, opens International.
        if (v.getId()==R.id.nat_btn1){
            Intent toNat = new Intent(Favourites.this,National.class);
            startActivity(toNat);
        }else{
            Intent toInt = new Intent(Favourites.this,International.class);
            startActivity(toInt);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first. Second_Screen is then started with
        // CLEAR_TOP, which removes any activities above an existing Second_Screen in its task.
        super.onBackPressed();
        Intent intent = new Intent(Favourites.this,Second_Screen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Starts the Webview activity with the link stored under the "url_link" extra.
     */
    public void  toNextActivity(String url_link){
        Intent intent = new Intent(Favourites.this, Webview.class);
        intent.putExtra("url_link", url_link);
        Log.e("url_link", url_link);
        startActivity(intent);
    }

    public void Addfav(String national_id,boolean has_fav){

    }

    /**
     * Posts device_id and national_id to the delete endpoint. On success the bar stays visible and
     * Favourite_News reloads the list, hiding the bar when its reply arrives.
     */
    public void removeFav(final String national_id, final Boolean has_fav){
        progress.setVisibility(View.VISIBLE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/deletefavo";
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("Device_id") +"**"+ params1.getString("national_id"));

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id",android_id );
        params.put("national_id",national_id );
        Log.e("params",params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.VISIBLE);
                Log.e("RemoveFav", response.toString());
                Toast.makeText(getApplicationContext(),"Newspaper has been removed from your favourite list", Toast.LENGTH_SHORT).show();
                // The reload sends no name, so any active search filter is dropped after a
                // removal.
                Favourite_News();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        volleyQueue.add(jsonObjectRequest);

    }

    /**
     * Searches within favourites by posting name and device_id to the same endpoint as
     * Favourite_News, with no country. The nested data.data reply is rendered the same way.
     */
    public void Search(){
        progress.setVisibility(View.VISIBLE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/favorite";
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("name") + "**" + params1.getString("device_id"));

        Map<String, String> params = new HashMap<String, String>();
        // Read from the view at call time, so it holds the text that was just submitted.
        params.put("name", searchView.getQuery().toString());
        params.put("device_id",android_id );
        Log.e("params",params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Search", response.toString());

                try {
                    // Parsing json
                    JSONArray jsonArray1 = response.getJSONObject("data").getJSONArray("data");
                    final ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

                    if (jsonArray1.length() > 0) {

                        for (int i = 0; i < jsonArray1.length(); i++) {

                            JSONObject data = jsonArray1.getJSONObject(i);
                            String id = data.getString("id");
                            String has_fav = data.getString("has_fav");
                            String name = data.getString("name");
                            String url_link = data.getString("url_link");
                            String imageURL = data.getString("image_icon");

                            Log.e("name", name);
                            Log.e("url_link", url_link);
                            Log.e("has_fav", has_fav);
                            Log.e("image_icon", imageURL);
                            Log.e("id", id);

                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("name", name);
                            hashMap.put("url_link", url_link);
                            hashMap.put("has_fav", has_fav);
                            hashMap.put("id", id);
                            hashMap.put("image_icon", imageURL);

                            arrayList.add(hashMap);
                            // The previous adapter is detached before the new one is attached, on
                            // every pass over the loop.
                            listViewFav.setAdapter(null);
                            AdapterFavourites adapter_fn = new AdapterFavourites(Favourites.this, arrayList, hearts,Favourites.this);
                            listViewFav.setAdapter(adapter_fn);
                            textView_fav.setVisibility(View.INVISIBLE);
                            progress.setVisibility(View.INVISIBLE);
                            listViewFav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    HashMap<String, String> hm1 = arrayList.get(position);
                                    String webUrl = hm1.get("url_link");
                                    Log.e("onClick", webUrl);
                                    toNextActivity(webUrl);
                                }
                            });
                        }
                    }else {
                        // No matching favourites: the empty-state text is shown and the list is
                        // cleared.
                        textView_fav.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        listViewFav.setAdapter(null);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setVisibility(View.INVISIBLE);
                }

                searchView.clearFocus();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Failures leave the current list in place and report the error text in a toast.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        volleyQueue.add(jsonObjectRequest);
    }
}
