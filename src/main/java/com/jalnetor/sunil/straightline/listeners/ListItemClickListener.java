/*
 * Callback for a tap on a list row, given its position and view.
 */
package com.jalnetor.sunil.straightline.listeners;

import android.view.View;

public interface ListItemClickListener {

    void onItemClick(int position, View view);
}
