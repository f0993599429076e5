package com.dalvidor.ringtoneforiphone11.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dalvidor.ringtoneforiphone11.R;
import com.dalvidor.ringtoneforiphone11.adapter.TabViewPagerAdapter;
import com.dalvidor.ringtoneforiphone11.utils.Const;
import com.dalvidor.ringtoneforiphone11.utils.SetTone;

/**
 * Four tabs of tones. Finishes the jobs that wait on a permission: the write-settings screen
 * (request code 3), the contacts permission and the contact pick, from the choice kept in Const.
 */
public class MainActivity extends AppCompatActivity {
    // Read whenever a row binds, so it is never null.
    public static MediaPlayer mediaPlayer;
    public TabViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        setContentView(R.layout.activity_main);
        adapter = new TabViewPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.tab_titles));
        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(adapter);
    }

    public boolean checkContactPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && checkContactPermission()) {
            new SetTone(Const.selFile, Const.selTone, Const.onlineUrl, SetTone.CONTACT, this).execute("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && Settings.System.canWrite(this)) {
            new SetTone(Const.selFile, Const.selTone, Const.onlineUrl, Const.selType, this).execute("");
        } else if (requestCode == SetTone.PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, SetTone.contactTone.toString());
            getContentResolver().update(data.getData(), values, null, null);
        }
    }
}
