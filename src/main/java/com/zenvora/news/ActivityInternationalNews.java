/*
 * Shows the newspapers the server lists for one country, taken from the "Name" intent extra, and
 * lets the user search them, mark or unmark favourites, and open one in the Webview screen.
 * International_News and Search each post a JSON body with the device's ANDROID_ID to the same
 * endpoint through the shared volleyQueue, then rebuild the list from the reply's "data" array.
 * Addfav and removeFav post to their own endpoints and then call International_News so the list
 * reloads. Each Adapter_InternationalNews receives this activity, the row maps and the heart
 * drawable. The progress bar is shown before a request and hidden by a response or error handler,
 * either directly or through the reload.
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
import com.zenvora.news.adapter.Adapter_InternationalNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInternationalNews extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the newspaper rows; a successful non-empty load replaces both its adapter and its item
     * click listener.
     */
    ListView listView;
    ArrayList<HashMap<String,String>> arrayList;
    SearchView searchView;
    /**
     * Empty-state text, made visible only when a reply's "data" array is empty.
     */
    TextView textView;
    ProgressBar progress;
    /**
     * Read once in onCreate and sent as country_name by both International_News and Search.
     */
    String country;
    View view;
    /**
     * Drawable resource handed to every Adapter_InternationalNews built on this screen.
     */
    int heart = R.drawable.white_heart;
    /** One queue for this screen's requests, stopped when the screen is destroyed. */
    RequestQueue volleyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_news);
        // The queue must exist before International_News runs further down, because that call adds
        // its request to it.
        volleyQueue = Volley.newRequestQueue(this);


        ImageView fav = findViewById(R.id.fav_btn);
        ImageView nat = findViewById(R.id.nat_bt);
        searchView = findViewById(R.id.search);
        listView = findViewById(R.id.list2);
        textView = findViewById(R.id.text);
        progress = findViewById(R.id.progressbar);
        fav.setOnClickListener(this);
        nat.setOnClickListener(this);

        // Keeps the search box from taking focus when the screen opens.
        searchView.setFocusable(false);

        // When the cross X button is clicked
        int searchClosedId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);

        // The framework close button is found by its resource name at runtime. Setting a listener
        // replaces SearchView's own handling of it, so this one clears the query itself and
        // reloads the full country list.
        ImageView closebtn = this.searchView.findViewById(searchClosedId);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                // Passing false as the submit flag clears the text without firing
                // onQueryTextSubmit.
                searchView.setQuery("", false);
                International_News();
            }
        });

        // Shown before the first load; that load's response or error handler hides it again.
        progress.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        country  = intent.getStringExtra("Name");
        International_News();



        //When user press search button and submit the query
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Search reads the current query straight from searchView, so the newText argument
                // is not needed.
                Search();
                searchView.clearFocus();
                // Returning false marks the submit as unhandled, so SearchView still performs its
                // default action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never triggers a request; only a submitted query does.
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
     * Loads the full list for country by posting country_name and device_id, then replaces the
     * adapter with one built from the reply's "data" array. An empty array shows the empty-state
     * text and detaches the adapter. A missing key throws JSONException, and the catch only hides
     * the progress bar.
     */
    private void International_News(){
        // The device's ANDROID_ID goes out as device_id with each of this screen's four requests.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/international";
        Log.e("value",country);
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("Country_name") +"**"+ params1.getString("Device_id") );

        // Becomes the JSON request body; for a country of "France" it reads
        // {"country_name":"France","device_id":<android id>}.
        Map<String, String> params = new HashMap<String, String>();
        params.put("country_name",country );
        params.put("device_id",android_id );
        Log.e("params",params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("NewsPaperNameByCountry", response.toString());
                try {
                    // Throws when "data" is absent or is not an array, which sends control to the
                    // catch below.
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Parsing json
                        final ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject data = jsonArray.getJSONObject(i);
                            // Each entry needs name, url_link, id, image_icon and has_fav;
                            // getString throws on a missing key. Rows added before that point stay
                            // shown, because the adapter is set inside the loop.
                            String name = data.getString("name");
                            String url_link = data.getString("url_link");
                            String id = data.getString("id");
                            String imageURL = data.getString("image_icon");
                            String has_fav= data.getString("has_fav");
                            Log.e("name",name );
                            Log.e("image_icon",imageURL );

                            HashMap<String,String> hashMap = new HashMap<String,String>();
                            hashMap.put("name", name);
                            hashMap.put("url_link", url_link);
                            hashMap.put("id", id);
                            hashMap.put("image_icon", imageURL);
                            hashMap.put("has_fav", has_fav);
                            arrayList.add(hashMap);

                            //adapter for list_view
                            Adapter_InternationalNews adapter1 = new Adapter_InternationalNews(ActivityInternationalNews.this, arrayList, ActivityInternationalNews.this,  heart);

                            listView.setAdapter(adapter1);
                            progress.setVisibility(View.INVISIBLE);
                            textView.setVisibility(View.INVISIBLE);


                            //Go to next Activity
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Getting values from selected ListItem
                                    HashMap<String, String> hm = arrayList.get(position);
                                    // position indexes arrayList, the same list handed to the
                                    // adapter, so tapping the first row opens the first entry's
                                    // url_link.
                                    String webUrl = hm.get("url_link");
                                    Log.e("onClick",webUrl );
                                    toActivity(webUrl);
                                }
                            });
                        }
                    }else {
                        // Detaching the old adapter makes rows from an earlier load disappear when
                        // the reply is empty.
                        textView.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        listView.setAdapter(null);
                    }
                } catch (JSONException e) {
                    // On a parse failure the list keeps its current adapter, and only the progress
                    // bar changes.
                    e.printStackTrace();
                    progress.setVisibility(View.INVISIBLE);
                }
                // Runs after every successful HTTP reply, whether or not parsing succeeded.
                searchView.clearFocus();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Network or HTTP failures hide the bar and show the error's text in a toast; the
                // list is left as it was.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        // Volley delivers both callbacks on the main thread, which is why they can touch the views
        // directly.
        volleyQueue.add(jsonObjectRequest);

    }
    // open Webview
    public void  toActivity(String url_link){
        Intent intent = new Intent(ActivityInternationalNews.this, Webview.class);
        intent.putExtra("url_link", url_link);
        Log.e("url_link", url_link);
        startActivity(intent);

    }

    /**
     * Posts device_id and national_id to the add-favourite endpoint, then reloads the list so the
     * rows reflect the change.
     */
    public void Addfav(String national_id,Boolean has_fav){
        progress.setVisibility(View.VISIBLE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/addfav";
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("Device_id") +"**"+ params1.getString("national_id") );

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id",android_id );
        params.put("national_id",national_id );
        Log.e("params",params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The bar stays visible through the reload, and International_News's handlers hide
                // it.
                progress.setVisibility(View.VISIBLE);
                Log.e("FavtResonse", response.toString());
                Toast.makeText(getApplicationContext(),"Newspaper has been added to your favourite list", Toast.LENGTH_SHORT).show();
                // The reload sends no name, so a filtered list goes back to the full country list
                // even if search text is still in the box.
                International_News();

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
     * Posts device_id and national_id to the delete endpoint, then on success reloads the full
     * list in the same way Addfav does.
     */
    public void removeFav(String national_id,Boolean has_fav){
        progress.setVisibility(View.VISIBLE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/deletefavo";
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("Device_id") +"**"+ params1.getString("national_id") );

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id",android_id );
        params.put("national_id",national_id );
        Log.e("params",params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.setVisibility(View.VISIBLE);
                Log.e("NewsPaperNameByCountry", response.toString());
                Toast.makeText(getApplicationContext(),"Newspaper has been removed from your favourite list", Toast.LENGTH_SHORT).show();
                International_News();
                // International_News only queues its request, so the bar is hidden here before the
                // reloaded list arrives.
                progress.setVisibility(View.INVISIBLE);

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

    @Override
    public void onClick(View v) {
        // The favourites button opens Favourites; nat_bt, the only other view registered with this
        // listener, opens National.
        if (v.getId() == R.id.fav_btn){
            Intent toFav = new Intent(ActivityInternationalNews.this,Favourites.class);
            startActivity(toFav);
        }else{
            Intent toNat = new Intent(ActivityInternationalNews.this,National.class);
            startActivity(toNat);
        }
    }

    /**
     * Filters the country's list by the submitted query, posting country_name, name and device_id
     * to the same endpoint as International_News. The reply is rendered the same way, except that
     * the response handler here does not clear the search focus; the submit listener does that.
     */
    public void Search(){
        progress.setVisibility(View.VISIBLE);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = "https://api.news.example/dev/newsapi/public/api/users/international";
        Bundle params1 = new Bundle();
        Log.e("TAG", "onCreateView:News " + params1.getString("search_name") +"**"+ params1.getString("device_id") );

        Map<String, String> params = new HashMap<String, String>();
        params.put("country_name",country );
        // Read from the view at call time, so it holds the text that was just submitted.
        params.put("name",searchView.getQuery().toString() );
        params.put("device_id",android_id );
        Log.e("params",params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("NewsPaperNameByCountry", response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Parsing json
                        final ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {


                            JSONObject data = jsonArray.getJSONObject(i);
                            String name = data.getString("name");
                            String id = data.getString("id");
                            String has_fav = data.getString("has_fav");
                            String url_link = data.getString("url_link");
                            String imageURL = data.getString("image_icon");

                            Log.e("name",name );
                            Log.e("url_link",url_link );
                            Log.e("id",id );
                            Log.e("has_fav",has_fav );
                            Log.e("image_icon",imageURL );

                            HashMap<String,String> hashMap = new HashMap<String,String>();
                            hashMap.put("name", name);
                            hashMap.put("has_fav", has_fav);
                            hashMap.put("id", id);
                            hashMap.put("url_link", url_link);
                            hashMap.put("image_icon", imageURL);
                            arrayList.add(hashMap);

                            // The previous adapter is detached before the new one is attached, on
                            // every pass over the loop.
                            listView.setAdapter(null);
                            Adapter_InternationalNews adapter1 = new Adapter_InternationalNews(ActivityInternationalNews.this, arrayList,ActivityInternationalNews.this,heart);
                            progress.setVisibility(View.INVISIBLE);
                            listView.setAdapter(adapter1);
                            textView.setVisibility(View.INVISIBLE);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Getting values from selected ListItem
                                    HashMap<String, String> hm = arrayList.get(position);
                                    String webUrl = hm.get("url_link");
                                    Log.e("onClick",webUrl );
                                    toActivity(webUrl);
                                }
                            });
                        }
                    }else {
                        // No matches: the empty-state text is shown and the list is cleared.
                        textView.setVisibility(View.VISIBLE);
                        listView.setAdapter(null);
                        progress.setVisibility(View.INVISIBLE);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setVisibility(View.INVISIBLE);
                }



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
