// Stands in for the native SDK's skin draw-state call of SBImageDrawStateMap (see BoxSkin).
package spsdk;

import com.renvito.slingPlayer.Widgets.Remote.SBImageDrawState;
import com.renvito.slingPlayer.Widgets.Remote.SBImageDrawStateMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SBImageDrawStateMap.class)
public class ShadowSBImageDrawStateMap
{
	@Implementation
	protected SBImageDrawState JNILoadState(int layoutIndex, int controlIndex, int assetPosition, int state)
	{
		return BoxSkin.loadState(layoutIndex, controlIndex, assetPosition, state);
	}
}
