package com.dalvidor.ringtoneforiphone11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvidor.ringtoneforiphone11.activity.MainActivity;
import com.dalvidor.ringtoneforiphone11.activity.SetRingtoneActivity;
import com.dalvidor.ringtoneforiphone11.adapter.ExpandableRecyclerView;
import com.dalvidor.ringtoneforiphone11.adapter.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The equalizer bars animate for as long as a tone plays: frames may not move the clock.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    RecyclerView list(int tab) {
        return (RecyclerView) activity.adapter.getFragment(tab).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    View row(int tab, int position) {
        idle();
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    String title(int tab, int position) {
        return ((TextView) row(tab, position).findViewById(R.id.header_title)).getText().toString();
    }

    @Test
    public void fourTabsListTheirOwnTones() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Melody", pager.getAdapter().getPageTitle(3));
        assertEquals("Old Bell", title(0, 0));
        assertNull(activity.adapter.getFragment(3));
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, list(3).getAdapter().getItemCount());
        assertEquals("Piano", title(3, 0));
    }

    void tap(int tab, int position, int id) {
        row(tab, position).findViewById(id).performClick();
        idle();
    }

    List<Item> data(int tab) {
        return ((ExpandableRecyclerView) list(tab).getAdapter()).data;
    }

    boolean playing(int position) {
        View row = row(0, position);
        int image = shadowOf(((ImageView) row.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
        boolean bars = row.findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE;
        boolean more = row.findViewById(R.id.moreImg).getVisibility() == View.VISIBLE;
        assertEquals(bars, image == R.drawable.ic_pause);
        assertEquals(bars, !more);
        return bars;
    }

    Uri tone(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(activity, type);
    }

    void writeSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void moreOpensOneActionRowAtATime() {
        tap(0, 0, R.id.moreImg);
        assertEquals(Item.CHILD, data(0).get(1).type);
        assertEquals(4, data(0).size());
        tap(0, 0, R.id.moreImg);
        assertEquals(3, data(0).size());
        tap(0, 0, R.id.moreImg);
        tap(0, 3, R.id.moreImg);
        assertEquals(Item.HEADER, data(0).get(1).type);
        assertEquals(Item.CHILD, data(0).get(3).type);
        assertEquals("chime.mp3", data(0).get(3).fileName);
    }

    @Test
    public void playPreviewsAToneAndSwitchesStopsAndEnds() {
        for (String name : new String[]{"old_bell", "desk_phone"}) {
            int id = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        tap(0, 0, R.id.btn_play);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertTrue(playing(0));
        assertFalse(playing(1));
        tap(0, 1, R.id.btn_play);
        assertFalse(playing(0));
        assertTrue(playing(1));
        tap(0, 1, R.id.btn_play);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertFalse(playing(1));
        tap(0, 0, R.id.btn_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(playing(0));
    }

    @Test
    public void titleOpensToneScreenThatSetsRingtone() {
        tap(0, 1, R.id.relativeFull);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetRingtoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("desk_phone.mp3", intent.getStringExtra("filename"));
        SetRingtoneActivity screen = Robolectric.buildActivity(SetRingtoneActivity.class, intent).setup().get();
        assertEquals("Desk Phone", ((TextView) screen.findViewById(R.id.toneTitle)).getText().toString());
        writeSettings(AppOpsManager.MODE_ERRORED);
        screen.findViewById(R.id.btnSetRingtone).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(tone(RingtoneManager.TYPE_RINGTONE));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        screen.findViewById(R.id.btnSetRingtone).performClick();
        idle();
        assertNotNull(tone(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void actionsSetEachDefaultOnlyForItsOwnType() {
        tap(0, 0, R.id.moreImg);
        int[] areas = {R.id.relativeViewRingtone, R.id.relativeViewNotification, R.id.relativeViewAlaram};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            tap(0, 1, areas[i]);
            for (int j = 0; j < 3; j++)
                assertEquals(j <= i, tone(types[j]) != null);
        }
        assertNotEquals(tone(types[0]), tone(types[1]));
    }

    @Test
    public void withoutWriteSettingsTheDialogAsksAndTheGrantFinishesTheJob() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        tap(0, 0, R.id.moreImg);
        tap(0, 1, R.id.relativeViewAlaram);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.sys_permission),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.permission_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(0, 1, R.id.relativeViewAlaram);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());
        shadowOf(activity).receiveResult(request.intent, MainActivity.RESULT_CANCELED, null);
        idle();
        assertNull(tone(RingtoneManager.TYPE_ALARM));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, MainActivity.RESULT_CANCELED, null);
        idle();
        assertNotNull(tone(RingtoneManager.TYPE_ALARM));
        assertNull(tone(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactAsksPermissionThenPicksAContactWhoGetsTheTone() {
        tap(0, 0, R.id.moreImg);
        tap(0, 1, R.id.relativeViewContact);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[]{0, 0});
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick.intent, MainActivity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        String ringtone = update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
        assertEquals("audio/mpeg", activity.getContentResolver().getType(Uri.parse(ringtone)));
        tap(0, 1, R.id.relativeViewContact);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void shareSendsTheTonesAudioThroughAChooser() throws Exception {
        tap(0, 2, R.id.moreImg);
        tap(0, 3, R.id.relativeViewShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri audio = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream sent = activity.getContentResolver().openInputStream(audio);
             InputStream raw = activity.getResources().openRawResource(R.raw.chime)) {
            assertArrayEquals(raw.readAllBytes(), sent.readAllBytes());
        }
    }
}
