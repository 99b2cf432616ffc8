/*
 * Shows a list of countries fetched from a remote endpoint and opens a per-country news screen
 * when one is tapped. onCreate wires the search box and header buttons, then calls
 * International_Countries, which POSTs with no body. Submitting a query calls Search, which POSTs
 * the query text as country_name to the same endpoint, and clearing the query reloads the full
 * list. Both response handlers turn the "data" array into name/icon maps, hand them to
 * AdapterInternational and attach a click listener that reads the tapped row's name. All requests
 * go through volleyQueue, which onDestroy stops.
 */
package com.zenvora.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.zenvora.news.adapter.AdapterInternational;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class International extends AppCompatActivity implements View.OnClickListener {

    /**
     * Header buttons: nat_btn switches to National and fav_btn1 to Favourites, both through
     * onClick below.
     */
    ImageView nat_btn, fav_btn1;
    SearchView searchView;
    ListView listView_int;
    ProgressBar progress;
    Toolbar toolbar;
    /**
     * No-data label, shown only when a response carries an empty "data" array and hidden again
     * whenever rows arrive.
     */
    TextView textView_int;

    /**
     * Handed unchanged to each AdapterInternational built by the two response handlers.
     */
    ActivityInternationalNews activityInternationalNews;
    /** One queue for this screen's requests, stopped when the screen is destroyed. */
    RequestQueue volleyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international);
        // Must exist before any request is queued, since International_Countries runs at the end
        // of onCreate.
        volleyQueue = Volley.newRequestQueue(this);

        nat_btn = findViewById(R.id.nat_btn);
        fav_btn1 = findViewById(R.id.fav_btn1);
        searchView = findViewById(R.id.search);
        listView_int = findViewById(R.id.list1);
        progress = findViewById(R.id.progressbar);
        textView_int = findViewById(R.id.text);

        // The spinner stays up until a response is parsed or the request fails. The filled branch,
        // the empty branch and a failure all hide it.
        progress.setVisibility(View.VISIBLE);
        searchView.setFocusable(false);
        nat_btn.setOnClickListener(this);
        fav_btn1.setOnClickListener(this);

        // Clearing the search reloads the full country list
        int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = searchView.findViewById(searchCloseButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown here because International_Countries does not show it
                // itself; its handlers hide it again.
                progress.setVisibility(View.VISIBLE);
                // Passing false empties the box without firing a submit, so the reset does not
                // also run Search.
                searchView.setQuery("", false);
                International_Countries();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Search reads the query from the view rather than from s. Returning false lets
                // the SearchView also run its default submit action.
                Search();
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never contacts the server; only a submit does.
                return false;
            }
        });

        International_Countries();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still queued are no longer sent
        // once the screen is gone.
        volleyQueue.stop();
        super.onDestroy();
    }

    /**
     * Requests the full country list with a POST and a null JSON body. The spinner must already be
     * visible, which onCreate and the close-button handler ensure before calling.
     */
    private void International_Countries() {

        String url = "https://api.example/dev/newsapi/public/api/users/country";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Country", response.toString());
                try {
                    // A missing "data" key, a non-object element, or an element without "name" or
                    // "icon" throws JSONException and lands in the catch below.
                    JSONArray dataArray = response.getJSONArray("data");
                    if (dataArray.length() > 0) {
                        // One list shared by every pass of the loop and by the click listener,
                        // which indexes it by position.
                        final ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject data = dataArray.getJSONObject(i);
                            String name_str = data.getString("name");
                            String icon_str = data.getString("icon");
                            Log.e("name", name_str);
                            Log.e("icon", icon_str);

                            HashMap<String, String> mhashmap = new HashMap<String, String>();
                            mhashmap.put("name", name_str);
                            mhashmap.put("icon", icon_str);
                            arrayList.add(mhashmap);
                            // The adapter, visibility and click listener are set inside the loop,
                            // so each pass replaces the previous ones. After the last pass, the
                            // adapter holds the shared list with every row. With 3 countries, 3
                            // adapters are built and the third is the one left on the list.
                            AdapterInternational customAdapter = new AdapterInternational(International.this, arrayList, International.this, activityInternationalNews);
                            listView_int.setAdapter(customAdapter);
                            progress.setVisibility(View.INVISIBLE);
                            textView_int.setVisibility(View.INVISIBLE);
                            listView_int.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                    // position is used directly as an index into arrayList, the
                                    // same list the adapter was given.
                                    HashMap<String, String> hm = arrayList.get(position);
                                    Log.e("Array", hm.toString());

                                    String name_str = hm.get("name");
                                    Log.e("onClick", name_str);
                                    toNextActivity(name_str);
                                }
                            });
                        }

                    } else {
                        // An empty array shows the no-data text and clears the list, so rows from
                        // an earlier load do not stay visible.
                        textView_int.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        listView_int.setAdapter(null);

                    }

                } catch (
                        JSONException e) {
                    e.printStackTrace();
                    // On a parse failure only the spinner is hidden; the no-data text and the list
                    // are left as they were.
                    progress.setVisibility(View.INVISIBLE);
                }
                // Runs after success, an empty result and a parse failure alike, but not after a
                // network error.
                searchView.clearFocus();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the spinner and show the error's text as a toast;
                // the list is left unchanged.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        // Queued on this screen's queue, so onDestroy's stop covers it.
        volleyQueue.add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Only nat_btn and fav_btn1 register this listener, so any id other than nat_btn is the
        // favourites button.
        if (v.getId() == R.id.nat_btn) {
            final Intent intent = new Intent(International.this, National.class);
            startActivity(intent);
        } else {
            final Intent intent = new Intent(International.this, Favourites.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. The intent then brings up Second_Screen, with
        // CLEAR_TOP removing any activities above an existing Second_Screen in the task.
        super.onBackPressed();
        Intent i = new Intent(International.this, Second_Screen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Walks every network interface and returns the host address of the first non-loopback address
     * it meets, in enumeration order; that may be an IPv4 or an IPv6 address. Returns null if none
     * is found or if the lookup throws, in which case the exception is logged.
     */
    public String getLocalIpAddress() {
        String ip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return ip;
    }

    /**
     * Opens the per-country news screen, with the country name carried in the "Name" extra.
     */
    public void toNextActivity(String name) {
        Intent toNext = new Intent(International.this, ActivityInternationalNews.class);
        toNext.putExtra("Name", name);
        Log.e("Name", name);
        startActivity(toNext);
    }

    /**
     * Filters the country list by the submitted text: POSTs {"country_name": query} to the same
     * endpoint as the full load, so typing India sends {"country_name":"India"}. Unlike
     * International_Countries, it shows the spinner itself.
     */
    public void Search() {
        progress.setVisibility(View.VISIBLE);

        Bundle mArgs = new Bundle();
        Log.e("TAG", "onCreateView:News " + mArgs.getString("search_country") + "**" + mArgs.getString("device_id"));
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("country_name", searchView.getQuery().toString());
        Log.e("params", params.toString());

        String url = "https://api.example/dev/newsapi/public/api/users/country";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("NewsPaperNameByCountry", response.toString());
                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                final ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = dataArray.getJSONObject(i);
                                    String name_str = data.getString("name");
                                    String icon_str = data.getString("icon");
                                    Log.e("name", name_str);
                                    Log.e("icon", icon_str);

                                    HashMap<String, String> mhashmap = new HashMap<String, String>();
                                    mhashmap.put("name", name_str);
                                    mhashmap.put("icon", icon_str);
                                    arrayList.add(mhashmap);
                                    // The old adapter is cleared before the new one is set. As in
                                    // the full load, each pass replaces the adapter and listener,
                                    // and the last pair covers every row.
                                    listView_int.setAdapter(null);
                                    AdapterInternational customAdapter = new AdapterInternational(International.this, arrayList, International.this, activityInternationalNews);
                                    listView_int.setAdapter(customAdapter);
                                    progress.setVisibility(View.INVISIBLE);
                                    textView_int.setVisibility(View.INVISIBLE);

                                    listView_int.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            HashMap<String, String> hm = arrayList.get(position);
                                            Log.e("Array", hm.toString());

                                            String name_str = hm.get("name");
                                            Log.e("onClick", name_str);
                                            toNextActivity(name_str);
                                        }
                                    });
                                }

                            } else {
                                // No match shows the no-data text and empties the list.
                                textView_int.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                listView_int.setAdapter(null);
                            }
                        } catch (JSONException e) {
                            // Focus is not cleared in this handler; the submit listener already
                            // did that before the request returned.
                            e.printStackTrace();
                            progress.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error handling as the full load: the spinner is hidden, a toast is shown,
                // and the previous list stays visible.
                progress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        volleyQueue.add(jsonObjectRequest);
    }
}
