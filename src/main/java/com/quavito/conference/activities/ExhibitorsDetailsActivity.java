/*
 * Fills a detail screen for one exhibitor from the launching intent's string extras. The picture
 * is loaded over the network behind a placeholder, and tapping the back image closes the screen.
 */
package com.quavito.conference.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.PicassoImageHandler;

/**
 * Shows one exhibitor from the "name", "desc", "pic" and "email" extras.
 */
public class ExhibitorsDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_details);

        TextView txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);
        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        TextView txt_desc = (TextView) findViewById(R.id.txt_desc);
        TextView txt_email = (TextView) findViewById(R.id.txt_email);
        ImageView img_pic = (ImageView) findViewById(R.id.img_pic);
        ImageView img_back = (ImageView) findViewById(R.id.img_back);

        txt_toolbar_title.setText("DETAILS");
        // A missing extra makes getStringExtra return null, which setText shows as empty text
        // instead of failing.
        txt_name.setText(getIntent().getStringExtra("name"));
        txt_desc.setText(getIntent().getStringExtra("desc"));
        txt_email.setText(getIntent().getStringExtra("email"));
        // The placeholder drawable shows until Picasso finishes the download in the background and
        // sets the result into img_pic.
        PicassoImageHandler.getSharedInstance(this).load(getIntent().getStringExtra("pic")).placeholder(R.drawable.img_placeholder).into(img_pic);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() ends only this activity, returning to the screen that started it.
                finish();
            }
        });
    }
}
