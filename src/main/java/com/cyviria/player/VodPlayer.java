/*
 * Plays on-demand video by running a download component and handing its play URL to an Android
 * MediaPlayer once the download reports full progress. startPlayer picks and starts a BaseDownload
 * by P2P flag and format, then a Handler loop driven by message 0 polls it, reporting progress,
 * rate and a buffer phase to the onVodPlayeListener and starting the player at 100%. The class
 * itself is every MediaPlayer listener and forwards completion, errors and info to that same
 * listener. seekTo moves the download and clears readiness so the loop builds a new player, while
 * close or loss of the surface ends download and polling. The listener must be set before
 * startPlayer, since the loop calls it without a null check.
 */
package com.cyviria.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.cyviria.download.AvDownload;
import com.cyviria.download.BaseDownload;
import com.cyviria.download.FlvDownload;
import com.cyviria.download.FyDownload;
import com.cyviria.download.M3U8Download;
import com.cyviria.download.RfpDownload;
import com.cyviria.download.TsDownload;
import com.cyviria.ppcore.PPCore;

/**
 * 主播放器
 * 
 */
public class VodPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,MediaPlayer.OnInfoListener,MediaPlayer.OnErrorListener{

	/**
	 * Format codes matched by startPlayer's switch to choose the download class when isP2p is
	 * false.
	 */
	public static final int TYPE_AV = 4;
	public static final int TYPE_TS = 5;
	public static final int TYPE_M3U8 = 8;
	public static final int TYPE_FLV = 9;
	public static final int TYPE_FY = 10;
	onVodPlayeListener vodPlayHandler;
	private static String TAG = "vodPlayer";
	
	SurfaceHolder mHolder;
	MediaPlayer mPlayer;
	boolean mPlaying;
	boolean mReady;
	String playUrl;
	/**
	 * The download the polling loop reads; mDownloadOld holds the previous one while the new one
	 * buffers.
	 */
	BaseDownload mDownload;		//VOD
	BaseDownload mDownloadOld;	//VOD
	Context mContext;

	/**
	 * Passed to onBuffering as the phase: 0 after startPlayer, 1 once playback has been started at
	 * 100%, 2 after seekTo.
	 */
	int bufferCategory;
	/**
	 * Polling delay in ms: 100 from the constructor, raised to 1000 by slowDownPolling and lowered
	 * again by no method here, so later starts also poll once a second.
	 */
	int waitTime;

	public VodPlayer(Context context) {
		mPlayer = null;
		mPlaying = false;
		mReady = false;
		bufferCategory=0;
		this.waitTime=100;
		mContext = context;
	}

