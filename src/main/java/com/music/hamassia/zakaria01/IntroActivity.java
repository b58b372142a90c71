/*
 * Shows the intro layout and leaves it by one path: the start button and the back key both open
 * MainActivity and finish this screen.
 */
package com.music.hamassia.zakaria01;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The intro, shown on the first run and from Help in the drawer. Leaving it, by its button or by
 * back, opens the main screen.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed so both ways out share the same steps.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after the start means back on the main screen never returns here.
        finish();
    }
}
