package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class FlvDownload extends BaseDownload {
}
