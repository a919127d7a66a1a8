/*
 * Robolectric tests that drive LiveTvActivity the way a remote user would. They click categories,
 * highlight grid items, press keys and type codes into dialogs, then check the channels, guide
 * texts, toasts and started activities that result. Each test starts from a freshly launched
 * activity with the backend already running, and most first call Screen.refresh so the channel
 * lists are loaded. Backend.answers lets a test replace the answer for one request path, and
 * tearDown clears it so the change cannot reach the next test.
 */
package com.alrevio.motutv1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.homefortv.buzziptv.R;
import com.alrevio.motutv1.app.Motutv1Application;
import com.alrevio.motutv1.model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What LiveTvActivity does, against the backend stand-in, after the refresh button loaded the free
 * channels. All holds 18 of them, World News (001) first.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreenTest {
    /**
     * All three are recreated in setUp for each test.
     */
    ActivityController<LiveTvActivity> controller;
    LiveTvActivity activity;
    GridView grid;

    @Before
    public void setUp() throws Exception {
        Screen.startBackend();
        controller = Screen.launch();
        activity = controller.get();
        // This is the channel grid that select() moves through and that item clicks are sent to.
        grid = (GridView) activity.findViewById(R.id.listview_live);
    }

    @After
    public void tearDown() {
        // Clearing the overrides keeps one test's replaced answers from reaching the next test.
        Backend.answers.clear();
        // A test may already have ended the activity itself, as the failed-load test does, so it
        // is only ended here if it is still alive.
        if (!activity.isDestroyed())
            Screen.end(controller);
    }

    private void category(int index) throws InterruptedException {
        // channelsLayout is the category strip, and index picks a category. In these tests 1 is
        // favourites, 2 the locked channels, 3 News, 4 Sports and 7 Night.
        activity.channelsLayout[index].performClick();
        Screen.idle(0.3);
    }

    private void select(int position) throws InterruptedException {
        // Focus is taken first so the selection counts as a highlighted grid item, which is what
        // starts the preview in the tests below.
        grid.requestFocus();
        grid.setSelection(position);
        Screen.idle(0.3);
    }

    /** Types the code into the dialog in front and confirms it; gives the dialog's message. */
    private String answer(String code) throws InterruptedException {
        // This reads the latest alert dialog, so the code dialog must be the one opened last.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before typing because it names the dialog's mode, for example
        // "Create Code" when no code exists yet and "Enter Unlock Code" once one does.
        String message = shadowOf(dialog).getMessage().toString();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.dismiss();
        Screen.idle(0.3);
        return message;
    }

    /**
     * The names are listed in the adapter's order, which is the order the grid shows.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.liveChannelsAdapter.getCount(); i++)
            names.add(((Channel) activity.liveChannelsAdapter.getItem(i)).getName());
        return names;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryStripShowsCategoriesAndLockedOneAsksForItsCode() throws Exception {
        // Refresh loads the 18 free channels that the assertions below count on.
        Screen.refresh(activity);
        category(4);
        assertEquals("Sports", text(R.id.livetv_type_heading));
        // Sports holds four channels, listed in server order.
        assertEquals(List.of("Sports One", "Sports Two", "Tennis Court", "Motor Racing"), shown());

        category(7);
        assertEquals("Night", text(R.id.livetv_type_heading));
        // The first time a locked category opens, the dialog asks to create a code, and an empty
        // code is refused with a toast.
        assertEquals("Create Code", answer(""));
        assertTrue(Screen.toasts().contains("Code is Empty"));
        category(7);
        // Creating code 1234 unlocks Night at once.
        answer("1234");
        assertEquals(List.of("Late Night", "After Hours"), shown());

        // Leaving Night for News and coming back locks it again. The dialog now asks for the code
        // made above, and a wrong code keeps News on screen.
        category(3);
        category(7);
        assertEquals("Enter Unlock Code", answer("0000"));
        assertTrue(Screen.toasts().contains("Wrong Password"));
        assertEquals(List.of("World News", "City News", "Business Today", "Weather Now"), shown());
        category(7);
        answer("1234");
        // The right code shows Night's two channels.
        assertEquals(List.of("Late Night", "After Hours"), shown());
    }

    @Test
    public void selectedChannelIsPreviewedWithItsGuide() throws Exception {
        Screen.refresh(activity);
        select(0);
        // Highlighting a channel plays its stream in the preview. Screen.played holds the data
        // sources in play order, so its last entry is the newest.
        assertEquals(DataSource.toDataSource("http://media-host.example:8080/live/1.m3u8"), Screen.played.get(Screen.played.size() - 1));
        // The description shows the channel number without padding, then the name.
        assertEquals("1 World News", text(R.id.desc_tt));
        // World News has three guide entries, so all three rows are filled and shown.
        assertEquals("12-17 18:00 - 12-17 19:00", text(R.id.livetv_epg_time_1));
        assertEquals("World Report", text(R.id.livetv_epg_info_2));
        assertEquals("Weather", text(R.id.livetv_epg_info_3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.livetv_epg_3).getVisibility());

        select(1);
        assertEquals("2 City News", text(R.id.desc_tt));
        // City News has fewer entries, so the unused third row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.livetv_epg_3).getVisibility());
        select(3);
        assertEquals(DataSource.toDataSource("http://media-host.example:8080/live/4.fy"), Screen.played.get(Screen.played.size() - 1));
        // A channel with no guide data shows this text in the first row and hides the other rows.
        assertEquals("Program Information Not Found.", text(R.id.livetv_epg_time_1));
        assertEquals(View.GONE, activity.findViewById(R.id.livetv_epg_2).getVisibility());
    }

    @Test
    public void paidChannelsLoadOnlyWithAnActivationResultNamingThem() throws Exception {
        ((Motutv1Application) activity.getApplication()).setActivationResult("{\"liveChannelIds\":\"7,11,2\"}");
        Screen.refresh(activity);
        List<String> all = new ArrayList<>();
        for (Channel channel : activity.channelTypes.get(0).getChannelList())
            all.add(channel.getName());
        // 20 is the 18 free channels plus the two paid ones checked below.
        assertEquals(20, all.size());
        assertTrue(all.contains("Football Live") && all.contains("Action Movies"));
        // Paid channels whose ids are not in the result are left out.
        assertFalse(all.contains("Toon Classics") || all.contains("Premium Sports"));
    }

    @Test
    public void favouriteKeyAddsAndRemovesTheHighlightedChannel() throws Exception {
        Screen.refresh(activity);
        select(2);
        // W adds the highlighted channel, Business Today at position 2, to the favourites.
        Screen.press(activity, KeyEvent.KEYCODE_W);
        assertTrue(Screen.toasts().contains(activity.getString(R.string.favorite_success)));
        select(4);
        // The favourite button does the same for position 4, Sports One.
        activity.findViewById(R.id.btn_favourite).performClick();
        category(1);
        // The favourites category lists channels in the order they were added.
        assertEquals(List.of("Business Today", "Sports One"), shown());

        select(0);
        // F10 on a channel that is already a favourite removes it, the same toggle as adding.
        Screen.press(activity, KeyEvent.KEYCODE_F10);
        assertEquals(List.of("Sports One"), shown());
    }

    @Test
    public void lockedChannelLeavesTheListAndOpensOnlyWithItsCode() throws Exception {
        Screen.refresh(activity);
        select(1);
        // This is the first lock, so locking City News asks to create a code.
        activity.findViewById(R.id.btn_lock).performClick();
        assertEquals("Create Code", answer("1234"));
        assertTrue(Screen.toasts().contains("Lock Channel Added."));
        assertFalse(shown().contains("City News"));
        // The channel leaves All and becomes the first entry of category 2, the locked list.
        assertEquals("City News", activity.channelTypes.get(2).getChannelList().get(0).getName());

        // After a refresh City News is back in All and its description shows, but its stream is
        // not previewed.
        Screen.refresh(activity);
        select(1);
        assertEquals("2 City News", text(R.id.desc_tt));
        assertNotEquals(DataSource.toDataSource("http://media-host.example:8080/live/2.ts"), Screen.played.get(Screen.played.size() - 1));
        // Clicking it only shows the Locked toast and starts no player.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(Screen.toasts().contains("Locked"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A digit search finds it too, but picking the result opens nothing. DEL then closes the
        // search.
        Screen.press(activity, KeyEvent.KEYCODE_2);
        ListView results = (ListView) activity.findViewById(R.id.livetv_search_menu_list);
        Screen.idle(0.3);
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Screen.press(activity, KeyEvent.KEYCODE_DEL);

        category(2);
        select(0);
        // In the locked list a click asks for the code, and a wrong code starts nothing.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("Enter Code", answer("0000"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        answer("1234");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        // The right code opens the player on category 2.
        assertEquals(2, intent.getIntExtra("type_id", -1));

        // Q asks for the code to unlock the highlighted channel. Once unlocked, it leaves the
        // locked list, which is then empty.
        Screen.press(activity, KeyEvent.KEYCODE_Q);
        assertEquals("Enter Unlock Code", answer("1234"));
        assertEquals(0, activity.channelTypes.get(2).getChannelList().size());
    }

    @Test
    public void sortKeysAndButtonSwitchBetweenNameAndServerOrder() throws Exception {
        Screen.refresh(activity);
        // R sorts by name, so Business Today comes first and World News is last of the 18.
        Screen.press(activity, KeyEvent.KEYCODE_R);
        assertEquals("Business Today", shown().get(0));
        assertEquals("World News", shown().get(17));
        // F9 restores the server order.
        Screen.press(activity, KeyEvent.KEYCODE_F9);
        assertEquals("World News", shown().get(0));
        // The sort button sorts by name again.
        activity.findViewById(R.id.btn_sort).performClick();
        assertEquals("Business Today", shown().get(0));
    }

    @Test
    public void digitsSearchChannelNumbersAndPickedResultPlaysInAll() throws Exception {
        Screen.refresh(activity);
        // The search covers all channels even from category 3, as the type_id of 0 below shows.
        category(3);
        Screen.press(activity, KeyEvent.KEYCODE_1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_livetv_search).getVisibility());
        // The single digit 1 matches nine channel numbers.
        assertEquals(9, activity.filteredChannels.size());
        // Adding 0 narrows the search to numbers containing "10". formatCode pads them to three
        // digits, so sort 10 shows as 010.
        Screen.press(activity, KeyEvent.KEYCODE_0);
        List<String> found = new ArrayList<>();
        for (Channel channel : activity.filteredChannels)
            found.add(LiveTvActivity.formatCode(channel.getSort()) + " " + channel.getName());
        assertEquals(List.of("010 Cinema Classic", "101 Documentary"), found);

        ListView results = (ListView) activity.findViewById(R.id.livetv_search_menu_list);
        Screen.idle(0.3);
        // Picking Documentary opens the player at index 17 of All, the last of the 18 channels,
        // and hides the search.
        results.performItemClick(results.getChildAt(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("type_id", -1));
        assertEquals(17, intent.getIntExtra("item_id", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_livetv_search).getVisibility());

        // A digit opens the search again, and DEL closes it.
        Screen.press(activity, KeyEvent.KEYCODE_5);
        Screen.press(activity, KeyEvent.KEYCODE_DEL);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_livetv_search).getVisibility());
    }

    @Test
    public void remoteMovesBetweenStripAndGridAndPagesTheGrid() throws Exception {
        Screen.refresh(activity);
        // LEFT moves focus to the category strip and hides the four-button bar.
        Screen.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.channelsLayout[0].isFocused());
        assertEquals(View.GONE, activity.findViewById(R.id.four_button_layout).getVisibility());
        // RIGHT returns focus to the grid at its first item. The longer idle lets the move finish.
        Screen.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Screen.idle(0.6);
        assertTrue(grid.isFocused());
        assertEquals(0, grid.getSelectedItemPosition());
        assertEquals("1 World News", text(R.id.desc_tt));
        // All 18 channels fit on one page.
        assertEquals("Page: 1/1", text(R.id.livetv_channel_pages));
        Screen.press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN moves down a row and lands on Sports Two.
        assertEquals("6 Sports Two", text(R.id.desc_tt));

        // U, B, Y and N jump the selection. B goes to the last item, 17, and N goes back to the
        // first.
        Screen.press(activity, KeyEvent.KEYCODE_U);
        assertEquals(15, grid.getSelectedItemPosition());
        Screen.press(activity, KeyEvent.KEYCODE_B);
        assertEquals(17, grid.getSelectedItemPosition());
        Screen.press(activity, KeyEvent.KEYCODE_Y);
        assertEquals(7, grid.getSelectedItemPosition());
        Screen.press(activity, KeyEvent.KEYCODE_N);
        assertEquals(0, grid.getSelectedItemPosition());

        // DEL from the grid returns focus to the strip and clears the description.
        Screen.press(activity, KeyEvent.KEYCODE_DEL);
        assertTrue(activity.channelsLayout[0].isFocused());
        assertEquals("", text(R.id.desc_tt));
    }

    @Test
    public void channelListThatFailsToLoadFreesTheScreenAndClosingItStopsTheRefresh() throws Exception {
        // Replacing the channel list answer with text that is not JSON makes the load fail.
        Backend.answers.put("/channel_resource/channel/liveListNew.html", "not a channel list");
        activity.findViewById(R.id.btn_refresh).performClick();
        // The loading dialog must close even when loading fails, and waitFor gives it time to do
        // so.
        assertTrue(Screen.waitFor(() -> !activity.loadingDialog.isShowing()));
        assertTrue(Screen.toasts().contains(activity.getString(R.string.data_load_fail)));
        // Message 9, the pending refresh, is still queued after the failure, and ending the
        // activity must remove it.
        assertTrue(activity.handler.hasMessages(9));
        Screen.end(controller);
        assertFalse(activity.handler.hasMessages(9));
    }

    @Test
    public void resumingWithoutNetworkSaysSo() throws Exception {
        // With no active network, the next resume finds no connection.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Pausing and resuming runs the resume path again, and that path shows the no_network
        // toast.
        controller.pause().resume();
        assertTrue(Screen.toasts().contains(activity.getString(R.string.no_network)));
    }
}
