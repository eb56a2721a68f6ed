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
	protected SBImageDrawState JNILoadState(int layout_index, int control_index, int asset_position, int i)
	{
		return BoxSkin.loadState(layout_index, control_index, asset_position, i);
	}
}