	/**
	 * 加载画布
	 * 
	 * @param holder
	 */
	public void addHolder(SurfaceHolder holder) {
		mHolder = holder;
		// surfaceCreated only logs; a player is created only in playVideo, which binds whatever
		// mHolder holds at that moment.
		mHolder.addCallback(new SurfaceHolder.Callback() {

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.v("Surface", "format=" + format + " width=" + width + " height=" + height);
			}

			public void surfaceCreated(SurfaceHolder holder) {
				Log.v("Surface", "Create");
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v("Surface", "Destory");
				// Losing the surface ends the whole session: downloads released, polling stopped,
				// player released; playing again needs a new startPlayer.
				close();
				closePlayer();
			}
		});
		PPCore.setLog(false);
	}

	/**
	 * 关闭下载组件
	 */
	public void close() {
		if (mDownload != null) {
			mDownload.release();
			mDownload = null;
			Log.v("Download", "Close");
		}
		closeOld();
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
	}

	/**
	 * 关闭播放组件
	 */
	public void closePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			Log.v("Player", "Close");
		}
		mPlaying = false;
	}

	/**
	 * 释放旧的下载控件
	 */
	public void closeOld() {
		if (mDownloadOld != null) {
			mDownloadOld.release();
			mDownloadOld = null;
		}
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return
	 */
	public int getCurPosition() {
		// Returns 0 unless both a download and a player exist; otherwise the MediaPlayer position
		// in ms.
		if (mDownload == null || mPlayer == null)
			return 0;
		int pos = mPlayer.getCurrentPosition();
		return pos;
	}

	/**
	 * 获取文件时间长度
	 * 
	 * @return
	 */
	public int getDuration() {
		if (mDownload == null)
			return 0;
		// Duration comes from the download, not the player, so it is available while buffering
		// before any player exists.
		return mDownload.getDuration2() ;
	}

	/**
	 * 当前播放状态
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return mPlaying;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.v(TAG, "Precent=" + percent);
	}

	public void onCompletion(MediaPlayer mp) {
		Log.v(TAG, "Complete");
		try {
			mp.stop();
			mp.release();
		} catch (Exception e) {
		}
		// The released player is dropped and polling ends, so it neither reads the player nor
		// plays the movie again; a seek starts it again.
		mPlayer = null;
		mPlaying = false;
		mHandler.removeMessages(0);
		vodPlayHandler.onCompletion();
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion after the error, so the player is
	 * released and polling stops there as well.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Error=" + what + ":" + extra);
		vodPlayHandler.onError();
		return false;
	}
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.v(TAG, "Info=" + what + ":" + extra);
		vodPlayHandler.onInfo(what, extra);
		PPCore.DbgMsg("Info=" + what + ":" + extra);
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
		Log.v(TAG, "Prepared");
		// Playback begins as soon as asynchronous preparation ends; start() later only resumes it.
		mPlayer.start();
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "Size=" + width + "x" + height);
	}

	public void pause() {
		if (mPlayer != null)
			if (mPlaying) {
				mPlayer.pause();
				Log.v("Player", "Pause");
			}
	}

	/**
	 * 播放控制器，循环监听IPMacro下载组件的进度状态，实现播放
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message m) {
			// The message is reposted before any check, so the loop keeps ticking while mDownload
			// is null or not yet prepared. Only removing what 0, in close or slowDownPolling, ends
			// or reschedules it.
			mHandler.sendEmptyMessageDelayed(0, waitTime); // 反复调用
			if (mDownload == null)
				return;
			
			mDownload.isEof();
			mDownload.isFinish();
			final int p = mDownload.getProgress(); // 进度1
			final int r = mDownload.getRate(); // 速率1
			final int d = mDownload.getDuration(); // 播放时间
			int p2=mDownload.getProgress2();
			Log.i("other", "p="+p+"  p2="+p2+"  d="+d+"  r="+r/1024+"  r2="+mDownload.getRate2()/1024+"  "+bufferCategory);
			
			// Called on every tick, during playback too, with the current phase.
			vodPlayHandler.onBuffering(p, r, bufferCategory);
			if (!mReady) {// 如果视频文件还没准备好，则尝试准备视频
				// prepare is retried on each tick until it returns true; while it fails nothing
				// below runs.
				if (!mDownload.prepare())
					return; // 视频文件没准备好，则继续循环
				Log.v("Download", "Url=" + mDownload.getPlayUrl()); // 得到视频文件
				mReady = true; // 准备完成
				// After a seek the download becomes ready again while playing; closing the player
				// clears mPlaying, so the 100% branch below starts a fresh player on the new URL.
				if (mPlayer != null && mPlaying) { // 如果播放器仍在播放，则关闭播放器
					closePlayer();
				}
			}
			
			if(mPlaying){
				int pos=mPlayer.getCurrentPosition();
				Log.i("other", "仅剩资源：" + (d - pos) + "  " + pos);
			}else{
				
				// Playback starts only at full progress; at p = 99 the tick just reports and waits
				// for the next one.
				if (p>=100) {
					vodPlayHandler.afterBuffer();
					mDownload.cleanUp(); // 进行资源汇总计算
					final String url = mDownload.getPlayUrl(); // 得到视频文件
					Log.v("Download", "Url=" + url);
					// The old player and the previous download are released only now, so the
					// earlier stream lasts until the new one is fully buffered.
					closePlayer();
					closeOld();
					try {
						bufferCategory=1;
						// Set before the player exists so the following ticks take the playing
						// branch instead of starting another player.
						mPlaying = true;
						playVideo(url);
						// Once playback is under way, polling drops to one tick per second.
						slowDownPolling();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Builds a new MediaPlayer wired to this object's listeners and the current holder; the caller
	 * releases the previous one first, as handleMessage does with closePlayer.
	 */
	private void playVideo(final String url){
        try {
        	Log.i(TAG, "CreatePlayer");
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mPlayer.setDisplay(mHolder);
	        mPlayer.setOnBufferingUpdateListener(this);
	        mPlayer.setOnCompletionListener(this);
	        mPlayer.setOnPreparedListener(this);
	        mPlayer.setOnVideoSizeChangedListener(this);
	        mPlayer.setOnInfoListener(this);
	        mPlayer.setOnErrorListener(this);

	        Log.v(TAG, "playVideo(): SetDataSource " + url );
	        mPlayer.setDataSource(url);
	        mPlayer.prepareAsync();
        } catch (Exception e) {
        	// Any exception is reported through onError, and mPlayer keeps the partly set-up
        	// player.
        	Log.e(TAG, "playVideo(): Error " + e.getMessage(), e);
        	vodPlayHandler.onError();
        	return; 
        }
	}
	
	/**
	 * 重新启动循环，间隔改为1秒
	 */
	public void slowDownPolling() {
		// Pending ticks are removed before reposting so only one chain runs at the new delay.
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		waitTime=1000;
		mHandler.sendEmptyMessageDelayed(0, waitTime);
	}

	/**
	 * 关联媒体控制接口，用于处理媒体播放信息
	 * 
	 * @param vodPlayHandler 媒体控制接口
	 */
	public void setOnVodPlayeHandler(onVodPlayeListener vodPlayHandler) {
		this.vodPlayHandler = vodPlayHandler;
	}

	public void seekTo(int curPosition) {
		if (mDownload != null) {
			bufferCategory=2;
			// Milliseconds become whole seconds for the download, e.g. 95500 gives 95, the
			// fraction dropped.
			mDownload.seek(curPosition / 1000); // 跳转到指定秒数
			// Clearing mReady makes the loop prepare the download again; the posted tick restarts
			// polling if onCompletion had ended it.
			mReady = false;
			mHandler.sendEmptyMessageDelayed(0, waitTime);
			Log.i("yy", "seek ------"+curPosition);
		}
	}

	/**
	 * 开始播放
	 */
	public void start() {
		if (mPlayer != null) {
			// Resumes only a player the loop has marked as playing; before 100% buffering this
			// does nothing.
			if (mPlaying) {
				mPlayer.start();
			}
		}
	}

	/**
	 * 开始下载流媒体，设定监听时间
	 * 
	 * @param isP2p
	 *            是否使用P2P下载
	 * @param format
	 *            媒体转码类型
	 * @param urlString
	 *            媒体URL地址
	 */
	public void startPlayer(boolean isP2p, int format, String urlString) {
		playUrl=urlString;
		Log.i("main", "Vod Play Url:"+urlString);
		stop();
		// The stopped download is kept, not released, until the new one reaches 100% and closeOld
		// runs, or until another start, which first releases the one kept before.
		closeOld();
		mDownloadOld = mDownload;
		mReady = false;
		mPlaying = false;
		bufferCategory=0;
		// With isP2p true the format is ignored and a P2P download is used.
		if (isP2p) {
			mDownload = new RfpDownload(); // 创建P2P下载实例
		} else {
			switch (format) {
			case TYPE_FY:
				mDownload = new FyDownload(); // 创建流媒体下载实例
				break;	
			case TYPE_FLV:
				mDownload = new FlvDownload(); // 创建流媒体下载实例
				break;	
			case TYPE_M3U8:
				mDownload = new M3U8Download(); // 创建流媒体下载实例
				break;	
			case TYPE_AV:
				mDownload = new AvDownload(); // 创建流媒体下载实例
				break;
			case TYPE_TS:
				mDownload = new TsDownload(); // 创建流媒体下载实例
				break;				
			}
		}
		// With a null URL the new download is neither started nor polled.
		if (urlString != null) {
			mDownload.start(urlString); // 开始下载
			mHandler.sendEmptyMessageDelayed(0, waitTime); // 启动轮询
		}
	}
	
	/**
	 * 停止下载
	 */
	public void stop() {
		if (mDownload != null) {
			mDownload.stop();
			Log.v("Download", "Stop");
		}
	}
	
	/**
	 * onBuffering fires on each poll, afterBuffer just before playback starts, and onCompletion
	 * after the player ends or after an error.
	 */
	public interface onVodPlayeListener{
		/**
		 *  缓冲进度回调
		 * @param progress 下载进度
		 * @param rate 下载速率
		 * @param category 缓冲类型
		 */
		void onBuffering(int progress,int rate,int category);
		/**
		 *  缓冲结束时调用
		 */
		void afterBuffer();
		/**
		 *  播放器播放完成时回调
		 */
		void onCompletion();
		/**
		 *  播放器信息回调
		 * @param what
		 * @param extra
		 */
		void onInfo(int what,int extra);
		/**
		 * 出现异常时回调
		 */
		void onError();
	}
}
