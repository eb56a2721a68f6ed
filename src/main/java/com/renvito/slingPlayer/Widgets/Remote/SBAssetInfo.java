/*
 * Describes one image asset of a remote-control skin, with the file path, image details, margins,
 * font values and layout hints that come from the skin. The skin directory name comes from native
 * code and is cached in a static field that all instances share until clearSprDirectoryPath resets
 * it. The constructors that fetch it also set the static isDefaultRemote flag. Drawing-state maps
 * are built on demand and kept in a static cache.
 */
package com.renvito.slingPlayer.Widgets.Remote;

import android.util.Log;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerApp;
import com.renvito.slingPlayer.UiUtilities.SBLogger;

import java.util.ArrayList;

public class SBAssetInfo {
    private String _fileName = null;
    private int _imageCount = 0;
    private String _stretchType;
    private String _assetType = "";
    private String _assetAlignment = "";
    private String _orientation;
    private int _fontHeight = 0;
    private int _fontWeight = 0;

    private int _leftMargin;
    private int _rightMargin;
    private int _topMargin;
    private int _bottomMargin;
    private String _assetStateRef;
    /**
     * This is the cached skin directory name. Null means the next constructor call fetches it
     * again.
     */
    private static String _sprDirectoryPath = null;
    /**
     * This cache is shared by all instances. clearDrawStateMap sets it to null, and
     * getImageStateMap recreates it on its next use.
     */
    private static ArrayList<SBImageDrawStateMap> _imageStateMapCache = new ArrayList<SBImageDrawStateMap>();

    // used for finding out if its the default remote control to
    // look for specific key set
    public static boolean isDefaultRemote;
    private int _controlIndex;
    private int _assetPosition;

    public SBAssetInfo(){
		if(null == _sprDirectoryPath){	
		   	getSprDirectoryPath();
		   	isDefaultRemote = _sprDirectoryPath.contains("DefaultSpr");
		 	}
	  }
	
	  public SBAssetInfo(String file_name, String stretch_type, String image_ref, int image_count) {

		if (null == _sprDirectoryPath) {
	      	
	      	getSprDirectoryPath();

   			if (_sprDirectoryPath.contains("DefaultSpr")) {
    			isDefaultRemote = true;
   			} else {
   			 isDefaultRemote = false;
   			 }
	   		}
	   		final String DATA_DIR = PlayerApp.GetInstance().getApplicationInfo().dataDir;
	   		// For example, data directory "d", directory "X" and file "a.png" give
	   		// d/app_X/a.png.
	   		_fileName = DATA_DIR + "/app_" + _sprDirectoryPath + "/"
	     	 + file_name;
	   		_imageCount = image_count;
	   		_stretchType = stretch_type;
	   		_assetStateRef = image_ref;
	   		Log.d("SBAssetinfo", "PopulateFields  FILENAME : " + _fileName);
	  }

    public static void clearSprDirectoryPath() {
        SBLogger.LOGString("SBAssetInfo", "load a new remote");
        _sprDirectoryPath = null;
    }

    public static void clearDrawStateMap() {
        SBLogger.LOGString("SBAssetInfo", "Clearing the draw state map array");
        if (_imageStateMapCache != null) {
            _imageStateMapCache.clear();
        }
        // After a clear the list is dropped entirely, and getImageStateMap allocates a fresh one
        // when it next needs it.
        _imageStateMapCache = null;
    }

    private void getSprDirectoryPath() {
        String path_name = JNIGetSprDirectory();
        byte[] bytes = path_name.getBytes();
        // The directory name is the default-charset bytes of the native string from the third byte
        // onward. A native string shorter than two bytes makes this String constructor throw.
        _sprDirectoryPath = new String(bytes, 2, bytes.length - 2);
        SBLogger.LOGString("SBAssetInfo", "_sprDirectoryPath = " + _sprDirectoryPath);
    }

