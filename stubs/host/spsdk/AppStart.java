// Stands in for the host's part of starting the app: Robolectric has made the Application that
// the manifest names; this starts the manifest's launcher activity with no extras, starts in turn
// each activity that the app starts, and prints what the last screen and any dialog show.
// Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package spsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Application lApp = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + lApp.getClass().getName());
		Intent lIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(lApp.getPackageName());
		ResolveInfo lLauncher = lApp.getPackageManager().resolveActivity(lIntent, 0);
		lIntent.setClassName(lApp, lLauncher.activityInfo.name);
		Activity lActivity = null;
		// The stand-ins answer from their own threads: let the main looper run until the app rests
		for (int lQuiet = 0; lQuiet < 20; lQuiet++)
		{
			if (lIntent != null && lIntent.getComponent() != null)
			{
				System.out.println("Starting " + lIntent.getComponent().getClassName());
				lActivity = Robolectric.buildActivity(Class.forName(lIntent.getComponent().getClassName())
						.asSubclass(Activity.class), lIntent).setup().get();
				lQuiet = 0;
			}
			Thread.sleep(100);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			lIntent = Shadows.shadowOf(lApp).getNextStartedActivity();
		}
		System.out.println("Screen of " + lActivity.getClass().getSimpleName() + ":");
		print(lActivity.getWindow().getDecorView());
		Dialog lDialog = ShadowDialog.getLatestDialog();
		if (lDialog != null && lDialog.isShowing())
		{
			System.out.println("Dialog:");
			print(lDialog.getWindow().getDecorView());
		}
	}

	private static void print(View aView)
	{
		if (aView.getVisibility() != View.VISIBLE)
			return;
		if (aView instanceof TextView && ((TextView) aView).getText().length() > 0)
			System.out.println("  [" + aView.getClass().getSimpleName() + "] " + ((TextView) aView).getText());
		if (aView instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				print(((ViewGroup) aView).getChildAt(i));
		}
	}
}
