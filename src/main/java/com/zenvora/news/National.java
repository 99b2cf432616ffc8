/*
 * Lists newspapers for the device's network country and opens a tapped paper's link in Webview.
 * onCreate wires the search box and buttons, reads the device's ANDROID_ID and country name, then
 * calls National_Newspaper, which POSTs both to the national endpoint. Submitting a query calls
 * Search, which also sends the query text as name, and clearing it reloads the full list. Addfav
 * and removeFav POST a paper id with the device id to their endpoints and reload the list on
 * success. Every list handler turns the "data" array into five-key maps for AdapterNational, and
 * all requests share volleyQueue, which onDestroy stops.
 */
package com.zenvora.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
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
import com.zenvora.news.adapter.AdapterNational;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class National extends AppCompatActivity implements View.OnClickListener {

    /**
     * Header buttons: int_btn goes to International and fav_btn to Favourites, both through
     * onClick.
     */
    ImageView int_btn, fav_btn;
    SearchView searchView;
    ListView listView_nat;
    /**
     * No-data label, shown only when "data" comes back empty.
     */
    TextView textView_nat;
    private ProgressBar progress;
    /**
     * Display name of the network country, set in onCreate and sent as country_name by both list
     * requests. It stays null when no TelephonyManager is available.
     */
    String country;
    private List<AdapterNational> list = new ArrayList<>();
    /**
     * This device's ANDROID_ID, sent as device_id with each of the four requests this screen
     * makes.
     */
    String id;
    /**
     * Set on each pass of National_Newspaper's response loop. Search builds its adapter in a local
     * variable, so this field keeps the adapter from the last full load.
     */
    AdapterNational customAdapter;
    /** One queue for this screen's requests, stopped when the screen is destroyed. */
    RequestQueue volleyQueue;

    /**
     * Allows the ANDROID_ID read below, which lint flags as a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_national);
        // Must exist before National_Newspaper is first called at the end of onCreate.
        volleyQueue = Volley.newRequestQueue(this);

        int_btn = findViewById(R.id.int_btn);
        textView_nat = findViewById(R.id.text_noDataFound);
        fav_btn = findViewById(R.id.fav_btn);
        searchView = findViewById(R.id.search);
        progress = findViewById(R.id.progressbar);
        listView_nat = findViewById(R.id.list);

        searchView.setFocusable(false);
        int_btn.setOnClickListener(this);
        fav_btn.setOnClickListener(this);

        // Clearing the search reloads the full newspaper list
        int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(searchCloseButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.setVisibility(View.VISIBLE);
                // Passing false empties the box without firing a submit, so Search is not run.
                searchView.setQuery("", false);
                National_Newspaper();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Search reads the query from the view, not from s. Returning false lets the
                // SearchView also run its default submit action.
                Search();
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone sends no request.
                return false;
            }
        });

        // Read before National_Newspaper runs, because that request's body includes it.
        id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The network's ISO country code is turned into a display name in the default locale:
            // "in" gives "India" under an English locale. The server receives that name, not the
            // code.
            String countryIso = tm.getNetworkCountryIso();
            Locale loc = new Locale("", countryIso);
            country = loc.getDisplayCountry();
            Log.e("Country_name", country);
        }
        National_Newspaper();
    }

    @Override
    protected void onDestroy() {
        // Halts the queue's dispatchers so requests still queued are not sent after the screen is
        // gone.
        volleyQueue.stop();
        super.onDestroy();
    }

    /**
     * Loads every newspaper for country by POSTing {"country_name": country, "device_id": id}. It
     * shows the spinner on entry, and its handlers hide it on success, an empty result, a parse
     * failure and a network error alike.
     */
    public void National_Newspaper() {
        progress.setVisibility(View.VISIBLE);

        String url = "https://api.example/dev/newsapi/public/api/users/national";
        Bundle mArgs = new Bundle();
        Log.e("TAG", "onCreateView:News " + mArgs.getString("Country_name") + "**" + mArgs.getString("Device_id"));
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("country_name", country);
        params.put("device_id", id);
        Log.e("params", params.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("News", response.toString());
                        try {
                            // Each element must carry name, id, url_link, has_fav and image_icon;
                            // if any one is missing, JSONException is thrown. getString coerces
                            // non-string values, so a boolean has_fav of true is stored as "true".
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                // Shared by every loop pass and by the click listener, which
                                // indexes it by position.
                                final ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);
                                    String name_str = data.getString("name");
                                    String id_str = data.getString("id");
                                    String urlLink_str = data.getString("url_link");
                                    String favt_str = data.getString("has_fav");
                                    String image_str = data.getString("image_icon");

                                    Log.e("id", id_str);
                                    Log.e("name", name_str);
                                    Log.e("url_link", urlLink_str);
                                    Log.e("has_fav", favt_str);
                                    Log.e("image_icon", image_str);

                                    HashMap<String, String> mhashmap = new HashMap<String, String>();
                                    mhashmap.put("name", name_str);
                                    mhashmap.put("id", id_str);
                                    mhashmap.put("url_link", urlLink_str);
                                    mhashmap.put("has_fav", favt_str);
                                    mhashmap.put("image_icon", image_str);
                                    arrayList.add(mhashmap);
                                    // Rebuilt and reattached on each pass, so after the last pass
                                    // the adapter and click listener cover all rows. For 4 papers,
                                    // 4 adapters are built and the fourth is kept in
                                    // customAdapter.
                                    customAdapter = new AdapterNational(National.this, arrayList, National.this);
                                    listView_nat.setAdapter(customAdapter);
                                    progress.setVisibility(View.INVISIBLE);
                                    textView_nat.setVisibility(View.INVISIBLE);

                                    listView_nat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            // The tapped row's url_link is the only value passed
                                            // on.
                                            HashMap<String, String> hm = arrayList.get(position);
                                            String url_link_str = hm.get("url_link");
                                            Log.e("onClick", url_link_str);

                                            toNextActivity(url_link_str);
                                        }
                                    });
                                }
                            } else {
                                // An empty result shows the no-data text and drops the old rows.
                                textView_nat.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                listView_nat.setAdapter(null);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure only hides the spinner; the list and the label stay
                            // as they were.
                            progress.setVisibility(View.INVISIBLE);
                        }
                        // Reached on success, on empty data and on a parse failure, but not on a
                        // network error.
                        searchView.clearFocus();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the spinner and show the error text as a toast.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        volleyQueue.add(jsonObjectRequest);

    }

    @Override
    public void onClick(View v) {
        // Only int_btn and fav_btn register this listener, so any other id is the favourites
        // button.
        if (v.getId() == R.id.int_btn) {
            final Intent intent = new Intent(National.this, International.class);
            startActivity(intent);
        } else {
            final Intent intent = new Intent(National.this, Favourites.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen. Second_Screen is then started, with CLEAR_TOP dropping any
        // activities above an existing instance of it.
        super.onBackPressed();
        Intent i = new Intent(National.this, Second_Screen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Opens Webview with the paper's link in the "url_link" extra.
     */
    public void toNextActivity(String url_link_str) {
        Intent toNext = new Intent(National.this, Webview.class);
        toNext.putExtra("url_link", url_link_str);
        Log.e("url_link", url_link_str);
        startActivity(toNext);
    }

    /**
     * Marks a paper as a favourite for this device by POSTing {"device_id": id, "national_id":
     * national_id} to addfav. On success it shows a toast and calls National_Newspaper, so the
     * list is fetched again with fresh has_fav values. The response body is only logged.
     */
    public void Addfav(String national_id, Boolean aBoolean) {
        final HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put("device_id", id);
        params1.put("national_id", national_id);
        Log.e("params", params1.toString());

        String url = "https://api.example/dev/newsapi/public/api/users/addfav";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params1),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden here, but National_Newspaper shows it again at once and keeps it
                        // up until the reload finishes.
                        progress.setVisibility(View.INVISIBLE);
                        Log.e("FavtResonse", response.toString());
                        Toast.makeText(getApplicationContext(), "Newspaper has been added to your favourite list", Toast.LENGTH_SHORT).show();
                        National_Newspaper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only shows a toast; the list is not reloaded and the spinner is left
                // as it was.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        volleyQueue.add(jsonObjectRequest);
    }

    /**
     * Removes a favourite by sending the same body shape to deletefavo, with the same reload on
     * success.
     */
    public void removeFav(String national_id, Boolean nation_fav) {
        final HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("national_id", national_id);
        params2.put("device_id", id);
        Log.e("TAG", "remove favt params " + params2.toString());
        String url = "https://api.example/dev/newsapi/public/api/users/deletefavo";
        JsonObjectRequest jsonObjectRequest1 = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params2),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Shown rather than hidden; National_Newspaper's handlers hide it when the
                        // reload completes.
                        progress.setVisibility(View.VISIBLE);
                        Log.e("RemoveFavt", response.toString());
                        Toast.makeText(getApplicationContext(), "Newspaper has been removed from your favourite list", Toast.LENGTH_SHORT).show();
                        National_Newspaper();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with adding, a failure only shows a toast and leaves the list and spinner
                // untouched.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        volleyQueue.add(jsonObjectRequest1);
    }

    /**
     * Filters this country's papers by the submitted text: it sends the full-load body plus
     * "name", for example {"country_name":"India","device_id":...,"name":"Times"}. It shows the
     * spinner itself.
     */
    public void Search() {
        progress.setVisibility(View.VISIBLE);

        Bundle mArgs = new Bundle();
        String country_name = mArgs.getString("country_name");
        String filter_query = mArgs.getString("name");
        String Device_id = mArgs.getString("device_id");
        Log.e("TAG", "onCreateView:News " + country_name + "**" + Device_id + "**" + filter_query);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("country_name", country);
        params.put("device_id", id);
        params.put("name", searchView.getQuery().toString());
        Log.e("params", params.toString());

        String url = "https://api.example/dev/newsapi/public/api/users/national";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("NewsPaperNameByCountry", response.toString());
                        try {
                            // Requires the same five keys per element as the full load; any
                            // missing key goes to the catch.
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                final ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);
                                    String name_str = data.getString("name");
                                    String id_str = data.getString("id");
                                    String urlLink_str = data.getString("url_link");
                                    String favt_str = data.getString("has_fav");
                                    String image_str = data.getString("image_icon");

                                    Log.e("name", name_str);
                                    Log.e("id", id_str);
                                    Log.e("url_link", urlLink_str);
                                    Log.e("has_fav", favt_str);
                                    Log.e("image_icon", image_str);

                                    HashMap<String, String> mhashmap = new HashMap<String, String>();
                                    mhashmap.put("name", name_str);
                                    mhashmap.put("id", id_str);
                                    mhashmap.put("has_fav", favt_str);
                                    mhashmap.put("url_link", urlLink_str);
                                    mhashmap.put("image_icon", image_str);
                                    arrayList.add(mhashmap);
                                    // The old adapter is cleared first. Each pass then sets a new
                                    // local adapter and listener, and the last pair holds every
                                    // row.
                                    listView_nat.setAdapter(null);
                                    AdapterNational customAdapter = new AdapterNational(National.this, arrayList, National.this);
                                    listView_nat.setAdapter(customAdapter);
                                    textView_nat.setVisibility(View.INVISIBLE);
                                    progress.setVisibility(View.INVISIBLE);

                                    // A click opens the row's url_link, as in the full load.
                                    listView_nat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                            HashMap<String, String> hm = arrayList.get(position);
                                            String url_link_str = hm.get("url_link");
                                            Log.e("onClick", url_link_str);
                                            toNextActivity(url_link_str);
                                        }
                                    });
                                }
                            } else {
                                // No match shows the no-data text and empties the list.
                                textView_nat.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                listView_nat.setAdapter(null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure only hides the spinner. Unlike the full load, focus
                            // is not cleared here, because the submit listener already did so.
                            progress.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures hide the spinner and show a toast; the previous list stays.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        // Uses the same queue as the other requests, so onDestroy stops it as well.
        volleyQueue.add(jsonObjectRequest);
    }
}
