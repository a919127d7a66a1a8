/*
 * Callback reporting whether a lock row was added or removed, with an id.
 */
package com.alrevio.motutv1.storage;

public interface TvInsertResultListener {
    void onNewDbItem(int inserted, int id);
}
