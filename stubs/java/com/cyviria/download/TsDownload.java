package com.cyviria.download;

/**
 * Stand-in, see BaseDownload.
 */
public class TsDownload extends BaseDownload {
}
