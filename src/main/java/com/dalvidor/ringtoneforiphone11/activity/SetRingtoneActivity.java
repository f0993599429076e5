package com.dalvidor.ringtoneforiphone11.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvidor.ringtoneforiphone11.R;
import com.dalvidor.ringtoneforiphone11.utils.SetTone;

/**
 * One tone (extras "filename" and "headername"): its title and a button that sets it as the
 * ringtone, or sends the user to grant write-settings first.
 */
public class SetRingtoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ringtone);
        final String fileName = getIntent().getStringExtra("filename");
        final String title = getIntent().getStringExtra("headername");
        ((TextView) findViewById(R.id.toneTitle)).setText(title);
        findViewById(R.id.btnSetRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(SetRingtoneActivity.this)) {
                    new SetTone(fileName, title, null, RingtoneManager.TYPE_RINGTONE, SetRingtoneActivity.this).execute("");
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        });
    }
}
