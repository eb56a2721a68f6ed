// Stands in for the native SDK's skin asset calls of SBAssetInfo (see BoxSkin).
package spsdk;

import com.renvito.slingPlayer.Widgets.Remote.SBAssetInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SBAssetInfo.class)
public class ShadowSBAssetInfo
{
	@RealObject
	private SBAssetInfo real;

	@Implementation
	protected static String JNIGetSprDirectory()
	{
		return BoxSkin.sprDirectory();
	}

	@Implementation
	protected boolean JNILoadAssetAt(int layoutIndex, int controlIndex, int assetPosition)
	{
		return BoxSkin.loadAssetAt(real, layoutIndex, controlIndex, assetPosition);
	}
}
