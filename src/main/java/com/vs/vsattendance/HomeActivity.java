/*
 * Shows the home screen with two tappable labels, each of which opens another screen only when
 * Utils.isOnline reports a connection and otherwise shows a short toast. The scan label starts
 * SimpleScannerActivity and the history label starts MainActivity, while txt1 and txt2 are made to
 * follow the links inside their text.
 */
package com.vs.vsattendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import utils.Utils;

public class HomeActivity extends Activity {
    TextView lay_scan_btn,lay_history_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        lay_scan_btn=(TextView)findViewById(R.id.lay_scan_btn);
        lay_history_btn=(TextView)findViewById(R.id.lay_history_btn);

        TextView t1=(TextView)findViewById(R.id.txt1);
        // LinkMovementMethod makes link spans in the text respond to taps; without it the links
        // are drawn but tapping them does nothing.
        t1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView  t2=(TextView)findViewById(R.id.txt2);
        t2.setMovementMethod(LinkMovementMethod.getInstance());
        lay_scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not at creation, so a connection lost or
                // regained while this screen is open is taken into account.
                if (Utils.isOnline(HomeActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(HomeActivity.this, "No internet connection available!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        lay_history_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(HomeActivity.this)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(HomeActivity.this, "No internet connection available!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
