/*
 * Callback with an inserted flag and an id, shaped like the TV one.
 */
package com.alrevio.motutv1.storage;

public interface VodInsertResultListener {
    void onNewDbItem(int inserted, int id);
}
