// Stands in for the native SDK and the box: the channel list natives of SBMasterListChannel,
// answered with the box's channels (see BoxGuide).
package spsdk;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBMasterListChannel;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;

@Implements(SBMasterListChannel.class)
public class ShadowSBMasterListChannel
{
	@RealObject
	private SBMasterListChannel real;

	@Implementation
	protected int JNIGetMasterChannelCount()
	{
		return BoxGuide.channels().size();
	}

	@Implementation
	protected int JNILoadMasterListChannel(int startIndex, int count)
	{
		List<JSONObject> lChannels = BoxGuide.channels();
		for (int i = startIndex; i < startIndex + count && i < lChannels.size(); i++)
		{
			JSONObject c = lChannels.get(i);
			real.AddMasterListChannel(c.optString("number"), c.optString("callSign"), c.optInt("id"), c.optBoolean("hd") ? 1 : 0);
		}
		return 0;
	}
}
