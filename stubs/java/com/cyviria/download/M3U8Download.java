package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class M3U8Download extends BaseDownload {
}
