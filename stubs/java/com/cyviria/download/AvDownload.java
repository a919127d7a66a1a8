package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class AvDownload extends BaseDownload {
}
