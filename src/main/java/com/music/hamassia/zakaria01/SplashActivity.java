/*
 * Checks for the external storage write permission and then fetches the ringtone catalogue as a
 * JSON array through the application's Volley queue. onCreate starts the load at once when the
 * permission is already held. Otherwise it asks for it, and onRequestPermissionsResult resumes the
 * same load. The parsed list goes into a static field that other screens read after MainActivity
 * opens. Only a response whose every entry parses moves on; any other outcome shows a toast and
 * leaves the user on this screen.
 */
package com.music.hamassia.zakaria01;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.music.hamassia.zakaria01.application.StarterApplication;
import com.music.hamassia.zakaria01.config.MyConfig;
import com.music.hamassia.zakaria01.model.Ringtone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher screen. It asks for the storage permission, loads the ringtone catalogue into
 * listAllRingtones and opens MainActivity. A refused permission or a failed load says why and
 * opens no list.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * onRequestPermissionsResult acts only on this code and ignores the results of other requests.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;

    /**
     * Static so it outlives this activity. A load replaces it whole rather than appending to it,
     * and it stays empty until the first successful load.
     */
    public static ArrayList<Ringtone> listAllRingtones = new ArrayList<Ringtone>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadRingtones();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // An empty grantResults array, which a cancelled request gives, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadRingtones();
            } else {
                Toast.makeText(this, getString(R.string.you_need_permission_stockage), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadRingtones() {
        JsonArrayRequest req = new JsonArrayRequest(MyConfig.URL_RINGTONES_JSON, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Assigned only after the whole array parses, so one bad entry leaves the
                    // earlier list untouched.
                    listAllRingtones = parseRingtones(response);
                } catch (JSONException e) {
                    Toast.makeText(SplashActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                    // Returning here keeps the user on this screen instead of opening MainActivity
                    // with no catalogue.
                    return;
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing retries the request; the screen stays as it is until the user leaves or
                // relaunches.
                Toast.makeText(SplashActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
        StarterApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * id, title, url, audio_name and audio_extension are read with get*, so a missing one throws
     * and the whole load fails. The other fields are read with opt*, which gives an empty string
     * or false when the key is absent. For example, an entry without description still parses with
     * an empty description, while one without url stops the parse.
     */
    private static ArrayList<Ringtone> parseRingtones(JSONArray response) throws JSONException {
        ArrayList<Ringtone> ringtones = new ArrayList<Ringtone>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject jObj = response.getJSONObject(i);
            Ringtone ringtone = new Ringtone();
            ringtone.setId(jObj.getInt("id"));
            ringtone.setTitle(jObj.getString("title"));
            ringtone.setDescription(jObj.optString("description"));
            ringtone.setKeyword(jObj.optString("keyword"));
            ringtone.setTag(jObj.optString("tag"));
            ringtone.setImage(jObj.optString("image"));
            ringtone.setStreamUrl(jObj.getString("url"));
            ringtone.setAudioName(jObj.getString("audio_name"));
            ringtone.setAudioExtention(jObj.getString("audio_extension"));
            ringtone.setFavorite(jObj.optBoolean("favorite"));
            ringtones.add(ringtone);
        }
        return ringtones;
    }
}
