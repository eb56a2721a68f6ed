/*
 * Pairs a list of view-state sets with a list of bitmaps, matched by index, and turns them into a
 * StateListDrawable. It also carries a flag saying whether the asset has a selected state.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class SBAssetState {
  ArrayList<int[]> _controlStates = new ArrayList<int[]>();
  ArrayList<Bitmap> _stateBitmaps = new ArrayList<Bitmap>();
  private boolean _hasSelectedState;

  public SBAssetState(ArrayList<int[]> controlStates,
      ArrayList<Bitmap> stateBitmaps) {
    _controlStates = controlStates;
    _stateBitmaps = stateBitmaps;
  }

  public static StateListDrawable obtainStatesDrawable(SBAssetState assetState) {
    StateListDrawable drawable = new StateListDrawable();
    int[][] states = new int[assetState._controlStates.size()][];
    Bitmap[] bitmaps = new Bitmap[assetState._stateBitmaps.size()];
    // States are added in list order, and StateListDrawable uses the first entry that matches the
    // view's state, so more specific sets must come first. The bitmap list must be at least as
    // long as the state list.
    for (int i = 0; i < assetState._controlStates.size(); i++) {
      states[i] = assetState._controlStates.get(i);
      bitmaps[i] = assetState._stateBitmaps.get(i);
      drawable.addState(states[i], new BitmapDrawable(bitmaps[i]));
    }

    return drawable;
  }

  public void setSelected(boolean isSelected) {
    _hasSelectedState = isSelected;
  }

  public boolean isSelectable() {
    return _hasSelectedState;
  }
}
