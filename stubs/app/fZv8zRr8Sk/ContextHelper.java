// Stand-in for the outside helper of package fZv8zRr8Sk that is handed the app's context, which
// can't be had. It keeps the context and logs it.
package fZv8zRr8Sk;

import android.content.Context;
import android.util.Log;

public class ContextHelper
{
	private static Context m_Context = null;

	public static void attachContext(Context aContext)
	{
		m_Context = aContext;
		Log.d("ContextHelper", "attached " + m_Context);
	}
}
