package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class FyDownload extends BaseDownload {
}
