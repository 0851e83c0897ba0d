/*
 * Holds one row's child views keyed by their ids in a SparseArray, so a reused row finds them
 * again without searching its hierarchy. It also keeps the position the row currently shows.
 */
package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one list row by id, kept as the row's tag so they are looked up once, and the
 * row's position.
 */
public class ViewCache {
  private final SparseArray<View> views = new SparseArray<>();
  private int position;

  public void putView(int id, View view) {
    views.put(id, view);
  }

  public View getView(int id) {
    return views.get(id);
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
