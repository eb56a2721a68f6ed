// Stands in for the native SDK and the box: the remote skin (layouts, controls, assets, draw
// states) that the native library reads from the box's remote database. Here it is computed from
// the box's remote commands: one layout, remote_bg.png behind a grid with one control per
// command, then the phone volume controls (key code -1). The images are the placeholders in
// src/main/assets/defaultspr/, which the app copies into getDir("cache").
package spsdk;

import com.renvito.slingPlayer.Widgets.Remote.SBAssetInfo;
import com.renvito.slingPlayer.Widgets.Remote.SBControlInfo;
import com.renvito.slingPlayer.Widgets.Remote.SBImageDrawState;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxSkin
{
	// remote_bg.png is WIDTH x HEIGHT; button.png holds the normal frame above the pressed one.
	static final int WIDTH = 400, HEIGHT = 720, TOP = 40, COLUMNS = 4, GAP = 10;
	static final String[][] VOLUME = { { "id.control.volume.up", "Vol +" },
			{ "id.control.volume.down", "Vol -" }, { "id.control.volume.mute", "Mute" } };
	static final int STATE_NORMAL = 0, STATE_NORMAL_HOT = 1, STATE_PRESSED = 2;

	public static int JNIGetRemoteLayoutCount()
	{
		return 1;
	}

	public static int JNIGetLayoutSkinControlCount(int iLayoutIndex)
	{
		return iLayoutIndex == 0 ? commands().length() + VOLUME.length : 0;
	}

	public static SBAssetInfo JNIGetLayoutSkinBackGround(int iLayoutIndex)
	{
		return new SBAssetInfo("remote_bg.png", "stretch", "bg", 1);
	}

	// The app drops the first two bytes; the rest names the directory the skin is in: the one the
	// app copied the default skin into, or the data's "skinDirectory" (a box's own skin).
	static String sprDirectory()
	{
		return "//" + Box.get().data().optString("skinDirectory", "cache");
	}

	static boolean controlCommandAt(SBControlInfo info, int layoutIndex, int controlIndex)
	{
		JSONArray commands = commands();
		int count = JNIGetLayoutSkinControlCount(layoutIndex);
		if (controlIndex < 0 || controlIndex >= count)
			return false;
		int cellWidth = WIDTH / COLUMNS;
		int cellHeight = (HEIGHT - TOP) / ((count + COLUMNS - 1) / COLUMNS);
		int x = cellWidth * (controlIndex % COLUMNS) + cellWidth / 2;
		int y = TOP + cellHeight * (controlIndex / COLUMNS) + cellHeight / 2;
		String id, label;
		int code = -1;
		if (controlIndex < commands.length()) {
			JSONObject command = commands.optJSONObject(controlIndex);
			id = "id.control." + command.optString("name");
			label = command.optString("label");
			code = command.optInt("code");
		} else {
			id = VOLUME[controlIndex - commands.length()][0];
			label = VOLUME[controlIndex - commands.length()][1];
		}
		// Background asset "button" (image), foreground asset "label" (the text).
		info.PopulateFields(label, id, "button", label, "button", "label", 0, x, y,
				cellWidth - GAP, cellHeight - GAP, code);
		return true;
	}

	static boolean loadAssetAt(SBAssetInfo asset, int layoutIndex, int controlIndex, int position)
	{
		if (position == 0)
			asset.PopulateFields("button.png", "stretch", "button", "image", "center", "true", 2,
					0, 0, 0, 0, 14, 400);
		else
			asset.PopulateFields("", "stretch", "label", "text", "center", "true", 2,
					0, 0, 0, 0, 14, 400);
		return controlIndex < JNIGetLayoutSkinControlCount(layoutIndex);
	}

	// Frame 0 is normal, frame 1 pressed (also the hot frame); the label is white on the normal
	// frame and black on the pressed one (colours are 0xBBGGRR). Other states do not exist.
	static SBImageDrawState loadState(int layoutIndex, int controlIndex, int position, int state)
	{
		if (state != STATE_NORMAL && state != STATE_PRESSED && state != STATE_NORMAL_HOT)
			return null;
		int frame = state == STATE_NORMAL ? 0 : 1;
		if (position == 0)
			return new SBImageDrawState(frame, 0, 0);
		return new SBImageDrawState(frame == 0 ? "0xFFFFFF" : "0x000000", frame, 0, 0);
	}

	static JSONArray commands()
	{
		return Box.get().data().optJSONArray("remoteCommands");
	}
}
