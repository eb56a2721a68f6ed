// Stands in for the native SDK's skin control call of SBControlInfo (see BoxSkin).
package spsdk;

import com.renvito.slingPlayer.Widgets.Remote.SBControlInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SBControlInfo.class)
public class ShadowSBControlInfo
{
	@RealObject
	private SBControlInfo real;

	@Implementation
	protected boolean JNIControlCommandAt(int layoutIndex, int controlIndex)
	{
		return BoxSkin.controlCommandAt(real, layoutIndex, controlIndex);
	}
}
