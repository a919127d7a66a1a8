package com.cyviria.download;

/**
 * Stand-in for the box's native stream downloaders, which can't be had here. A started download
 * downloads nothing: it reports itself ready and complete at once, with its own URL as the play
 * URL, so the player plays the source directly. It knows no duration, and a seek moves nothing.
 * The subclasses name the engine's formats.
 */
public class BaseDownload {
	private String url;

	public void start(String url) {
		this.url = url;
	}

	public void stop() {
	}

	public void release() {
		url = null;
	}

	public boolean prepare() {
		return url != null;
	}

	public void cleanUp() {
	}

	public void seek(int seconds) {
	}

	public String getPlayUrl() {
		return url;
	}

	public boolean isEof() {
		return url != null;
	}

	public boolean isFinish() {
		return url != null;
	}

	public int getProgress() {
		return url != null ? 100 : 0;
	}

	public int getProgress2() {
		return getProgress();
	}

	public int getRate() {
		return 0;
	}

	public int getRate2() {
		return 0;
	}

	public int getDuration() {
		return 0;
	}

	public int getDuration2() {
		return 0;
	}
}
