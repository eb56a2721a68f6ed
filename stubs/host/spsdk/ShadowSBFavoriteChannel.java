// Stands in for the native SDK and the box: the favourites natives of SBFavoriteChannel,
// answered with the box's favourite channels (see BoxGuide).
package spsdk;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBFavoriteChannel;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;

@Implements(SBFavoriteChannel.class)
public class ShadowSBFavoriteChannel
{
	@RealObject
	private SBFavoriteChannel real;

	@Implementation
	protected int JNIGetFavoriteChannelCount()
	{
		return BoxGuide.favourites().size();
	}

	@Implementation
	protected int JNILoadFavoriteChannelList(int startIndex, int count)
	{
		List<JSONObject> lFavourites = BoxGuide.favourites();
		for (int i = startIndex; i < startIndex + count && i < lFavourites.size(); i++)
		{
			JSONObject c = lFavourites.get(i);
			real.AddFavorite(c.optString("callSign"), c.optString("number"), c.optInt("id"), c.optBoolean("hd") ? 1 : 0, i);
		}
		return 0;
	}
}