    /**
     * Returns null when the asset has no state reference. Otherwise a cached map is reused only if
     * its ID is the very same String object as this asset's reference (== comparison). If none
     * matches, a new map is loaded with the asset position set by the last loadAssetAt call and
     * appended to the cache.
     */
    public SBImageDrawStateMap getImageStateMap(int layoutIndex, int controlIndex) {
        if (_assetStateRef != null) {
            if (_imageStateMapCache == null) {
                _imageStateMapCache = new ArrayList<SBImageDrawStateMap>();
            }
            int len = _imageStateMapCache.size();
            for (int i = 0; i < len; i++) {
                SBImageDrawStateMap stateMap = _imageStateMapCache.get(i);
                if (_assetStateRef == stateMap.getStateMapID()) {
                    return stateMap;
                }
            }

            SBImageDrawStateMap stateMap = new SBImageDrawStateMap(_assetStateRef, _imageCount);
            stateMap.loadStateMap(layoutIndex, controlIndex, _assetPosition);
            _imageStateMapCache.add(stateMap);
            return stateMap;
        }
        return null;
    }

	  public String getFileName() {
    return _fileName;
	  }

  public String getAssetAlignment(){
    return _assetAlignment;
  }
  public String getAssetType() {
    return _assetType;
  }

	public int getImageCount() {
    return _imageCount;
	}

	public String getStretchType() {
    return _stretchType;
	}

	public void loadAssetAt(int layout_index, int control_index, int asset_position) {
    _controlIndex = control_index;
    // The position stored here is what a later getImageStateMap passes to the state-map load, so
    // loadAssetAt must run first for the right position.
    _assetPosition
    = asset_position;
    if (asset_position == SBImageLoader.ASSET_BACKGROUND) {
      Log.d("SBAssetInfo", "JNI_LOADINNNNNNNNNG_BACKGROUND_ASSET_FOR_CONTROL " + control_index);
        }
    else {
      Log.d("SBAssetInfo", "JNI_LOADINNNNNNNNNG_FOREGROUND_ASSET_FOR_CONTROL " + control_index);
       }

      JNILoadAssetAt(layout_index, control_index, asset_position);
	  }

  public void PopulateFields(String file_name, String stretch_type, String image_ref,
      String assetType, String assetAlignment, String vertical, int image_count, int marginLeft,
      int marginRight, int marginTop, int marginBottom, int fontHeight, int fontWeight) {
    final String DATA_DIR = PlayerApp.GetInstance().getApplicationInfo().dataDir;
    // Uses the cached directory name without fetching it, so one of the constructors must have run
    // since the last clearSprDirectoryPath.
    _fileName = DATA_DIR + "/app_" + _sprDirectoryPath + "/" + file_name;
    // Only the exact string "true" selects vertical. Anything else, including "TRUE", gives
    // horizontal, and a null value throws.
    if (vertical.equals("true")) {
      _orientation = "vertical";
        }
        else {
      _orientation = "horizontal";
        }
        _imageCount = image_count;
        _stretchType = stretch_type;
        _assetStateRef = image_ref;
        _assetType = assetType;
    Log.d("SBAssetinfo", "PopulateFields  FILENAME : " + file_name + " ASSET TYPE : " + assetType);
        _leftMargin = marginLeft;
        _rightMargin = marginRight;
        _topMargin = marginTop;
        _bottomMargin = marginBottom;
    // The absolute value is stored, so a font height of -12 is later reported by getFontSize as
    // 12.0.
    _fontHeight = Math.abs(fontHeight);
        _fontWeight = fontWeight;
      _assetAlignment = assetAlignment;

  }

  public float getFontSize() {
    return _fontHeight;
  }

  public int getLeftMargin() {
    return _leftMargin;
	}

	public int getTopMargin() {
		return _topMargin;
	}

	public int getRightMargin() {
    return _rightMargin;
	}

	public int getBottomMargin() {
		return _bottomMargin;
	}

	public boolean hasMargins() {
	   // The OR of the four margins is zero only when every margin is zero. Margins 0, 0, 3, 0
	   // give 3, so hasMargins returns true.
	   boolean noMargins = (_leftMargin | _rightMargin | _topMargin | _bottomMargin) == 0;
	   return !noMargins;
    }

    public String getOrientation() {
        return _orientation;
    }

    public static native String JNIGetSprDirectory();

	public native boolean JNILoadAssetAt(int layoutIndex, int controlIndex, int assetPosition);
}
