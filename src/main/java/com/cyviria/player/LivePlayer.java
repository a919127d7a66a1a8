package com.cyviria.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.cyviria.download.BaseDownload;
import com.cyviria.download.FlvDownload;
import com.cyviria.download.FyDownload;
import com.cyviria.download.M3U8Download;
import com.cyviria.download.RlpDownload;
import com.cyviria.download.TsDownload;
import com.cyviria.ppcore.PPCore;

import java.io.IOException;

/**
 * 主播放器
 * 
 */
public class LivePlayer {

	public static final int TYPE_REAL = 1;
	public static final int TYPE_TS = 5;
	public static final int TYPE_M3U8 = 8;
	public static final int TYPE_FLV = 9;
	public static final int TYPE_FY = 10;
	int waitTime = 100;

	SurfaceHolder mHolder;
	MediaPlayer mPlayer = null;
	boolean mPlaying = false;
	boolean mReady = false;
	boolean mBuffering = false;

	BaseDownload mDownload;
	BaseDownload mDownloadOld;

	Context mContext;
	OnLiveMediaListener onMediaHandler;
	OnDownloadChangeListener onDownloadChangeListener;

	public LivePlayer(Context context) {
		mContext = context;
	}

	public void addHolder(final SurfaceHolder holder) {
		mHolder = holder;
		mHolder.addCallback(new SurfaceHolder.Callback() {

			public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
				Log.v("Surface", "format=" + format + " width=" + width + " height=" + height);
			}

			public void surfaceCreated(final SurfaceHolder holder) {
				Log.v("Surface", "Create");
				// A new player is created each time the surface appears, unless one was made before
				// it, which is kept and shown on it. A new one has no source until playVideo or the
				// polling loop sets one.
				if (mPlayer != null)
					mPlayer.setDisplay(holder);
				else
					createMediaPlayer();
			}

			public void surfaceDestroyed(final SurfaceHolder holder) {
				Log.v("Surface", "Destory");
				// The download and the player both depend on this surface, so both are released.
				close();
				closePlayer();
			}
		});
		// Polling starts here, before open is called. Ticks do nothing until a download exists.
		mHandler.sendEmptyMessageDelayed(0, waitTime);
		PPCore.setLog(false);
	}

	public void close() {
		if (mDownload != null) {
			mDownload.release();
			mDownload = null;
			Log.v("Download", "Close");
		}
		closeOld();
		if (mHandler.hasMessages(0)) {
			// Removing what 0 ends the polling loop, because each tick reposts only itself.
			mHandler.removeMessages(0);
		}
	}

	public void closePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			Log.v("Player", "Close");
		}
		// mPlaying is cleared even without a player, so the polling loop waits for progress again.
		mPlaying = false;
	}

	public void closeOld() {
		if (mDownloadOld != null) {
			mDownloadOld.release();
			mDownloadOld = null;
		}
	}

	public void open(boolean isP2p, final int format, String playUrl) {
		Log.i("LivePlayer", "open(isP2p: "+ isP2p + ", mode = "+ format +" url: "+ playUrl +")");
		stop();
		// An old download still kept from an earlier open is released before the current one
		// takes its place, and a TYPE_REAL stream leaves no download to poll.
		closeOld();
		mDownloadOld = mDownload;
		mDownload = null;
		mReady = false;
		mPlaying = false;
		// These formats always use a direct downloader. isP2p is honoured only for TYPE_FY and
		// formats not listed here.
		if (format == TYPE_M3U8 
				|| format == TYPE_TS 
				|| format == TYPE_FLV 
				|| format == TYPE_REAL) {
			isP2p = false;
		}
		if (isP2p) {
			mDownload = new RlpDownload(); // 创建P2P下载实例
		} else {
			switch (format) {
			// TYPE_REAL creates no download. The URL is resolved through RealPlayer and handed
			// straight to playVideo.
			case TYPE_REAL:
				RealPlayer player = new RealPlayer(this.mContext);
				playUrl=player.Get_RealPlayerLink(playUrl);
				break;
			case TYPE_FY:
				mDownload = new FyDownload(); // 创建流媒体下载实例
				break;	
			case TYPE_FLV:
				mDownload = new FlvDownload(); // 创建流媒体下载实例
				break;	
			case TYPE_M3U8:
				mDownload = new M3U8Download(); // 创建流媒体下载实例
				break;
			case TYPE_TS:
				mDownload = new TsDownload(); // 创建流媒体下载实例
				break;
			}
		}
		if(format==TYPE_REAL){
			Log.i("REAL", "open(): start download.");
			// onDownloadChangeListener is used without a null check here, in the polling loop and
			// in the info listener, so it must be set before open.
			onDownloadChangeListener.onStartDownload();
			playVideo(playUrl);
		}else if (mDownload != null) {
			Log.i("LivePlayer", "open(): start download.");
			onDownloadChangeListener.onStartDownload();
			Log.i("LivePlayer", "open(isP2p: "+ isP2p + ", mode = "+ format +" url: "+ playUrl +") ***modified ");
			// With a null URL the download is created but not started.
			if (playUrl != null) {
				mDownload.start(playUrl); // 开始下载
				// This resets the interval that slowDownPolling raised to 1500 ms.
				waitTime=100;
				mHandler.sendEmptyMessageDelayed(0, waitTime); // 启动轮询
			}
		}
	}

	public void playVideo(final String url){
		Log.v("FinalDownload REAL", "Url=" + url); // 得到视频文件
		// The previous player and the old download are released before the new player is built.
		closePlayer();
		closeOld();
		try {
			createMediaPlayer();
		mPlayer.setDataSource(url);
		mPlayer.prepareAsync();
		// createMediaPlayer clears mPlaying, so the flag is set only once the new player has its
		// source.
		mPlaying = true;
		// Once the source is set, polling slows to 1500 ms, and open sets it back to 100 ms.
		slowDownPolling();
	} catch (IOException e) {
		e.printStackTrace();
		onMediaHandler.onError();
	} catch (IllegalStateException e) {
		e.printStackTrace();
		onMediaHandler.onError();
	} catch (SecurityException e) {
		e.printStackTrace();
		onMediaHandler.onError();
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
		onMediaHandler.onError();
	}
	}
	
	public void pause() {
		if (mPlayer != null) {
			if (mPlaying) {
				mPlayer.pause();
				Log.v("Player", "Pause");
			}
		}
	}

	/**
	 * Creates a player with display and listeners but no data source, so callers must set the
	 * source and call prepareAsync. mPlaying is always false afterwards.
	 */
	public void createMediaPlayer() {
		Log.i("main", "create MediaPlayer");
		mPlaying = false;
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDisplay(mHolder);
		mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
				Log.v("Player", "Size=" + width + "x" + height);
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
				Log.v("Player", "Precent=" + percent);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(final MediaPlayer mp) {
				try {
					mp.stop();
					mp.release();
				} catch (Exception e) {
				}
				// The released player is dropped, so pause and close find none.
				mPlayer = null;
				Log.v("Player", "Complete");
			}
		});
		mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
				Log.v("Player", "Info=" + what + ":" + extra);
				PPCore.DbgMsg("Info=" + what + ":" + extra);
				// mBuffering follows MediaPlayer's own stall state. It is set on BUFFERING_START
				// and cleared on BUFFERING_END.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
					mBuffering = true;
				else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
					mBuffering = false;
				onDownloadChangeListener.onInfo(what);
				return false;
			}
		});
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(final MediaPlayer mp) {
				Log.v("Player", "Prepared");
				// Playback starts automatically once preparation finishes, and onMediaHandler must
				// be set by then.
				mPlayer.start();
				onMediaHandler.onPrepared(mp);
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {

				Log.v("Player", "Error=" + what + ":" + extra);
				onMediaHandler.onError();
				// Returning false makes MediaPlayer call the completion listener too, which stops
				// and releases the player.
				return false;
			}
		});
	}

	/**
	 * 播放控制器，循环监听IPMacro下载组件的进度状态，实现播放
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message m) {
			// The message is reposted first, so every early return still keeps the loop alive.
			// close removes what 0 to end it.
			mHandler.sendEmptyMessageDelayed(0, waitTime); // 反复调用
			if (mDownload == null)
				return;
			final boolean isEof = mDownload.isEof();
			final boolean isFinish = mDownload.isFinish();
			final int p = mDownload.getProgress(); // 进度1
			final int r = mDownload.getRate(); // 速率1
			final int d = mDownload.getDuration(); // 播放时间
			Log.i("LivePlayer", "progress1: "+p+ ", progress2: "+mDownload.getProgress2()+", duration: "+ d +", rate: "+r/1024+", rate2: " + mDownload.getRate2()/1024);
			onDownloadChangeListener.onChange(p, r);

			if (!mReady) { // 如果视频文件还没准备好，则尝试准备视频

				if (!mDownload.prepare()){
					return; // 视频文件没准备好，则继续循环
				}
				Log.v("Download", "Url=" + mDownload.getPlayUrl()); // 得到视频文件
				mReady = true; // 准备完成
				// closePlayer and createMediaPlayer both leave mPlaying false, so playback resumes
				// through the 50% branch below with the new URL.
				if (mPlayer != null && mPlaying) { // 如果播放器仍在播放，则重建播放器
					closePlayer();
					createMediaPlayer();
				} 
			} 
			if(mPlaying){
				int pos=p;
				
				// Falls back to the progress value when the player has been released or is null,
				// cases where getCurrentPosition throws.
				try {
					pos=mPlayer.getCurrentPosition();
				} catch (IllegalStateException e) {
				}catch (NullPointerException e) {
				}
				Log.i("LivePlayer", "position：" + (d - pos) + "  " + pos);
			}else{
				// 没有播放时
				if (p >= 50) { // 缓冲达到50%，开始播放
					onDownloadChangeListener.onAfterDownload();
					mDownload.cleanUp(); // 进行资源汇总计算
					final String url = mDownload.getPlayUrl(); // 得到视频文件
					Log.v("FinalDownload", "Url=" + url); // 得到视频文件
					// The same start as a TYPE_REAL stream: a failure leaves mPlaying false, so the next
					// tick tries again.
					playVideo(url);
				}
			}
		}
	};

	/**
	 * 重新启动循环，间隔改为1.5秒
	 */
	public void slowDownPolling() {
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		waitTime=1500;
		mHandler.sendEmptyMessageDelayed(0, waitTime);
	}

	/**
	 * 关联下载监听接口，用于处理下载信息
	 * 
	 * @param listener
	 *            下载监听接口
	 */
	public void setOnDownloadChangeListener(final OnDownloadChangeListener listener) {
		this.onDownloadChangeListener = listener;
	}

	/**
	 * 关联媒体控制接口，用于处理媒体播放信息
	 * 
	 * @param listener
	 *            媒体控制接口
	 */
	public void setOnMediaListener(final OnLiveMediaListener listener) {
		this.onMediaHandler = listener;
	}

	public void stop() {
		if (mDownload != null) {
			mDownload.stop();
			Log.v("Download", "Stop");
		}
	}

	/**
	 * 流媒体控制接口,用于处理流媒体信息
	 * 
	 * 
	 */
	public interface OnLiveMediaListener {
		/**
		 * 错误回调
		 */
		public void onError();
		/**
		 * 播放准备时调用
		 * 
		 * @param player
		 *            流媒体播放器
		 */
		public void onPrepared(MediaPlayer player);
	}

	/**
	 * 流媒体播放信息监听接口,用于处理流媒体下载信息
	 * 
	 * 
	 */
	public interface OnDownloadChangeListener {
		/**
		 * 缓存结束时调用
		 */
		public void onAfterDownload();
	
		/**
		 * 进度更新
		 * 
		 * @param p
		 *            进度
		 * @param r
		 *            速率
		 */
		public void onChange(int p, int r);
		/**
		 * 缓存开始时调用
		 */
		public void onStartDownload();
	
		/**
		 * 播放器信息回调
		 * 
		 * @param what
		 */
		public void onInfo(int what);
	}

	
}
