package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class RfpDownload extends BaseDownload {
}
