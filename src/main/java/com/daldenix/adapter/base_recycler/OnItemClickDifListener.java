/*
 * Receives the tapped view and the position that its holder last received through setPosition.
 */
package com.daldenix.adapter.base_recycler;

import android.view.View;

public interface OnItemClickDifListener {
  void onItemClick(View view, int position);
}
