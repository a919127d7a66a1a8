package com.alrevio.motutv1;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.TextView;

import com.homefortv.buzziptv.R;
import com.cyviria.player.LivePlayer;
import com.alrevio.motutv1.app.Motutv1Application;
import com.alrevio.motutv1.ipm_requests.AccessRecord;
import com.alrevio.motutv1.ipm_requests.AccessRecord_ResultListener;
import com.alrevio.motutv1.model.Channel;

import java.util.List;

/**
 * Full-screen player. It plays channel item_id of category type_id from the lists that
 * LiveTvActivity handed to the application, and the channel keys step through that list.
 */
public class LivePlayActivity extends Activity {

    List<Channel> channels;
    /**
     * Index of the channel playing, in channels.
     */
    int selectedChannel = 0;

    LivePlayer player;
    TextView channelCode, channelName;

    /**
     * Plays channel index, wrapping at both ends of the list, shows its number and name and
     * records the access on the server.
     */
    private void playChannel(int index) {
        selectedChannel = (index + channels.size()) % channels.size();
        Channel channel = channels.get(selectedChannel);
        channelCode.setText(LiveTvActivity.formatCode(channel.getSort()));
        channelName.setText(channel.getName());
        LiveTvActivity.openChannel(player, channel);

        new AccessRecord().request(this, String.valueOf(channel.getId()), new AccessRecord_ResultListener() {
            @Override
            public void onSuccess() {
                Log.e("accessRecord", "onSuccess");
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e("accessRecord", "onError", throwable);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveplay);

        Motutv1Application app = (Motutv1Application) getApplication();
        channels = app.getChannels().get(getIntent().getIntExtra("type_id", 0)).getChannelList();
        channelCode = (TextView) findViewById(R.id.play_channel_code);
        channelName = (TextView) findViewById(R.id.play_channel_name);

        player = LiveTvActivity.createPlayer(this);
        player.addHolder(((SurfaceView) findViewById(R.id.play_surface)).getHolder());
        playChannel(getIntent().getIntExtra("item_id", 0));
    }

    /**
     * UP and DOWN step to the previous and next channel. DEL, the remote's back key, returns to
     * the channel list, and BACK ends the player with RESULT_OK, on which LiveTvActivity ends the
     * app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            playChannel(selectedChannel - 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            playChannel(selectedChannel + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        player.close();
        player.closePlayer();
        super.onDestroy();
    }
}
