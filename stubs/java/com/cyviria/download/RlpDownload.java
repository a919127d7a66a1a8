package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class RlpDownload extends BaseDownload {
}
