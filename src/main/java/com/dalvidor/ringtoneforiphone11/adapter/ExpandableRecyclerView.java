/*
 * Drives a list of tone rows where each header can play its tone, open a detail screen, or reveal
 * a child row of actions that set the tone as alarm, notification, ringtone or contact tone, or
 * share it. Rows live in data. To collapse a header, the CHILD item right after it is cut into its
 * invisibleChildren list, and to expand it the list is spliced back, with expanded tracking
 * headers by position. Playback uses the shared MainActivity.mediaPlayer and the static ringtone
 * name, and each play or stop triggers a full rebind that redraws the play, pause and equalizer
 * state. Audio focus is requested before a tone starts and given back when it is stopped or
 * completes.
 */
package com.dalvidor.ringtoneforiphone11.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvidor.ringtoneforiphone11.R;
import com.dalvidor.ringtoneforiphone11.activity.MainActivity;
import com.dalvidor.ringtoneforiphone11.activity.SetRingtoneActivity;
import com.dalvidor.ringtoneforiphone11.utils.Const;
import com.dalvidor.ringtoneforiphone11.utils.SetTone;
import com.dalvidor.ringtoneforiphone11.utils.loadintertialads;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context _context;
    /**
     * Counts header expansions; it is incremented each time a header is opened and is static, so
     * the count is shared by all adapters.
     */
    public static int adCount;
    public List<Item> data;
    /**
     * Indexed by row position in data; set true when a header is expanded and false when it is
     * collapsed.
     */
    boolean[] expanded;
    boolean[] selected;
    /**
     * File name of the tone most recently started; static, so every adapter and every rebind
     * compares rows against the same value. It is set to null when the user stops the tone.
     */
    public static String ringtone;
    /**
     * Last header holder and item whose more button was tapped, recorded on each such tap.
     */
    ListHeaderViewHolder listHeaderViewHolder_ad;
    AudioAttributes mPlaybackAttributes;
    AudioFocusRequest mFocusRequest;
    AudioManager audioManager;
    /**
     * Empty listener used for the focus calls before Android O; requesting and abandoning with
     * this same object lets the system match the two calls.
     */
    AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };
    public Item item_ad;
    public MainActivity activity;


    public ExpandableRecyclerView(MainActivity context, List<Item> data) {
        super();
        _context = context;
        this.data = data;
        // The flag arrays get their length here and are never resized, while the list itself
        // shrinks and grows as rows collapse and expand.
        expanded = new boolean[data.size()];
        selected = new boolean[data.size()];
        activity = context;

    }

    @Override
    public int getItemViewType(int position) {
        // The item's HEADER or CHILD constant doubles as the view type that onCreateViewHolder
        // switches on.
        return data.get(position).type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case Item.HEADER:
                LayoutInflater listHeadinflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View listHeaderview = listHeadinflater.inflate(R.layout.recycle_header, parent, false);
                return new ListHeaderViewHolder(listHeaderview); // pass the view to the view holder

            case Item.CHILD:
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.recycler_child, parent, false);
                return new ChildViewHolder(view);
            // Any other type value yields no holder.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Item item = data.get(position);

        switch (item.type) {
            case Item.HEADER:

                // Holders are recycled, so the row is first reset to the idle look (play icon,
                // bars hidden, more visible) and only then switched to playing if it matches.
                final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;

                listHeaderViewHolder.rItem = item;
                listHeaderViewHolder.header_title.setText(item.dText);

                listHeaderViewHolder.equalizer.stopBars();
                listHeaderViewHolder.equalizer.setVisibility(View.GONE);

                listHeaderViewHolder.btn_play.setImageResource(R.drawable.ic_play);
                listHeaderViewHolder.imgMore.setVisibility(View.VISIBLE);

                // A row shows pause and animated bars only while the shared player is running and
                // ringtone names this row's file.
                if (MainActivity.mediaPlayer.isPlaying() && ringtone.equals(item.fileName)) {
                    listHeaderViewHolder.equalizer.animateBars();
                    listHeaderViewHolder.equalizer.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.btn_play.setImageResource(R.drawable.ic_pause);
                    listHeaderViewHolder.imgMore.setVisibility(View.GONE);
                }

                // Tapping the row body opens SetRingtoneActivity with the file name and header
                // text as extras.
                listHeaderViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(_context, SetRingtoneActivity.class);
                        intent.putExtra("filename", item.fileName);
                        intent.putExtra("headername", item.dText);
                        _context.startActivity(intent);
                    }
                });
                listHeaderViewHolder.btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second tap on the playing tone stops it, gives back the audio focus
                        // and clears ringtone so no row matches; the full rebind returns every row
                        // to the play icon.
                        if (MainActivity.mediaPlayer.isPlaying() && ringtone.equals(item.fileName)) {
                            ringtone = null;
                            MainActivity.mediaPlayer.stop();
                            abandonAudioFocus();
                            listHeaderViewHolder.equalizer.stopBars();
                            listHeaderViewHolder.equalizer.setVisibility(View.GONE);
                            listHeaderViewHolder.btn_play.setVisibility(View.VISIBLE);
                            listHeaderViewHolder.imgMore.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageResource(R.drawable.ic_play);
                            notifyDataSetChanged();
                        } else {
                            // Starting a tone stops and releases the previous player before a new
                            // one is created, so one player instance is in use at a time.
                            ringtone = item.fileName;
                            audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                            if (MainActivity.mediaPlayer != null) {
                                MainActivity.mediaPlayer.stop();
                                MainActivity.mediaPlayer.reset();
                                MainActivity.mediaPlayer.release();
                            }
                            // The raw resource is found by the file name without its extension,
                            // e.g. bell.mp3 looks up raw/bell. A name with no dot makes
                            // lastIndexOf return -1, and substring then throws.
                            MainActivity.mediaPlayer = MediaPlayer.create(_context, _context.getResources().getIdentifier(ringtone.substring(0, ringtone.lastIndexOf('.')), "raw", _context.getPackageName()));
                            // It plays only with the focus granted at once; a refused or delayed
                            // request is given back, so nothing plays over a call.
                            if (requestAudioFocus()) {
                                MainActivity.mediaPlayer.start();
                            } else {
                                abandonAudioFocus();
                            }
                            // Rebinding all rows moves the pause icon to this row and resets the
                            // row that was playing before.
                            notifyDataSetChanged();

                            // When playback ends the focus is given back and isPlaying() is
                            // false, so the rebind puts every row back to the idle state.
                            MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    abandonAudioFocus();
                                    notifyDataSetChanged();

                                }
                            });

                        }

                    }
                });
                listHeaderViewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int row;
                        // The more button toggles this header's child. A null invisibleChildren
                        // means the child is in data and gets hidden; a non-null list means it is
                        // hidden and gets shown.
                        listHeaderViewHolder_ad = listHeaderViewHolder;
                        item_ad = item;
                        if (item.invisibleChildren == null) {
                            //Child View is shown --> Collapse it
                            item.invisibleChildren = new ArrayList<Item>();
                            // Collapsing moves only the single CHILD right after the header into
                            // invisibleChildren. E.g. a header at 2 with its child at 3: index 3
                            // is removed, removal of one item at 3 is notified, and expanded[2]
                            // becomes false.
                            row = data.indexOf(listHeaderViewHolder.rItem);
                            int count = 0;
                            int pos = row + 1;
                            //hide the following child item
                            if (data.size() > pos && data.get(pos).type == Item.CHILD) {
                                item.invisibleChildren.add(data.remove(pos));
                                count++;
                            } else {
                                notifyItemRangeRemoved(pos, 0);
                                expanded[row] = false;
                            }
                            // The count is 0 or 1, so at most the one child is reported removed.
                            notifyItemRangeRemoved(pos, count);
                            expanded[row] = false;

                        } else {
                            // Before opening, every header marked in expanded is collapsed the
                            // same way, so only the tapped header is left marked afterwards.
                            for (int i = 0; i < expanded.length; i++) {
                                Item rHeader=data.get(i);
                                int child_count = 0;
                                if (expanded[i]) {

                                    rHeader.invisibleChildren = new ArrayList<>();
                                    int pos = i + 1;
                                    if (data.size() > pos && data.get(pos).type == Item.CHILD) {
                                        child_count++;
                                        rHeader.invisibleChildren.add(data.remove(pos));
                                    } else {
                                        notifyItemRangeRemoved(pos, 0);
                                        expanded[i] = false;
                                    }

                                    notifyItemRangeRemoved(pos, child_count);
                                    expanded[i] = false;
                                }
                            }
                            // The row is looked up again because collapsing rows above it shifts
                            // its index. E.g. with A open at 0 and its child at 1, tapping B at 2
                            // removes index 1, so B is found at 1 and its child is inserted at 2.
                            row = data.indexOf(listHeaderViewHolder.rItem);

                            int child_count = 0;
                            //add all child item and open
                            int pos = row + 1;
                            for (Item rChild : item.invisibleChildren) {
                                data.add(pos, rChild);
                                child_count++;
                                pos++;
                            }
                            // Children are reinserted in their stored order, and invisibleChildren
                            // is then reset to null so the next tap collapses.
                            notifyItemRangeInserted(row + 1, child_count);
                            item.invisibleChildren = null;
                            //Child View is now expanded
                            expanded[row] = true;
                            adCount++;

                        }
                    }
                });
                break;

            // Each child action area passes the row's file name and text on, together with a
            // RingtoneManager type or a SetTone mode.
            case Item.CHILD:
                final ChildViewHolder childViewHolder = (ChildViewHolder) holder;
                childViewHolder.cItem = item;
                childViewHolder.child.setText(data.get(position).dText);

                childViewHolder.relViewAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each action first goes through the interstitial helper. The actual work
                        // runs in callbackCall, so it follows the ad step rather than the tap
                        // itself.
                        loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {

                            @Override
                            public void callbackCall() {
                                setdefault(item.fileName,item.dText, RingtoneManager.TYPE_ALARM, _context, position-1);
                            }
                        });
                    }
                });
                childViewHolder.relViewNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {

                            @Override
                            public void callbackCall() {
                                setdefault(item.fileName,item.dText, RingtoneManager.TYPE_NOTIFICATION, _context, position-1);
                            }
                        });
                    }
                });
                childViewHolder.relViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {

                            @Override
                            public void callbackCall() {
                                setdefault(item.fileName,item.dText, RingtoneManager.TYPE_RINGTONE, _context, position-1);
                            }
                        });
                    }
                });
                childViewHolder.relViewContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {

                            @Override
                            public void callbackCall() {
                                // The choice is saved in Const before the permission check, so it
                                // is kept when the permission request is shown instead of the tone
                                // being set.
                                Const.selFile = item.fileName;
                                Const.selTone = item.dText;
                                Const.onlineUrl = null;
                                if (activity.checkContactPermission()) {

                                    SetTone setTone = new SetTone(item.fileName,item.dText, null, SetTone.CONTACT, _context);
                                    setTone.execute("");
                                } else {
                                    activity.requestContactPermission();
                                }
                            }

                        });
                    }
                });
                childViewHolder.relViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadintertialads.getInstance().displayInterstitial(activity, new loadintertialads.MyCallback() {

                            @Override
                            public void callbackCall() {
                                // Sharing needs no system permission and goes straight to SetTone
                                // in SHARE mode.
                                SetTone setTone = new SetTone(item.fileName,item.dText, null, SetTone.SHARE, _context);
                                setTone.execute("");
                            }

                        });
                    }
                });

        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Applies a tone as the given RingtoneManager type through SetTone. From Android M, writing
     * system sound settings requires Settings.System.canWrite; without it, a dialog asks the user
     * to grant that permission first.
     */
    public void setdefault(final String mRingtoneName, final String mRingtoneTitle, final int type, final Context mContext, int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canWrite = Settings.System.canWrite(mContext);

            if (canWrite) {
                SetTone setTone = new SetTone(mRingtoneName,mRingtoneTitle, null, type, mContext);
                setTone.execute("");

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.sys_permission));
                builder.setMessage(mContext.getString(R.string.permission_msg));
                builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the tone, title and type in Const, then opens the system
                        // write-settings screen for this package through activity with request
                        // code 3, so the result is delivered to the activity.
                        Const.selFile = mRingtoneName;
                        Const.selTone = mRingtoneTitle;
                        Const.selType = type;
                        Const.onlineUrl = null;
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + mContext.getPackageName()));

                        activity.startActivityForResult(intent, 3);

                    }

                });
                // Cancel only closes the dialog; nothing is set.
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        } else {
            // Before M there is no runtime check for this setting, so the tone is set directly.
            SetTone setTone = new SetTone(mRingtoneName,mRingtoneTitle, null, type, mContext);
            setTone.execute("");
        }
    }
    /**
     * Asks for full audio focus for music playback and returns true only when it is granted at
     * once. On O and later the request is kept in mFocusRequest so abandonAudioFocus can hand back
     * that same object. Delayed gain is accepted by the builder, but AUDIOFOCUS_REQUEST_DELAYED
     * still returns false.
     */
    @SuppressLint("NewApi")
    public boolean requestAudioFocus() {
        audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {

                        }
                    }, new Handler())
                    .build();
            result = audioManager.requestAudioFocus(mFocusRequest);
            // This return ends the O path; the final return below serves only the older call.
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Before O, focus is requested for the music stream with the shared
            // mFocusChangeListener.
            result = audioManager.requestAudioFocus(mFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives back the focus that requestAudioFocus asked for, so other audio can resume. An adapter
     * made after the tone started (the screen was recreated) holds no request to give back.
     */
    @SuppressLint("NewApi")
    public void abandonAudioFocus() {
        audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mFocusRequest != null)
                audioManager.abandonAudioFocusRequest(mFocusRequest);
        } else {
            audioManager.abandonAudioFocus(mFocusChangeListener);
        }
    }


    /**
     * Holds the child row's text and five action areas, looked up once when the view is inflated.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        public Item cItem;
        public TextView child;
        public RelativeLayout relViewNotification, relViewAlarm, relViewRingtone, relViewContact, relViewShare;
        public CardView card_child;

        public ChildViewHolder(View itemView) {
            super(itemView);
            child = itemView.findViewById(R.id.txt);
            relViewNotification = itemView.findViewById(R.id.relativeViewNotification);
            relViewAlarm = itemView.findViewById(R.id.relativeViewAlaram);
            relViewRingtone = itemView.findViewById(R.id.relativeViewRingtone);
            relViewContact = itemView.findViewById(R.id.relativeViewContact);
            relViewShare = itemView.findViewById(R.id.relativeViewShare);
        }

    }

    /**
     * Holds the header views. rItem is set on each bind so the click handlers can find the
     * header's current position in data.
     */
    private class ListHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView header_title;
        public RelativeLayout relativeLayout;
        public ImageView btn_play, imgMore;
        public int ad_no;
        EqualizerView equalizer;
        public Item rItem;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = itemView.findViewById(R.id.header_title);
            relativeLayout = itemView.findViewById(R.id.relativeFull);
            btn_play = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            imgMore = itemView.findViewById(R.id.moreImg);
        }

    }
}
