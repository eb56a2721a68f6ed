// Stands in for the native SDK and the box / guide server: the box's guide settings (line-up),
// its channel lists and its favourites. Channels, favourites (channel numbers) and each box's
// "lineUp" come from the data file; the favourites list is kept there and updated. The channel
// list natives of SBMasterListChannel / SBFavoriteChannel and the guide queries of SBEPGQuery
// (their shadows) read it from here.
package spsdk;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxGuide
{
	private static int s_NextQueryId = 1;

	/** The guide of the box with that member id: enabled, with favourites, its line-up. */
	public static int JNIGetEPGParams(int a_dwMemSBID, boolean[] a_IsEPGEnabled, boolean[] a_IsFavSupport,
			StringBuffer a_LineupId, boolean[] a_IsEPGCountry)
	{
		JSONArray lBoxes = Box.get().data().optJSONArray("boxes");
		for (int i = 0; i < lBoxes.length(); i++)
		{
			JSONObject lBox = lBoxes.optJSONObject(i);
			if (lBox.optInt("memSBID") == a_dwMemSBID)
			{
				a_IsEPGEnabled[0] = true;
				a_IsFavSupport[0] = true;
				a_IsEPGCountry[0] = true;
				a_LineupId.append(lBox.optString("lineUp"));
				return 0;
			}
		}
		return -1;
	}

	/** channelType 0 favourites, 1 all channels: either is ready at once. */
	public static boolean JNIGetChannelList(int channelType, String finderID, String lineUpID, int aInputType)
	{
		Box.get().post(() -> PlayerEvents.OnGetChannelsComplete(0));
		return true;
	}

	/** Lists of call signs: the removed ones leave the favourites, the added ones join at the end. */
	public static int JNIUpdateFavorites(String[] addList, int addSize, String[] removeList, int removeSize)
	{
		List<String> lRemoved = Arrays.asList(removeList).subList(0, removeSize);
		List<String> lCallSigns = new ArrayList<String>();
		for (JSONObject lChannel : favourites())
			if (!lRemoved.contains(lChannel.optString("callSign")))
				lCallSigns.add(lChannel.optString("callSign"));
		for (int i = 0; i < addSize; i++)
			if (!lCallSigns.contains(addList[i]))
				lCallSigns.add(addList[i]);
		// The data file keeps channel numbers.
		JSONArray lFavourites = Box.get().data().optJSONArray("favourites");
		while (lFavourites.length() > 0)
			lFavourites.remove(0);
		for (String lCallSign : lCallSigns)
			lFavourites.put(channel("callSign", lCallSign).optString("number"));
		Box.get().post(() -> PlayerEvents.OnFavChannelsUpdate(0));
		return 0;
	}

	static List<JSONObject> channels()
	{
		JSONArray lChannels = Box.get().data().optJSONArray("channels");
		List<JSONObject> lList = new ArrayList<JSONObject>();
		for (int i = 0; i < lChannels.length(); i++)
			lList.add(lChannels.optJSONObject(i));
		return lList;
	}

	/** The favourite channels, in the favourites' order. */
	static List<JSONObject> favourites()
	{
		JSONArray lFavourites = Box.get().data().optJSONArray("favourites");
		List<JSONObject> lList = new ArrayList<JSONObject>();
		for (int i = 0; i < lFavourites.length(); i++)
			lList.add(channel("number", lFavourites.optString(i)));
		return lList;
	}

	static JSONObject channel(String aKey, String aValue)
	{
		for (JSONObject lChannel : channels())
			if (lChannel.optString(aKey).equals(aValue))
				return lChannel;
		return null;
	}

	static synchronized int nextQueryId()
	{
		return s_NextQueryId++;
	}
}
