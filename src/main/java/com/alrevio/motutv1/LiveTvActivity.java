/*
 * Lists live TV categories and their channels on a TV screen, previews the highlighted channel in
 * a small video surface, and hands a chosen channel to LivePlayActivity for full-screen play. On
 * create, the device logs in to PPCore and handler message 4 runs checkUpdate. Its callback calls
 * relogin, whose successful activation calls loadChannels, which fills the shared channelTypes
 * list, builds one row per category and queues message 9, which reruns updateLiveChannels every
 * five minutes. Index 0 of channelTypes is searched as the full list, while index 1 and index 2
 * are refilled from FavsDb and LockDb. Remote keys move focus between the category column and the
 * channel grid, type up to three digits to search channel numbers, and run favourite, lock and
 * sort actions. Network callbacks reach the views through runOnUiThread and a main-looper handler.
 */
package com.alrevio.motutv1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.homefortv.buzziptv.R;
import com.cyviria.player.LivePlayer;
import com.cyviria.ppcore.PPCore;
import com.cyviria.utils.aes.AESUtil;
import com.alrevio.motutv1.Utils.DeviceScreenDimensions;
import com.alrevio.motutv1.Utils.MakeShot;
import com.alrevio.motutv1.app.Motutv1Application;
import com.alrevio.motutv1.ipm_activation.ITaskResult;
import com.alrevio.motutv1.ipm_activation.IpmActivationTask;
import com.alrevio.motutv1.ipm_requests.CheckConnection;
import com.alrevio.motutv1.ipm_requests.CheckUpdate;
import com.alrevio.motutv1.ipm_requests.CheckUpdate_ResultListener;
import com.alrevio.motutv1.ipm_requests.GetLiveChannels;
import com.alrevio.motutv1.ipm_requests.GetLiveChannels_ResultListener;
import com.alrevio.motutv1.live_adapters.LiveChannelsListAdapter;
import com.alrevio.motutv1.live_adapters.LivePlayListAdapter;
import com.alrevio.motutv1.model.App;
import com.alrevio.motutv1.model.Channel;
import com.alrevio.motutv1.model.ChannelType;
import com.alrevio.motutv1.storage.Epg;
import com.alrevio.motutv1.storage.FavsDb;
import com.alrevio.motutv1.storage.LockDb;
import com.alrevio.motutv1.storage.TvInsertResultListener;
import com.alrevio.motutv1.storage.VodInsertResultListener;
import com.alrevio.motutv1.ui.CustomDialog;
import com.alrevio.motutv1.update.DownloadActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole screen state in fields that UI callbacks, network callbacks and handler messages
 * share. channelTypes, selectedCategory and selectedChannel must agree with each other, because
 * most methods read channelTypes.get(selectedCategory).getChannelList().get(selectedChannel)
 * without a bounds check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class LiveTvActivity extends Activity implements View.OnClickListener {

    private LinearLayout bottomTextLayout;
    LinearLayout bottomGuide,
            categoriesLayout, searchLiveLayout, searchLayout;
    private TextView bottomText;

    /**
     * Holds one row view per category, in the same order as channelTypes. Each row's tag is its
     * index, and onClick turns that tag back into selectedCategory. The array stays null until
     * addTypeView runs with a non-empty list.
     */
    LinearLayout channelsLayout[];

    Context context;

    SurfaceHolder videoHolder;
    SurfaceView videoSurface;
    ListView searchList;
    CustomDialog loadingDialog;

    ImageView donotShow, curChannelIcon,
            favoriteButton, lockButton, refreshButton, sortButton,
            searchScroll, searchWheel, whiteBack;

    GridView liveChannelsView;
    TextView curChannelName, favoriteText, lockText;
    /**
     * selectedCategory indexes channelTypes, and selectedChannel indexes that category's channel
     * list. Both start at 0, and every category switch in onClick, updateLiveChannels and the
     * right key resets selectedChannel to 0.
     */
    int selectedChannel = 0, selectedCategory = 0;

    /**
     * Holds the channel whose programme guide loadProgramInformation shows. It is set on grid
     * selection, grid click, search pick and category change, and loadProgramInformation reads it
     * without a null check.
     */
    Channel channel;
    /**
     * Holds the current search results that searchList shows through playListAdapter. The search
     * list's click and scroll handlers index into it.
     */
    ArrayList<Channel> filteredChannels;
    /**
     * filterCode holds the digits typed so far, at most three. filterCodeLen counts pending hide
     * timeouts: each digit or move in the search list adds one and posts message 6, and each
     * message 6 takes one away. The search overlay therefore closes five seconds after the last
     * action.
     */
    String filterCode;
    int filterCodeLen = 0;

    /**
     * The shared category list. loadChannels refills this same object in place, while
     * updateLiveChannels replaces the reference with the server's list, so anything that still
     * holds the earlier list object does not see that replacement.
     */
    List<ChannelType> channelTypes = new ArrayList<>();
    /**
     * The background thread from the last reloadChannels call. Each new reload replaces it.
     */
    Thread thread;

    boolean updateChecked = false;

    /**
     * Both channel requests read the liveChannelIds value from this object. In relogin and
     * updateLiveChannels the request follows a successful execute, but reloadChannels also calls
     * loadChannels directly with whatever value the object holds at that moment.
     */
    IpmActivationTask activationData;
    GetLiveChannels getLiveChannels;
    LiveChannelsListAdapter liveChannelsAdapter;
    LivePlayListAdapter playListAdapter;

    /**
     * Local databases for favourites and locked channels. initializeViews opens them and onDestroy
     * closes them. These databases, not the server, supply the lists at category indexes 1 and 2.
     */
    FavsDb favsDb;
    LockDb lockDb;

    /**
     * The application object. Each full-screen launch from this screen hands it the current
     * channelTypes before LivePlayActivity starts, and updateLiveChannels also passes it each new
     * server list.
     */
    Motutv1Application app;

    /**
     * 0 means the next sort uses ChannelsComparatorByName, and 1 means it uses
     * ChannelsComparatorByOwnId. switchSortMode flips the value after each sort.
     */
    public int sortMode = 0;

    /**
     * Zero-pads a channel number to three digits, so 7 becomes "007" and 42 becomes "042". Numbers
     * of 1000 or more keep all their digits, so 1234 stays "1234".
     */
    public static String formatCode(int code) {
        return String.format("%03d", code);
    }

    /**
     * Resets the border of each visible grid item to the plain frame, then gives category row cur
     * the focus background and input focus and clears the other rows. num must not exceed
     * channelsLayout.length, because this loop, unlike highlightSelected, has no bounds guard.
     */
    private void updateChannelSelection(int cur, int num) {
        for (int i = 0; i < liveChannelsView.getChildCount(); i++) {
            ((ImageView) liveChannelsView.getChildAt(i).findViewById(R.id.txt_channel_sort_border)).setImageResource(R.drawable.tv02);
        }
        for (int i = 0; i < num; i++) {
            if (cur == i) {
                channelsLayout[i].findViewById(R.id.txt_back_set_layout).setBackgroundResource(R.drawable.foucos_bg);
                channelsLayout[i].requestFocus();
            } else {
                channelsLayout[i].findViewById(R.id.txt_back_set_layout).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Toast helper for callers on any thread. Network and activation callbacks use it, so it posts
     * the toast through runOnUiThread.
     */
    private void showHint(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LiveTvActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a category's channels in the grid. For a locked category it first asks for the code
     * stored under key "code" in the "code" preferences. When no code is stored yet, any non-empty
     * entry becomes the code and opens the category. Cancel or a wrong entry leaves the grid as it
     * was, because only the positive button has a branch.
     */
    private void setCategory(final ChannelType channelType) {
        if (!channelType.getLocked()) {
            liveChannelsAdapter.setChannels(channelType.getChannelList());
        } else {
            final SharedPreferences prefs = getSharedPreferences("code", Context.MODE_PRIVATE);
            final String code = prefs.getString("code", "");

            final EditText editText = new EditText(this);
            editText.setSingleLine();
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            String editCode = editText.getText().toString();

                            // An empty entry is refused even when no code exists, so this dialog
                            // never stores an empty code.
                            if (TextUtils.isEmpty(editCode))
                                Toast.makeText(LiveTvActivity.this, "Code is Empty", Toast.LENGTH_SHORT).show();
                            else if (editCode.equals(code)) {
                                // When the entry matches, this write stores the same value again.
                                // Only the first-time branch below actually changes the stored
                                // code.
                                prefs.edit().putString("code", editCode).apply();
                                liveChannelsAdapter.setChannels(channelType.getChannelList());
                            } else if (TextUtils.isEmpty(code)) {
                                prefs.edit().putString("code", editCode).apply();
                                liveChannelsAdapter.setChannels(channelType.getChannelList());
                            } else
                                Toast.makeText(LiveTvActivity.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(editText);

            builder.setMessage(TextUtils.isEmpty(code) ? "Create Code" : "Enter Unlock Code")
                    .setPositiveButton("OK", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
        }
    }

    /**
     * The preview player that draws on videoHolder. initializeViews creates it, and stopPlayer
     * shuts it down before full-screen play and on destroy.
     */
    LivePlayer player;

    /**
     * Stores password on the channel object and inserts the channel into lockDb. The callback uses
     * the current selectedCategory and selectedChannel: when inserted is 1 it removes that
     * position from the category list and redraws the grid, so selectedChannel must still point at
     * this channel when the callback runs. Any positive id then reloads the locked category from
     * the database.
     */
    public void channelToLocked(final Channel channel, final String password) {
        channel.password = password;
        lockDb.insert(channel, new TvInsertResultListener() {
            @Override
            public void onNewDbItem(int inserted, int id) {
                if (id > 0) {
                    if (inserted == 1) {
                        channelTypes.get(selectedCategory).getChannelList().remove(selectedChannel);
                        liveChannelsAdapter.setChannels(channelTypes.get(selectedCategory).getChannelList());
                        Toast.makeText(getApplicationContext(), "Lock Channel Added.", Toast.LENGTH_LONG).show();
                    }
                    refreshLocked();
                }
            }
        });
    }

    /**
     * Sorts the selected category's list in place, and setCategory then shows the new order. After
     * the sort, selectedChannel names whatever channel moved into that position. The favourites
     * and locked lists lose this order the next time refreshFavs or refreshLocked reloads them
     * from their databases.
     */
    public void switchSortMode() {
        if (sortMode == 0) {
            Collections.sort(channelTypes.get(selectedCategory).getChannelList(), new ChannelsComparatorByName());
            sortMode = 1;
        } else {
            Collections.sort(channelTypes.get(selectedCategory).getChannelList(), new ChannelsComparatorByOwnId());
            sortMode = 0;
        }

        setCategory(channelTypes.get(selectedCategory));
    }

    /**
     * A channel with no play URL opens noSignalPlayUrl without P2P. Otherwise the AES-decrypted
     * URL opens with the channel's own P2P flag and mode. Any exception is dropped, so a failed
     * open shows nothing. Outside the locked category, a channel in the lock database is not
     * previewed.
     */
    public void openChannel(Channel channel) {
        // A null channel skips the lock check and reaches the static overload, which ignores it.
        // In the category with id -2 a locked channel is previewed like any other.
        if (channel != null && channelTypes.get(selectedCategory).getId() != -2 && lockDb.has(channel.getId()))
            return;
        openChannel(player, channel);
    }

    /**
     * The same for any player, so the full-screen player opens channels this way too.
     */
    static void openChannel(LivePlayer player, Channel channel) {
        if (channel != null) {
            try {
                // TextUtils.isEmpty treats null and "" alike, so both take the no-signal URL.
                if (TextUtils.isEmpty(channel.getPlayUrl())) {
                    player.open(false, channel.getMode(), channel.noSignalPlayUrl);
                } else {
                    String url = AESUtil.decrypt(channel.getPlayUrl());
                    Log.e("p2p", url);

                    player.open(channel.isP2p(), channel.getMode(), url);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gives row selectedIndex a grey background, which marks the category the grid belongs to
     * while focus is elsewhere, and clears the other rows. If channelSize is larger than the
     * number of built rows, the loop stops at the last row.
     */
    private void highlightSelected(int selectedIndex, int channelSize) {
        for (int i = 0; i < channelSize; i++) {
            if (channelsLayout.length <= i) {
                return;
            }
            if (selectedIndex == i) {
                channelsLayout[selectedIndex].findViewById(R.id.txt_back_set_layout).setBackgroundResource(R.drawable.foucos_bg_grey);
            } else {
                channelsLayout[i].findViewById(R.id.txt_back_set_layout).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Empties the category list at once, shows the loading dialog and runs a fresh fetch on a new
     * thread. Thread.interrupt on the old thread only sets its interrupt flag, so requests it
     * already started still deliver their callbacks. The new thread starts updateLiveChannels and
     * then loadChannels back to back, and both write channelTypes when their answers arrive.
     */
    public void reloadChannels() {
        if (channelTypes == null) {
            channelTypes = new ArrayList<>();
        }
        channelTypes.clear();
        loadingDialog.show();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        thread = new Thread() {
            @Override
            public void run() {
                updateLiveChannels();
                loadChannels();
            }
        };
        thread.start();
    }

    /**
     * Handles one digit key from onKeyDown. It opens the search overlay, appends the digit, and
     * lists each channel of category 0 whose three-digit number contains the typed digits
     * anywhere. For example, typing 1 then 2 gives filterCode "12", which matches 12 ("012"), 120
     * and 312. Each call posts one message 6, so the overlay hides five seconds after the last
     * key.
     */
    public void onFilterCodeChar(int keyCode) {
        // channel codes have at most 3 digits
        filterCodeLen++;
        searchLiveLayout.setVisibility(View.VISIBLE);
        searchList.requestFocus();
        // Once three digits are held, a further digit is not appended. It only counts as activity
        // and posts another timeout.
        if (filterCode.length() == 3) {
            handler.sendEmptyMessageDelayed(6, 5000);
            return;
        }
        // Digit keycodes are consecutive, so KEYCODE_9 (16) plus 41 gives 57, the character '9'.
        filterCode = filterCode + String.format("%c", keyCode + 41); // KEYCODE_0 -> '0'
        ArrayList<Channel> tempFilteredChannels = new ArrayList<>();
        List<Channel> channels = channelTypes.get(0).getChannelList();

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (formatCode(channel.getSort()).contains(filterCode)) {
                tempFilteredChannels.add(channel);
            }
        }

        filteredChannels = tempFilteredChannels;
        playListAdapter.setChannels(filteredChannels);

        // Results beyond ten get the custom scroll track and wheel. The search list's onScroll
        // also moves the wheel only when there are more than ten results.
        if (filteredChannels.size() > 10) {
            searchScroll.setVisibility(View.VISIBLE);
            searchWheel.setVisibility(View.VISIBLE);
        } else {
            searchScroll.setVisibility(View.GONE);
            searchWheel.setVisibility(View.GONE);
        }

        // Marks the first visible row. getChildAt(0) is null before the list has laid out its
        // rows, and then nothing is marked.
        View child = searchList.getChildAt(0);
        if (child != null) {
            child.setSelected(true);
        }
        handler.sendEmptyMessageDelayed(6, 5000);
    }

    /**
     * Opens DownloadActivity with this package's name. Any exception from starting it is only
     * printed, so checkUpdate still goes on to relogin.
     */
    public void downloadUpdate() {
        try {
            Intent intent = new Intent();
            intent.setClass(LiveTvActivity.this, DownloadActivity.class);
            intent.putExtra("package", getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills up to three guide rows for the channel field from the Epg cache under "p_" plus its
     * id, for example "p_25" for id 25. Missing or empty data shows one row with a not-found
     * message. The channel field must be non-null. A JSONException comes from an entry that lacks
     * beginTime, endTime or name, and each caller here ignores it, which can leave the rows partly
     * filled.
     */
    public void loadProgramInformation() throws JSONException {
        findViewById(R.id.description_logo_border).setVisibility(View.VISIBLE);
        JSONArray data = Epg.get("p_" + channel.getId());
        if (data == null) {
            findViewById(R.id.livetv_epg_1).setVisibility(View.VISIBLE);
            findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
            findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

            findViewById(R.id.livetv_epg_time_1).setVisibility(View.VISIBLE);
            findViewById(R.id.livetv_epg_info_1).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.livetv_epg_time_1)).setText("Program Information Not Found.");
        } else if (data.length() == 0) {
            findViewById(R.id.livetv_epg_1).setVisibility(View.VISIBLE);
            findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
            findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

            findViewById(R.id.livetv_epg_time_1).setVisibility(View.VISIBLE);
            findViewById(R.id.livetv_epg_info_1).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.livetv_epg_time_1)).setText("Program Information Not Found.");
        } else {
            findViewById(R.id.livetv_epg_info_1).setVisibility(View.VISIBLE);

            findViewById(R.id.livetv_epg_1).setVisibility(View.VISIBLE);
            findViewById(R.id.livetv_epg_2).setVisibility(View.VISIBLE);
            findViewById(R.id.livetv_epg_3).setVisibility(View.VISIBLE);

            int epgLen = 3;
            if (data.length() < 3)
                epgLen = data.length();

            for (int i = 0; i < epgLen; i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                String dateStart = jsonObject.getString("beginTime");
                // Drops the first five and the last three characters of each time value, so a
                // 19-character value keeps indexes 5 to 15. A value shorter than eight characters
                // makes substring throw.
                dateStart = dateStart.substring(5, dateStart.length() - 3);
                String dateEnd = jsonObject.getString("endTime");
                dateEnd = dateEnd.substring(5, dateEnd.length() - 3);
                String title = jsonObject.getString("name");

                switch (i) {
                    case 0: {
                        ((TextView) findViewById(R.id.livetv_epg_time_1)).setText(dateStart + " - " + dateEnd);
                        ((TextView) findViewById(R.id.livetv_epg_info_1)).setText(title);
                    }
                    break;
                    case 1: {
                        ((TextView) findViewById(R.id.livetv_epg_time_2)).setText(dateStart + " - " + dateEnd);
                        ((TextView) findViewById(R.id.livetv_epg_info_2)).setText(title);
                    }
                    break;
                    case 2: {
                        ((TextView) findViewById(R.id.livetv_epg_time_3)).setText(dateStart + " - " + dateEnd);
                        ((TextView) findViewById(R.id.livetv_epg_info_3)).setText(title);
                    }
                    break;
                }
            }

            // Hides the rows that received no entry: with one entry, rows 2 and 3 are hidden, and
            // with two entries only row 3 is. Index 0 never occurs in this loop, because epgLen is
            // at least 1 in this branch.
            for (int i = epgLen; i < 3; i++) {
                switch (i) {
                    case 1:
                        findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
                        break;
                    case 2:
                        findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Reloads index 1 from favsDb and redraws the grid only when the category on screen has id -1.
     * channelTypes must hold at least two entries.
     */
    public void refreshFavs() {
        Log.e("refresh", "favorite");
        channelTypes.get(1).setChannelList(favsDb.select());

        if (channelTypes.get(selectedCategory).getId() == -1) {
            setCategory(channelTypes.get(1));
        }
    }

    /**
     * Reloads index 2 from lockDb and redraws the grid only when the category on screen has id -2.
     * channelTypes must hold at least three entries.
     */
    public void refreshLocked() {
        channelTypes.get(2).setChannelList(lockDb.select());

        if (channelTypes.get(selectedCategory).getId() == -2) {
            setCategory(channelTypes.get(2));
        }
    }

    /**
     * Adds the highlighted channel of the selected category, or deletes it when it is a favourite
     * already, then reloads the favourites. A success toast appears only for a positive id with
     * type 1.
     */
    private void addToFavorite() {
        favsDb.insert(channelTypes.get(selectedCategory).getChannelList().get(selectedChannel), new VodInsertResultListener() {
            @Override
            public void onNewDbItem(int inserted, int id) {
                if (id > 0 && inserted == 1) {
                    showHint(getString(R.string.favorite_success));
                }
                // Any positive id reloads the favourites from the database, whatever insert did,
                // so index 1 follows the stored state rather than in-memory edits.
                if (id > 0) {
                    refreshFavs();
                }
            }
        });
    }

    /**
     * Runs the lock action for the highlighted channel. It first scans lockDb for the channel's
     * id. An unlocked channel is locked at once with the stored code, or after a "Create Code"
     * dialog when no code exists. A channel that is already locked gets an "Enter Unlock Code"
     * dialog, where only the stored code sends it to channelToLocked again.
     */
    private void askLockedChannelPassword() {
        Log.d("Live", "askLockedChannelPassword()");
        final Channel selectChannel = channelTypes.get(selectedCategory).getChannelList().get(selectedChannel);

        boolean hasSelected = false;

        // This linear scan decides both which dialog appears and, through finalHasSelected, which
        // entries that dialog accepts.
        List<Channel> lockedChannels = lockDb.select();
        for (int i = 0; i < lockedChannels.size(); i++) {
            if (lockedChannels.get(i).getId() == selectChannel.getId()) {
                hasSelected = true;
            }
        }

        final boolean finalHasSelected = hasSelected;
        final SharedPreferences prefs = getSharedPreferences("code", Context.MODE_PRIVATE);
        final String code = prefs.getString("code", "");

        final EditText editText = new EditText(this);
        editText.setSingleLine();
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        String editCode = editText.getText().toString();

                        if (editCode.equals(""))
                            Toast.makeText(LiveTvActivity.this, "Code is Empty", Toast.LENGTH_SHORT).show();
                        else if (editCode.equals(code)) {
                            prefs.edit().putString("code", editCode).apply();
                            channelToLocked(selectChannel, editCode);
                        } else if (!finalHasSelected) {
                            prefs.edit().putString("code", editCode).apply();
                            channelToLocked(selectChannel, editCode);
                        } else
                            Toast.makeText(LiveTvActivity.this, "Wrong Password", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(editText);

        Log.d("Live", "askLockedChannelPassword(): hasSelected = " + hasSelected);

        //hasSelected => locked
        if (!hasSelected) {
            if (TextUtils.isEmpty(code))
                builder.setMessage("Create Code")
                        .setPositiveButton("OK", dialogClickListener)
                        .setNegativeButton("Cancel", dialogClickListener).show();
            else
                channelToLocked(selectChannel, code);
        } else
            builder.setMessage("Enter Unlock Code")
                    .setPositiveButton("OK", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
    }

    /**
     * Builds one clickable, focusable row per category in categoriesLayout and replaces the old
     * rows. Row size comes from the measured height of the scroll area, so the method must run
     * after layout, and a height of 0 gives rows of height 0. It returns without touching
     * channelsLayout when the list is empty or null.
     */
    @SuppressLint("NewApi")
    private void addTypeView() {
        if (channelTypes == null || channelTypes.size() < 1) {
            Log.e("addTypeView", "check typeList is empty or null == > reload");
            return;
        }

        LayoutInflater mInflater = getLayoutInflater();
        channelsLayout = new LinearLayout[channelTypes.size()];
        categoriesLayout.removeAllViews();

        int height = findViewById(R.id.scroll_livetype).getMeasuredHeight();
        for (int i = 0; i < channelsLayout.length; i++) {
            channelsLayout[i] = (LinearLayout) mInflater.inflate(R.layout.txt_typename, null);
            channelsLayout[i].setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            // Fits about 7.8 rows in the scroll area. For example, a 780-pixel area gives
            // 100-pixel rows, and the icons take 80 percent of that, which is 80 pixels.
            linearParams.height = (int) (height / 7.8);
            channelsLayout[i].setLayoutParams(linearParams);
            ImageView imageView = (ImageView) channelsLayout[i].findViewById(R.id.img_type_name);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

            int iconSize = (int) (linearParams.height * 0.8);
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            imageView.setLayoutParams(layoutParams);

            // Indexes 0, 1 and 2 get fixed icons for the live, fav and locked categories. Any
            // other category loads the image at its path, scaled to a square of width/20 pixels,
            // which is 96 on a 1920-pixel screen.
            switch (i) {
                case 0: {
                    //live
                    imageView.setImageResource(R.drawable.iconall);
                    // The first row shows no separator line.
                    channelsLayout[i].findViewById(R.id.img_listseparate).setVisibility(View.GONE);
                }
                break;
                case 1: {
                    //fav
                    imageView.setImageResource(R.drawable.iconfavorite);
                }
                break;
                case 2: {
                    //locked
                    imageView.setImageResource(R.drawable.iconlocked);
                }
                break;
                default:
                    // if image path is empty then set a default image
                    if (channelTypes.get(i).getImagePath().isEmpty()) {
                        imageView.setImageResource(R.drawable.iconpic);
                    } else {
                        int dimension = DeviceScreenDimensions.getDefaultWidth() / 20;
                        Picasso.with(this).load(channelTypes.get(i).getImagePath()).resize(dimension, dimension).into(imageView);
                    }
                    break;
            }

            TextView typeName = (TextView) channelsLayout[i].findViewById(R.id.txt_type_name);

            typeName.setText(channelTypes.get(i).getName());
            // The tag carries the category index to onClick.
            channelsLayout[i].setTag(i);
            channelsLayout[i].setOnClickListener(this);
            channelsLayout[i].setFocusable(true);
            final int categoryIndex = i;
            // Focusing a row only moves the highlight. The grid content changes only on click,
            // through onClick.
            channelsLayout[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateChannelSelection(categoryIndex, channelTypes.size());
                    }
                }
            });
            categoriesLayout.addView(channelsLayout[i]);
        }
    }

    /**
     * Wires up the grid, the four action buttons, the search list and the preview player.
     * findViews must have run first. This method creates loadingDialog, the adapters, both
     * databases and the request helpers, which later methods use without null checks. The real
     * display metrics include system decorations, and they size the adapters and
     * DeviceScreenDimensions.
     */
    @SuppressLint("NewApi")
    private void initializeViews() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int deviceWidth = realMetrics.widthPixels;
        int deviceHeight = realMetrics.heightPixels;
        DeviceScreenDimensions.setDefaults(deviceWidth, deviceHeight);

        //initialize
        favoriteButton = (ImageView) findViewById(R.id.btn_favourite);
        lockButton = (ImageView) findViewById(R.id.btn_lock);
        refreshButton = (ImageView) findViewById(R.id.btn_refresh);
        sortButton = (ImageView) findViewById(R.id.btn_sort);
        getLiveChannels = new GetLiveChannels(this);
        liveChannelsAdapter = new LiveChannelsListAdapter(false, deviceWidth, deviceHeight, this);
        activationData = new IpmActivationTask(this);
        favsDb = new FavsDb(this);
        lockDb = new LockDb(this);
        loadingDialog = new CustomDialog(this, R.style.dialog);

        liveChannelsView.setAdapter(liveChannelsAdapter);
        liveChannelsView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moving the grid selection previews the channel. The code marks the item's
                // border, fills in the name, logo and guide, highlights the owning category row
                // and starts the preview through openChannel, which skips locked channels outside
                // the locked category. view is null when the selection is cleared, and then
                // nothing changes.
                if (view != null) {
                    for (int i = 0; i < liveChannelsView.getChildCount(); i++) {
                        ((ImageView) liveChannelsView.getChildAt(i).findViewById(R.id.txt_channel_sort_border)).setImageResource(R.drawable.tv02);
                    }
                    ((ImageView) view.findViewById(R.id.txt_channel_sort_border)).setImageResource(R.drawable.tv_highlight01);

                    findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);
                    // Keeps selectedChannel and channel in step with the grid, so the action
                    // buttons and keys act on this channel.
                    selectedChannel = position;
                    channel = channelTypes.get(selectedCategory).getChannelList().get(selectedChannel);
                    try {
                        loadProgramInformation();
                    } catch (JSONException ignored) {
                    }

                    curChannelIcon.setImageResource(R.drawable.picture);

                    Channel channel = (Channel) liveChannelsAdapter.getItem(position);

                    whiteBack.setVisibility(View.VISIBLE);
                    if (channel.getLogo() != null) {
                        // Draws the logo as a square one seventh of the screen width, for example
                        // 274 pixels at 1920. The 9-pixel margin leaves a frame around the logo,
                        // while the default picture fills the slot with no margin.
                        int size = DeviceScreenDimensions.getDefaultWidth() / 7;
                        MakeShot.fromView(LiveTvActivity.this, curChannelIcon, channel.getLogo(), size, size, true);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                        layoutParams.setMargins(9, 9, 9, 9);
                        curChannelIcon.setLayoutParams(layoutParams);
                    } else {
                        curChannelIcon.setImageResource(R.drawable.tv_default);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        curChannelIcon.setLayoutParams(layoutParams);
                    }

                    curChannelName.setText(channel.getSort() + " " + channel.getName());

                    highlightSelected(selectedCategory, channelTypes.size());
                    openChannel(channel);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                for (int i = 0; i < liveChannelsView.getChildCount(); i++) {
                    ((ImageView) liveChannelsView.getChildAt(i).findViewById(R.id.txt_channel_sort_border)).setImageResource(R.drawable.tv02);
                }
                // The action bar hides only when the category column holds focus, so a lost
                // selection inside the grid keeps the bar visible.
                if (categoriesLayout.isFocused()) {
                    findViewById(R.id.four_button_layout).setVisibility(View.GONE);
                }
            }

        });
        liveChannelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click starts full-screen play. Outside the locked category, a channel found in
                // lockDb only shows "Locked". Otherwise the preview stops, the whole category list
                // goes to the application object, and LivePlayActivity starts with the category
                // and item indexes under request code 7832, which onActivityResult checks.
                findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);

                selectedChannel = position;
                channel = channelTypes.get(selectedCategory).getChannelList().get(selectedChannel);
                Channel channel = (Channel) liveChannelsAdapter.getItem(position);
                try {
                    loadProgramInformation();
                } catch (JSONException ignored) {
                }
                if (!TextUtils.isEmpty(channel.getLogo())) {
                    curChannelIcon.setImageResource(R.drawable.picture);
                    Log.e("Pic", channel.getLogo());
                    int size = DeviceScreenDimensions.getDefaultWidth() / 7;
                    MakeShot.fromView(LiveTvActivity.this, curChannelIcon, channel.getLogo(), size, size, true);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                    layoutParams.setMargins(9, 9, 9, 9);
                    curChannelIcon.setLayoutParams(layoutParams);
                } else {
                    curChannelIcon.setImageResource(R.drawable.tv_default);
                }

                curChannelName.setText(channel.getSort() + " " + channel.getName());

                if (channelTypes.get(selectedCategory).getId() != -2) {
                    List<Channel> lockedChannels = lockDb.select();
                    for (int i = 0; i < lockedChannels.size(); i++) {
                        if (lockedChannels.get(i).getId() == channel.getId()) {
                            Toast.makeText(LiveTvActivity.this, "Locked", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    stopPlayer();
                    Intent intent = new Intent();
                    intent.putExtra("type_id", selectedCategory);
                    intent.putExtra("item_id", position);
                    app.setChannels(channelTypes);
                    intent.setClass(LiveTvActivity.this, LivePlayActivity.class);
                    startActivityForResult(intent, 7832);
                } else {
                    // In the locked category the entry must equal the channel's own password, the
                    // one channelToLocked stored. A mismatch or Cancel closes the dialog and
                    // nothing else happens.
                    final EditText editText = new EditText(LiveTvActivity.this);
                    editText.setSingleLine();
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (editText.getText().toString().equals(channelTypes.get(selectedCategory).getChannelList().get(selectedChannel).password)) {
                                        stopPlayer();
                                        Intent intent = new Intent();
                                        intent.putExtra("type_id", selectedCategory);
                                        intent.putExtra("item_id", selectedChannel);
                                        app.setChannels(channelTypes);
                                        intent.setClass(LiveTvActivity.this, LivePlayActivity.class);
                                        startActivityForResult(intent, 7832);
                                    }

                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(LiveTvActivity.this);
                    builder.setView(editText);
                    builder.setMessage("Enter Code").setPositiveButton("OK", dialogClickListener)
                            .setNegativeButton("Cancel", dialogClickListener).show();
                }
            }
        });

        liveChannelsView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.e("List Ke down", String.valueOf(keyCode));
                // The listener sees both the down and the up of a key, and a page moves once.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Y and N page back ten items, and U and B page forward ten, clamped to the list.
                // From position 3, back goes to 0. With 25 items, forward from position 20 goes to
                // 24.
                if (keyCode == KeyEvent.KEYCODE_Y || keyCode == KeyEvent.KEYCODE_N) {
                    liveChannelsView.setSelection(Math.max(0, liveChannelsView.getSelectedItemPosition() - 10));

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_U || keyCode == KeyEvent.KEYCODE_B) {
                    int destPosition = Math.min(liveChannelsView.getCount() - 1, liveChannelsView.getSelectedItemPosition() + 10);
                    liveChannelsView.setSelection(destPosition);
                    // A duration of 0 makes the jump immediate and puts the target row at the top
                    // edge.
                    liveChannelsView.smoothScrollToPositionFromTop(destPosition, 0, 0);

                    return true;
                }

                return false;
            }
        });

        liveChannelsView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputes the page label and the custom scroll wheel on each scroll. The label
                // counts in twenties and the wheel counts rows of five. With 45 channels and
                // position 25 first visible, the label reads "Page: 2/3", and the wheel sits at
                // 5/(9-4) = 1, the bottom of the track. Any exception inside blanks the label.
                TextView tv = (TextView) findViewById(R.id.livetv_channel_pages);

                try {
                    int firstPos = liveChannelsView.getFirstVisiblePosition();
                    int size = channelTypes.get(selectedCategory).getChannelList().size();
                    int firstPosR5 = firstPos / 5;
                    int sizeR5 = size / 5;
                    if (size % 5 != 0)
                        sizeR5++;
                    int sizeR20 = size / 20;
                    if (size % 20 != 0)
                        sizeR20++;
                    int firstPosR20 = firstPos / 20 + 1;
                    // An empty category reads "Page: 0/0" rather than 1/0.
                    if (sizeR20 == 0)
                        firstPosR20 = 0;

                    tv.setText("Page: " + Integer.toString(firstPosR20) + "/" + Integer.toString(sizeR20));
                    ImageView scrollBar = (ImageView) LiveTvActivity.this.findViewById(R.id.livetv_scrollwheel_img);
                    scrollBar.setY((findViewById(R.id.livetv_scrollbar_img).getHeight() - scrollBar.getHeight()) * ((float) firstPosR5 / (sizeR5 - 4)));
                } catch (Exception e) {
                    tv.setText("");
                }
            }
        });

        // The favourite, sort and lock buttons run the same actions as the W, R and Q keys and
        // their colour and F-key twins in onKeyDown. Refresh has only this button.
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addToFavorite();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchSortMode();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadChannels();
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askLockedChannelPassword();
            }
        });

        // These focus listeners set the same picture whether focus arrives or leaves.
        favoriteButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                favoriteButton.setImageResource(R.drawable.tvkeygreen);
            }
        });

        refreshButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshButton.setImageResource(R.drawable.tvkeyred);
            }
        });

        lockButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lockButton.setImageResource(R.drawable.tvkeyyellow);
            }
        });

        // Returning false lets the click listener still fire after the touch.
        favoriteButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    favoriteButton.setImageResource(R.drawable.tvkeygreen);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    favoriteButton.setImageResource(R.drawable.tvkeygreen);
                }
                return false;
            }
        });

        refreshButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    refreshButton.setImageResource(R.drawable.tvkeyred);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    refreshButton.setImageResource(R.drawable.tvkeyred);
                }
                return false;
            }
        });

        lockButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lockButton.setImageResource(R.drawable.tvkeyyellow);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    lockButton.setImageResource(R.drawable.tvkeyyellow);
                }
                return false;
            }
        });

        searchLiveLayout.setVisibility(View.GONE);
        // Search results use the full width and 70 percent of the real height, for example 756
        // pixels on a 1080-pixel screen.
        playListAdapter = new LivePlayListAdapter(realMetrics.widthPixels, (int) (realMetrics.heightPixels * 0.7));
        searchLiveLayout.setVisibility(View.GONE);
        searchList.setAdapter(playListAdapter);

        filteredChannels = new ArrayList<>();
        // Picking a search result switches to the "all" category and plays the channel there,
        // unless the channel is in the lock database.
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel ch = filteredChannels.get(position);
                if (lockDb.has(ch.getId())) {
                    Toast.makeText(LiveTvActivity.this, "Locked", Toast.LENGTH_SHORT).show();
                    return;
                }

                selectedCategory = 0;
                List<Channel> channels = channelTypes.get(selectedCategory).getChannelList();
                // Finds the result's position in category 0 by its channel number. The first match
                // wins, and a number not found there falls back to position 0. selectedCategory
                // switches to 0 without redrawing the category column or the grid.
                int chIndex = 0;
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i).getSort() == ch.getSort()) {
                        chIndex = i;
                        break;
                    }
                }

                channel = ch;
                searchLiveLayout.setVisibility(View.GONE);
                app.setChannels(channelTypes);

                stopPlayer();
                Intent intent = new Intent();
                intent.putExtra("type_id", selectedCategory);
                intent.putExtra("item_id", chIndex);
                intent.setClass(LiveTvActivity.this, LivePlayActivity.class);
                startActivityForResult(intent, 7832);
            }
        });

        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                try {
                    // Moves the search wheel along its track in proportion to the first visible
                    // row. With 30 results and row 10 first, the wheel sits halfway.
                    int firstPos = searchList.getFirstVisiblePosition();
                    int size = filteredChannels.size();

                    if (size > 10)
                        searchWheel.setY(((float) firstPos / (size - 10)) * (searchScroll.getHeight() - searchWheel.getHeight()));
                } catch (Exception ignored) {
                }
            }
        });

        searchList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterCodeLen++;
                handler.sendEmptyMessageDelayed(6, 5000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts with no digits typed. Message 6 and the DEL key reset the value to this as well.
        filterCode = "";

        // The bottom guide stays hidden until loadChannels shows it after a load. Message 7 and
        // the don't-show image hide it again.
        bottomGuide.setVisibility(View.GONE);
        donotShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomGuide.setVisibility(View.GONE);
            }
        });
        // The preview player draws on the surface holder that findViews looked up.
        player = createPlayer(this);
        player.addHolder(videoHolder);
    }

    /**
     * A player with both listeners set, as open requires. The full-screen player is made the
     * same way.
     */
    static LivePlayer createPlayer(Context context) {
        LivePlayer player = new LivePlayer(context);
        player.setOnDownloadChangeListener(new LivePlayer.OnDownloadChangeListener() {

            @Override
            public void onStartDownload() {

            }

            @Override
            public void onInfo(int what) {

            }

            @Override
            public void onChange(int p, int r) {

            }

            @Override
            public void onAfterDownload() {

            }
        });

        player.setOnMediaListener(new LivePlayer.OnLiveMediaListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

            }

            @Override
            public void onError() {

            }

        });
        return player;
    }

    /**
     * Looks up the views that the rest of the class keeps in fields. The custom channel scroll bar
     * and wheel start hidden, and whiteBack starts invisible until a channel is shown.
     */
    private void findViews() {
        //live channel initialize
        videoSurface = (SurfaceView) findViewById(R.id.live_surface);
        videoHolder = videoSurface.getHolder();
        categoriesLayout = (LinearLayout) findViewById(R.id.layout_livetype);
        liveChannelsView = (GridView) findViewById(R.id.listview_live);
        curChannelIcon = (ImageView) findViewById(R.id.description_logo);
        curChannelName = (TextView) findViewById(R.id.desc_tt);
        searchList = (ListView) findViewById(R.id.livetv_search_menu_list);
        searchScroll = (ImageView) findViewById(R.id.livetv_searchmenu_scrollbar);
        searchWheel = (ImageView) findViewById(R.id.livetv_searchmenu_scrollwheel);
        searchLayout = (LinearLayout) findViewById(R.id.livetv_search_menu_layout);
        searchLiveLayout = (LinearLayout) findViewById(R.id.layout_livetv_search);
        bottomGuide = (LinearLayout) findViewById(R.id.layout_bottom_guide);
        donotShow = (ImageView) findViewById(R.id.img_dontshow);
        findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
        findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);

        bottomText = (TextView) findViewById(R.id.bottom_textview);
        bottomTextLayout = (LinearLayout) findViewById(R.id.bottom_textview_layout);

        whiteBack = (ImageView) findViewById(R.id.ivWhiteBg);
        whiteBack.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the periodic refresh that message 9 drives. After activation succeeds, it fetches the
     * categories with the liveChannelIds value, makes the server list the new channelTypes and
     * overlays favourites and locked channels from the databases. It then rebuilds the detail
     * panel and the grid for the current category with its first channel, as onClick does. Only
     * loadChannels rebuilds the category rows, so this refresh leaves them as they are. Each
     * failure only queues the next try.
     */
    private void updateLiveChannels() {
        activationData.execute(new ITaskResult() {
            @Override
            public void onSuccess(String content) {
                getLiveChannels.request(activationData.getString("liveChannelIds"),
                        new GetLiveChannels_ResultListener() {
                            @Override
                            public void onSuccess(List<ChannelType> typeList) {
                                Log.e("loadChannel", "Success");
                                // A null list keeps the current categories and only queues the
                                // next refresh.
                                if (typeList == null) {
                                    handler.removeMessages(9);
                                    handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
                                    return;
                                }
                                // The reference itself is swapped; the old list object is left as
                                // it was.
                                channelTypes = typeList;
                                app.setChannels(channelTypes);
                                // The favourites and locked categories (index 1 and 2) are always
                                // filled from the local databases, overriding what the server sent.
                                channelTypes.get(1).setChannelList(favsDb.select());
                                channelTypes.get(2).setChannelList(lockDb.select());

                                runOnUiThread(new Runnable() {
                                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                    @Override
                                    public void run() {
                                        ((TextView) findViewById(R.id.livetv_type_heading)).setText(channelTypes.get(selectedCategory).getName());
                                        findViewById(R.id.description_logo_border).setVisibility(View.GONE);
                                        curChannelIcon.setBackground(null);
                                        curChannelIcon.setImageBitmap(null);
                                        curChannelName.setText("");
                                        findViewById(R.id.livetv_epg_1).setVisibility(View.GONE);
                                        findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
                                        findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

                                        ((TextView) findViewById(R.id.livetv_epg_time_1)).setText("");
                                        ((TextView) findViewById(R.id.livetv_epg_info_1)).setText("");
                                        ((TextView) findViewById(R.id.livetv_epg_time_2)).setText("");
                                        ((TextView) findViewById(R.id.livetv_epg_info_2)).setText("");
                                        ((TextView) findViewById(R.id.livetv_epg_time_3)).setText("");
                                        ((TextView) findViewById(R.id.livetv_epg_info_3)).setText("");

                                        liveChannelsView.setAdapter(null);

                                        setCategory(channelTypes.get(selectedCategory));

                                        liveChannelsView.setAdapter(liveChannelsAdapter);

                                        selectedChannel = 0;

                                        if (selectedCategory == 1) {
                                            favoriteText.setText("Delete");
                                            lockText.setText("Lock");
                                        } else if (selectedCategory == 2) {
                                            favoriteText.setText("Favourite");
                                            lockText.setText("Unlock");
                                        } else {
                                            favoriteText.setText("Favourite");
                                            lockText.setText("Lock");
                                        }
                                    }
                                });

                                // A null or empty category only hides the custom scroll bar,
                                // because the panel was already cleared above.
                                if (channelTypes.get(selectedCategory).getChannelList() == null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                                            findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
                                        }
                                    });
                                } else if (channelTypes.get(selectedCategory).getChannelList().size() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                                            findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    channel = channelTypes.get(selectedCategory).getChannelList().get(selectedChannel);

                                    // A category with fewer than 20 channels goes without the
                                    // custom scroll bar. With 20 or more the bar shows and the
                                    // grid returns to the top.
                                    if (channelTypes.get(selectedCategory).getChannelList().size() < 20) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                liveChannelsView.setVerticalScrollBarEnabled(false);
                                                findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                                                findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                liveChannelsView.smoothScrollToPosition(0);
                                                findViewById(R.id.livetv_scrollwheel_img).setY(0);

                                                liveChannelsView.setVerticalScrollBarEnabled(true);
                                                findViewById(R.id.livetv_scrollbar_img).setVisibility(View.VISIBLE);
                                                findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }

                                    runOnUiThread(new Runnable() {
                                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                        @Override
                                        public void run() {
                                            findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);
                                            try {
                                                loadProgramInformation();
                                            } catch (JSONException e) {
                                            }

                                            whiteBack.setVisibility(View.VISIBLE);
                                            curChannelIcon.setImageResource(R.drawable.picture);
                                            curChannelIcon.setBackground(null);
                                        }
                                    });
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses adapter item 0, the first channel of the
                                            // category that setCategory handed over. Message 8,
                                            // half a second later, selects that item in the grid.
                                            Channel channel = (Channel) liveChannelsAdapter.getItem(0);

                                            if (channel.getLogo() != null) {
                                                int size = DeviceScreenDimensions.getDefaultWidth() / 7;
                                                MakeShot.fromView(LiveTvActivity.this, curChannelIcon, channel.getLogo(), size, size, true);

                                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                                                layoutParams.setMargins(9, 9, 9, 9);
                                                curChannelIcon.setLayoutParams(layoutParams);
                                            } else {
                                                curChannelIcon.setImageResource(R.drawable.tv_default);

                                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                                                layoutParams.setMargins(0, 0, 0, 0);
                                                curChannelIcon.setLayoutParams(layoutParams);
                                            }

                                            curChannelName.setText(channel.getSort() + " " + channel.getName());

                                            highlightSelected(selectedCategory, channelTypes.size());
                                            liveChannelsView.requestFocus();
                                            handler.sendEmptyMessageDelayed(8, 500);
                                        }
                                    });
                                }
                                handler.removeMessages(9);
                                handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
                            }

                            @Override
                            public void onError(Throwable tr) {
                                handler.removeMessages(9);
                                handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
            }

            @Override
            public void onFail() {
                handler.removeMessages(9);
                handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Main-thread handler for the screen's timed work, keyed by message number. 4 checks for an
     * update, 6 counts down the search overlay, 7 hides the bottom guide, 8 selects the first grid
     * item and 9 refreshes the channels. Because it runs on the main looper, its cases touch views
     * directly.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    Log.e("Handle message", "loadUpgradeInfo");
                    checkUpdate();
                    break;
                case 6:
                    // Each message 6 undoes one increment. When the count reaches 0, the overlay
                    // closes and the typed digits are dropped. For example, two digits post two
                    // messages, and only the second one hides the overlay.
                    if (0 < filterCodeLen)
                        filterCodeLen--;
                    if (filterCodeLen == 0) {
                        searchLiveLayout.setVisibility(View.GONE);
                        filterCode = "";
                    }
                    break;
                case 7:
                    bottomGuide.setVisibility(View.GONE);
                    break;
                case 8:
                    // Selects the first grid item and marks only its border. Before the grid has
                    // children, child is null and the border update throws into the empty catch,
                    // so the borders stay as they were.
                    View child = liveChannelsView.getChildAt(0);
                    if (child != null) {
                        child.setSelected(true);
                    }

                    liveChannelsView.setSelection(0);

                    for (int i = 1; i < liveChannelsView.getChildCount(); i++) {
                        ((ImageView) liveChannelsView.getChildAt(i).findViewById(R.id.txt_channel_sort_border)).setImageResource(R.drawable.tv02);
                    }
                    try {
                        ((ImageView) child.findViewById(R.id.txt_channel_sort_border)).setImageResource(R.drawable.tv_highlight01);
                    } catch (Exception ignored) {
                    }

                    break;
                // This is the periodic refresh. Every outcome of updateLiveChannels, whether
                // success, null list, fetch error or failed activation, queues the next 9 five
                // minutes later, so the loop keeps running until onDestroy drops it.
                case 9:
                    updateLiveChannels();
                    break;
            }
        }
    };

    /**
     * True between onResume and onPause. relogin retries a failed activation only while this flag
     * is true.
     */
    boolean isWorking = false;

    /**
     * The initial load and reload path. It fetches the categories and copies them into the
     * existing channelTypes list. Then, on the UI thread, it builds the category rows, refills
     * favourites and locked channels from the databases, shows the current category with its first
     * channel and starts the preview. A null list goes to onError. Both outcomes dismiss the
     * loading dialog and queue message 9 for five minutes later.
     */
    private void loadChannels() {
        getLiveChannels.request(activationData.getString("liveChannelIds"), new GetLiveChannels_ResultListener() {
            @Override
            public void onSuccess(List<ChannelType> typeList) {
                Log.e("loadChannel", "on onSuccess");
                if (typeList == null) {
                    Log.e("loadChannel", "typeList null");
                    onError(null);
                    return;
                }

                channelTypes.clear();
                channelTypes.addAll(typeList);

                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void run() {
                        addTypeView();
                        refreshFavs();
                        refreshLocked();

                        // channelsLayout stays null when addTypeView returned early because no
                        // categories arrived, and then only the next refresh is queued.
                        if (channelsLayout == null) {
                            Log.e("loadChannel", "channelsLayout null");
                            handler.removeMessages(9);
                            handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
                        } else {
                            highlightSelected(selectedCategory, channelTypes.size());
                            setCategory(channelTypes.get(selectedCategory));

                            if (channelTypes.get(selectedCategory).getChannelList() != null && !channelTypes.get(selectedCategory).getChannelList().isEmpty()) {
                                findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);

                                whiteBack.setVisibility(View.VISIBLE);
                                curChannelIcon.setImageResource(R.drawable.picture);
                                Channel channel = (Channel) liveChannelsAdapter.getItem(0);
                                // As elsewhere, 20 or more channels show the custom scroll bar. A
                                // shorter list leaves the bar's visibility unchanged here.
                                if (channelTypes.get(selectedCategory).getChannelList().size() >= 20) {
                                    findViewById(R.id.livetv_scrollbar_img).setVisibility(View.VISIBLE);
                                    findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.VISIBLE);
                                }

                                LiveTvActivity.this.channel = channel;
                                try {
                                    loadProgramInformation();
                                } catch (JSONException e) {
                                }
                                curChannelIcon.setBackground(null);
                                if (channel.getLogo() != null) {
                                    int size = DeviceScreenDimensions.getDefaultWidth() / 7;
                                    MakeShot.fromView(LiveTvActivity.this, curChannelIcon, channel.getLogo(), size, size, true);

                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                                    layoutParams.setMargins(9, 9, 9, 9);
                                    curChannelIcon.setLayoutParams(layoutParams);
                                } else {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                                    layoutParams.setMargins(0, 0, 0, 0);
                                    curChannelIcon.setLayoutParams(layoutParams);
                                }

                                findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);
                                curChannelName.setText(channel.getSort() + " " + channel.getName());
                                liveChannelsView.requestFocus();
                                bottomGuide.setVisibility(View.VISIBLE);
                            }

                            // Outside the block above, channel means the activity's field, which
                            // is set above when the category has channels. A null field is ignored
                            // by the static openChannel, and a locked channel outside the locked
                            // category is not previewed.
                            openChannel(channel);
                        }

                        Log.e("load data", "call all delay");
                        // The guide hides after five seconds and the first grid item is selected
                        // after half a second.
                        handler.sendEmptyMessageDelayed(7, 5000);
                        handler.sendEmptyMessageDelayed(8, 500);
                        loadingDialog.dismiss();
                        handler.removeMessages(9);
                        handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
                    }
                });
            }

            @Override
            public void onError(Throwable tr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.data_load_fail), Toast.LENGTH_SHORT).show();
                        // As after a load, the dialog goes and the next refresh comes in 5 minutes.
                        loadingDialog.dismiss();
                        handler.removeMessages(9);
                        handler.sendEmptyMessageDelayed(9, 5 * 60 * 1000);
                    }
                });
                Log.e("loadChannel", "on fail");
            }

            @Override
            public void onFinish() {
                Log.e("loadChannel", "on finish");
            }
        });
    }

    /**
     * Returns 0 when the package lookup fails, so any server version code above 0 then counts as
     * newer.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    /**
     * Whatever the result or error, the flag is cleared and relogin runs. When the first APK in
     * the version list is newer than this app, its download starts first.
     */
    private void checkUpdate() {
        // The flag stays set while the request is out, and both callbacks clear it.
        updateChecked = true;
        CheckUpdate checkUpdate = new CheckUpdate();
        checkUpdate.request(getPackageName(), new CheckUpdate_ResultListener() {

            @Override
            public void onSuccess(final List<App> versionList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (versionList != null && versionList.size() > 0 && versionList.get(0).getVerCode() > getVersionCode()) {
                            downloadUpdate();
                        }
                        updateChecked = false;
                        // relogin runs after the check whether or not a download started, so the
                        // channel load goes ahead even when DownloadActivity has been opened.
                        relogin();
                    }
                });
            }

            @Override
            public void onError(Throwable tr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateChecked = false;
                        relogin();
                    }
                });
            }

            @Override
            public void onFinish() {
                Log.e("checkUpdate", "onFinish");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each full-screen launch from this screen uses request code 7832. A RESULT_OK from it
        // ends this activity and then the whole process: finish, then killProcess on the app's own
        // pid, then System.exit.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7832) {
            if (resultCode == RESULT_OK) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Handles a click on a category row. The row's tag becomes selectedCategory and the detail
        // panel is cleared. The grid then loads that category, through the code dialog when it is
        // locked, and the action labels follow the category. The first channel then fills the
        // panel, with its logo loaded by Picasso using fit() instead of MakeShot.
        selectedCategory = (Integer) v.getTag();
        updateChannelSelection(selectedCategory, channelTypes.size());
        ((TextView) findViewById(R.id.livetv_type_heading)).setText(channelTypes.get(selectedCategory).getName());
        whiteBack.setVisibility(View.INVISIBLE);
        findViewById(R.id.description_logo_border).setVisibility(View.GONE);
        curChannelIcon.setBackground(null);
        curChannelIcon.setImageBitmap(null);
        curChannelName.setText("");
        findViewById(R.id.livetv_epg_1).setVisibility(View.GONE);
        findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
        findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.livetv_epg_time_1)).setText("");
        ((TextView) findViewById(R.id.livetv_epg_info_1)).setText("");
        ((TextView) findViewById(R.id.livetv_epg_time_2)).setText("");
        ((TextView) findViewById(R.id.livetv_epg_info_2)).setText("");
        ((TextView) findViewById(R.id.livetv_epg_time_3)).setText("");
        ((TextView) findViewById(R.id.livetv_epg_info_3)).setText("");

        // Detaching the adapter and attaching it again after setCategory makes the grid drop its
        // old item views and selection and build new ones.
        liveChannelsView.setAdapter(null);

        setCategory(channelTypes.get(selectedCategory));

        liveChannelsView.setAdapter(liveChannelsAdapter);

        selectedChannel = 0;

        // The labels follow the category index: index 1 offers Delete, index 2 offers Unlock, and
        // every other index offers Favourite and Lock.
        if (selectedCategory == 1) {
            favoriteText.setText("Delete");
            lockText.setText("Lock");
        } else if (selectedCategory == 2) {
            favoriteText.setText("Favourite");
            lockText.setText("Unlock");
        } else {
            favoriteText.setText("Favourite");
            lockText.setText("Lock");
        }

        if (channelTypes.get(selectedCategory).getChannelList() != null) {
            if (channelTypes.get(selectedCategory).getChannelList().size() == 0) {
                findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
            } else {
                channel = channelTypes.get(selectedCategory).getChannelList().get(selectedChannel);

                if (channelTypes.get(selectedCategory).getChannelList().size() < 20) {
                    liveChannelsView.setVerticalScrollBarEnabled(false);
                    findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                    findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
                } else {
                    liveChannelsView.smoothScrollToPosition(0);
                    findViewById(R.id.livetv_scrollwheel_img).setY(0);

                    liveChannelsView.setVerticalScrollBarEnabled(true);
                    findViewById(R.id.livetv_scrollbar_img).setVisibility(View.VISIBLE);
                    findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);
                try {
                    loadProgramInformation();
                } catch (JSONException e) {
                }

                curChannelIcon.setImageResource(R.drawable.picture);
                Channel channel = (Channel) liveChannelsAdapter.getItem(0);

                whiteBack.setVisibility(View.VISIBLE);
                curChannelIcon.setBackground(null);
                if (channel != null) {
                    if (!TextUtils.isEmpty(channel.getLogo())) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                        layoutParams.setMargins(9, 9, 9, 9);
                        curChannelIcon.setLayoutParams(layoutParams);
                        Picasso.with(this).load(channel.getLogo()).fit().noFade().into(curChannelIcon);
                    } else {
                        curChannelIcon.setImageResource(R.drawable.tv_default);

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        curChannelIcon.setLayoutParams(layoutParams);
                    }

                    curChannelName.setText(channel.getSort() + " " + channel.getName());

                    highlightSelected(selectedCategory, channelTypes.size());
                    liveChannelsView.requestFocus();
                    // Message 8 selects the first item half a second later, after the grid has
                    // rebuilt.
                    handler.sendEmptyMessageDelayed(8, 500);
                }
            }
        } else {
            Toast.makeText(this, "No item", Toast.LENGTH_SHORT).show();
            findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
            findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup runs in this order: log in to PPCore with the numeric serial, create the guide
        // cache, find and wire up the views, show the loading dialog and send message 4. The
        // update check that message 4 starts leads through relogin to the first loadChannels.
        // Message 4 is queued again for a minute later, so the check and a full reload happen a
        // second time.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetv);

        app = (Motutv1Application) getApplication();
        context = this;
        findViewById(R.id.description_logo_border).setVisibility(View.GONE);
        findViewById(R.id.livetv_epg_1).setVisibility(View.GONE);
        findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
        findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

        favoriteText = (TextView) findViewById(R.id.txt_favourite);
        lockText = (TextView) findViewById(R.id.txt_lock);

        // The serial must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException before any view is set up.
        int result = PPCore.login4(this, Integer.parseInt(app.getSerialNo()));
        Log.d("OnCreate", "login4(): " + result);

        Epg.create();
        // findViews must run first because initializeViews uses the views it looks up (the
        // grid, search list, overlay, video holder). Swapping the two leads to
        // NullPointerExceptions.
        findViews();
        initializeViews();
        loadingDialog.show();
        Log.e("Oncreate", "Oncreate");
        handler.sendEmptyMessage(4);
        handler.sendEmptyMessageDelayed(4, 60000);

        TextView viewSnTest = (TextView) findViewById(R.id.sntesttosee);
        viewSnTest.setText(app.getSerialNo());
    }

    /**
     * Called before each full-screen launch and in onDestroy. It also turns PPCore logging on. The
     * same player object is used again when a later grid selection calls openChannel.
     */
    private void stopPlayer() {
        PPCore.setLog(true);
        player.close();
        player.closePlayer();
        player.stop();

        player.slowDownPolling();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and closes both databases before the player stops and the PPCore
        // session that login4 opened in onCreate ends.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (favsDb != null) {
            favsDb.close();
        }

        if (lockDb != null) {
            lockDb.close();
        }

        // Queued refreshes and other messages would run on the closed screen.
        handler.removeCallbacksAndMessages(null);
        stopPlayer();
        PPCore.logout();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles keys at the activity level. E and L open the lock dialog and still go through
        // the chain below. N and B return true at once. DPAD_DOWN returns true on the last row of
        // five. LEFT and DEL go back to the category column, and RIGHT enters the grid at its
        // first item. Digits feed the search, and Q, W and R with their colour and F-key twins run
        // lock, favourite and sort. Any key that is not returned early reaches super.onKeyDown.
        Log.e("KeyDown", String.valueOf(keyCode));

        if (keyCode == KeyEvent.KEYCODE_E || keyCode == KeyEvent.KEYCODE_L) {
            askLockedChannelPassword();
        }

        if (keyCode == KeyEvent.KEYCODE_N) { //page up
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_B) { //page down
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { //down
            // This applies only when no search is pending and the grid has focus. For example, 12
            // channels form three rows of five, and from position 10 the row 2 plus 1 equals 3, so
            // the key is consumed.
            if (0 == filterCodeLen && liveChannelsView.isFocused()) {
                int firstPos = liveChannelsView.getSelectedItemPosition();
                int firstPosR5 = firstPos / 5;
                int size = channelTypes.get(selectedCategory).getChannelList().size();
                int sizeR5 = size / 5;
                if (size % 5 != 0)
                    sizeR5++;

                if (firstPosR5 + 1 == sizeR5) {
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { //left
            // Clears the channel panel and sends focus back to the current category row, and the
            // key then also reaches super.onKeyDown. channelsLayout must already exist, which
            // takes a completed loadChannels.
            whiteBack.setVisibility(View.INVISIBLE);
            findViewById(R.id.description_logo_border).setVisibility(View.GONE);
            curChannelIcon.setBackground(null);
            curChannelIcon.setImageBitmap(null);
            curChannelName.setText("");
            findViewById(R.id.livetv_epg_1).setVisibility(View.GONE);
            findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
            findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.livetv_epg_time_1)).setText("");
            ((TextView) findViewById(R.id.livetv_epg_info_1)).setText("");
            ((TextView) findViewById(R.id.livetv_epg_time_2)).setText("");
            ((TextView) findViewById(R.id.livetv_epg_info_2)).setText("");
            ((TextView) findViewById(R.id.livetv_epg_time_3)).setText("");
            ((TextView) findViewById(R.id.livetv_epg_info_3)).setText("");

            channelsLayout[selectedCategory].requestFocus();
            findViewById(R.id.four_button_layout).setVisibility(View.GONE);
            updateChannelSelection(selectedCategory, channelTypes.size());
        } else if (keyCode == KeyEvent.KEYCODE_DEL) { //back
            // DEL works as back. From the grid it returns to the category column, with the search
            // overlay open it closes the overlay, and otherwise the activity closes through
            // onBackPressed. This branch always returns true.
            if (liveChannelsView.isFocused()) {
                findViewById(R.id.description_logo_border).setVisibility(View.GONE);
                curChannelIcon.setBackground(null);
                curChannelIcon.setImageBitmap(null);
                curChannelName.setText("");
                findViewById(R.id.livetv_epg_1).setVisibility(View.GONE);
                findViewById(R.id.livetv_epg_2).setVisibility(View.GONE);
                findViewById(R.id.livetv_epg_3).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.livetv_epg_time_1)).setText("");
                ((TextView) findViewById(R.id.livetv_epg_info_1)).setText("");
                ((TextView) findViewById(R.id.livetv_epg_time_2)).setText("");
                ((TextView) findViewById(R.id.livetv_epg_info_2)).setText("");
                ((TextView) findViewById(R.id.livetv_epg_time_3)).setText("");
                ((TextView) findViewById(R.id.livetv_epg_info_3)).setText("");

                channelsLayout[selectedCategory].requestFocus();
                findViewById(R.id.four_button_layout).setVisibility(View.GONE);
                updateChannelSelection(selectedCategory, channelTypes.size());
            } else if (searchLiveLayout.getVisibility() == View.VISIBLE) {
                searchLiveLayout.setVisibility(View.GONE);
                filterCode = "";
            } else {
                super.onBackPressed();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { //right
            // From the category column, RIGHT enters the grid at item 0 and shows that channel, as
            // onClick does after loading a category. When the grid already has focus, the key is
            // consumed. A null or empty category passes the key to super.
            if (liveChannelsView.isFocused()) {
                return true;
            }
            selectedChannel = 0;

            if (channelTypes.get(selectedCategory).getChannelList() == null) {
                return super.onKeyDown(keyCode, event);
            }

            if (channelTypes.get(selectedCategory).getChannelList().size() == 0) {
                findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
                return super.onKeyDown(keyCode, event);
            }

            channel = channelTypes.get(selectedCategory).getChannelList().get(selectedChannel);

            if (channelTypes.get(selectedCategory).getChannelList().size() < 20) {
                liveChannelsView.setVerticalScrollBarEnabled(false);
                findViewById(R.id.livetv_scrollbar_img).setVisibility(View.GONE);
                findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.GONE);
            } else {
                liveChannelsView.smoothScrollToPosition(0);
                findViewById(R.id.livetv_scrollwheel_img).setY(0);

                liveChannelsView.setVerticalScrollBarEnabled(true);
                findViewById(R.id.livetv_scrollbar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.livetv_scrollwheel_img).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);
            try {
                loadProgramInformation();
            } catch (JSONException e) {
            }

            whiteBack.setVisibility(View.VISIBLE);
            // getItem(0) reads from the adapter, which holds the category last passed to
            // setCategory.
            Channel channel = (Channel) liveChannelsAdapter.getItem(0);

            curChannelIcon.setBackground(null);
            if (channel.getLogo() != null) {
                int size = DeviceScreenDimensions.getDefaultWidth() / 7;
                MakeShot.fromView(this, curChannelIcon, channel.getLogo(), size, size, true);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                layoutParams.setMargins(9, 9, 9, 9);
                curChannelIcon.setLayoutParams(layoutParams);
            } else {
                curChannelIcon.setImageResource(R.drawable.tv_default);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) curChannelIcon.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                curChannelIcon.setLayoutParams(layoutParams);
            }

            curChannelName.setText(channel.getSort() + " " + channel.getName());

            findViewById(R.id.four_button_layout).setVisibility(View.VISIBLE);

            highlightSelected(selectedCategory, channelTypes.size());
            liveChannelsView.requestFocus();

            handler.sendEmptyMessageDelayed(8, 500);
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) { //numeric
            onFilterCodeChar(keyCode);
        } else if (keyCode == KeyEvent.KEYCODE_Q || keyCode == KeyEvent.KEYCODE_PROG_RED || keyCode == KeyEvent.KEYCODE_F11) {
            askLockedChannelPassword();
        } else if (keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_F10) {
            addToFavorite();
        } else if (keyCode == KeyEvent.KEYCODE_R || keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_F9) {
            switchSortMode();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Drops pending guide hides and first-item selections and stops relogin retries. The
        // five-minute refresh (message 9) and the search timeouts (message 6) stay queued.
        super.onPause();

        handler.removeMessages(7);
        handler.removeMessages(8);
        isWorking = false;
    }

    @Override
    protected void onResume() {
        // Queues the guide hide and the first-item selection again and runs CheckConnection each
        // time the screen returns. isWorking lets relogin retry.
        Log.e("load data", "call all delay");
        handler.sendEmptyMessageDelayed(7, 5000);
        handler.sendEmptyMessageDelayed(8, 500);
        CheckConnection.execute(this);
        isWorking = true;

        super.onResume();
    }

    /**
     * Runs activation again and, on success, calls loadChannels. On failure it sleeps ten seconds
     * on the thread that delivers onFail and tries again. This repeats until activation succeeds
     * or onPause turns isWorking false.
     */
    private void relogin() {
        showHint("Loading");
        Log.e("Handle message", "start refresh");
        activationData.execute(new ITaskResult() {
            @Override
            public void onSuccess(String content) {
                Log.e("refresUserInfo", "succcess to login");
                loadChannels();
            }

            @Override
            public void onFail() {
                showHint("Fail to login");
                Log.e("refresUserInfo", "Fail to login");
                try {
                    Thread.sleep(10000);
                } catch (Exception ignored) {
                }
                if (isWorking)
                    relogin();
            }

            @Override
            public void onFinish() {
                Log.e("refresUserInfo", "finish");
            }
        });
    }
}
