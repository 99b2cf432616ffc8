package com.zenvora.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.androidfung.geoip.ServicesManager;
import com.androidfung.geoip.model.GeoIpResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * On start, looks up geo-IP data and logs the country and ISP, then opens Second_Screen. No
 * layout is set.
 */
public class MainActivity extends AppCompatActivity {
    private final static String TAG = "MainActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServicesManager.getGeoIpService().getGeoIp().enqueue(new Callback<GeoIpResponseModel>() {
            @Override
            public void onResponse( Call<GeoIpResponseModel> call,  Response<GeoIpResponseModel> response) {
                // Retrofit gives a null body for non-2xx codes: their status is shown as failures are.
                if (!response.isSuccessful()) {
                    showError(new HttpException(response));
                    return;
                }
                String country = response.body().getCountry();
                String isp = response.body().getIsp();
                Log.e(TAG, "onResponse: "+country+"@@@"+isp);
            }

            @Override
            public void onFailure( Call<GeoIpResponseModel> call,  Throwable t) {
                // Network and conversion failures show the throwable's text. The application
                // context is used for the toast.
                Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        startActivity(new Intent(this, Second_Screen.class));
        finish();
    }
    private void showError(Throwable t) {
        Toast.makeText(this, t.toString(), Toast.LENGTH_SHORT).show();
    }

}
