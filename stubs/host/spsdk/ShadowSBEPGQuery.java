// Stands in for the native SDK's guide queries of SBEPGQuery and for the guide server behind
// them: a query's channels are the box's favourites or all its channels (see BoxGuide), and
// their programmes are made up for the time asked for: half-hour programmes titled with the
// call sign and start time. The data file's optional "guideError" is the guide server's answer
// code (e.g. -5 server error); 0 or none answers with data.
package spsdk;

import android.text.format.Time;

import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.PlayerEvents;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBChannel;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBEPGQuery;
import com.renvito.slingPlayer.SPEKHandler.PlayerEngine.SBProgram;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(SBEPGQuery.class)
public class ShadowSBEPGQuery
{
	private static final long PROGRAM_LENGTH = 30 * 60 * 1000L;

	@RealObject
	private SBEPGQuery real;

	private volatile int m_QueryId;
	private volatile boolean m_Cancelled;
	private long m_Start;
	private int m_Duration;
	private int m_Filter;
	private List<JSONObject> m_Channels = new ArrayList<JSONObject>();

	/**
	 * Returns the query id. One data event follows per batch of ten channels (each makes the app
	 * fetch a batch), then the completion; a cancelled query sends no more.
	 */
	@Implementation
	protected int JNIStartEPGQuery(Time aGuideStartTime, int aChannelsType, int aChannelFilter,
			int aResponseDuration, int aCacheDuration, int aMinChannels, String aListID)
	{
		final int lQueryId = BoxGuide.nextQueryId();
		m_QueryId = lQueryId;
		m_Cancelled = false;
		m_Start = aGuideStartTime.toMillis(false);
		m_Duration = aResponseDuration;
		m_Filter = aChannelFilter;
		m_Channels = aChannelsType == 1 ? BoxGuide.favourites() : BoxGuide.channels();
		final int lAnswer = Box.get().data().optInt("guideError", 0);
		int lEvents = lAnswer != 0 ? 0 : (m_Channels.size() + 9) / 10;
		for (int i = 0; i < lEvents; i++)
			post(lQueryId, () -> PlayerEvents.OnEPGDataAvailable(0, lQueryId, 0));
		post(lQueryId, () -> PlayerEvents.OnEPGDataComplete(0, lQueryId, lAnswer));
		return lQueryId;
	}

	private void post(final int aQueryId, final Runnable aEvent)
	{
		Box.get().post(() -> {
			if (aQueryId == m_QueryId && !m_Cancelled)
				aEvent.run();
		});
	}

	@Implementation
	protected void JNICancelCurrentQuery()
	{
		m_Cancelled = true;
	}

	@Implementation
	protected int JNIGetTotalChannelCount()
	{
		return m_Channels.size();
	}

	/** Filter 0 keeps the programmes on now, 1 those starting later, 2 all of them. */
	@Implementation
	protected int JNIGetEPGChannels(int startIndex, int count)
	{
		long lNow = System.currentTimeMillis();
		for (int i = startIndex; i < startIndex + count && i < m_Channels.size(); i++)
		{
			JSONObject c = m_Channels.get(i);
			SBChannel lChannel = new SBChannel(c.optString("number"), null, c.optString("callSign"), c.optInt("id"),
					c.optBoolean("hd") ? 1 : 0);
			for (long t = m_Start - m_Start % PROGRAM_LENGTH; t < m_Start + m_Duration * 60000L; t += PROGRAM_LENGTH)
			{
				boolean lOnNow = t <= lNow && lNow < t + PROGRAM_LENGTH;
				if ((m_Filter == 0 && !lOnNow) || (m_Filter == 1 && t <= lNow))
					continue;
				Time lStart = new Time();
				lStart.set(t);
				Time lEnd = new Time();
				lEnd.set(t + PROGRAM_LENGTH);
				lChannel.AddProgram(new SBProgram(String.format("%s %02d:%02d", c.optString("callSign"), lStart.hour,
						lStart.minute), "Channel " + c.optString("number"), lStart, lEnd));
			}
			real.AddChannel(lChannel);
		}
		return 0;
	}
}
