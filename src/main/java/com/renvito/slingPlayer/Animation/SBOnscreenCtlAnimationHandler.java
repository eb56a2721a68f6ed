package com.renvito.slingPlayer.Animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import java.util.EnumMap;

/**
 * Slides and fades one group of on-screen controls in or out. Each type is prepared once by
 * SetAnimationTypes and played by DoAnimation, which leaves the group VISIBLE after an *_IN and
 * GONE after an *_OUT.
 */
public class SBOnscreenCtlAnimationHandler
{
	/**
	 * The side the group slides from (IN) or to (OUT), as a fraction of its own size.
	 */
	public static enum SBOnscreenCtlAnimationType
	{
		TOP_FADE_IN(0, -1, true), TOP_FADE_OUT(0, -1, false), BOTTOM_FADE_IN(0, 1, true), BOTTOM_FADE_OUT(0, 1, false),
		LEFT_FADE_IN(-1, 0, true), LEFT_FADE_OUT(-1, 0, false), RIGHT_FADE_IN(1, 0, true), RIGHT_FADE_OUT(1, 0, false);
		float m_X;
		float m_Y;
		boolean m_In;

		SBOnscreenCtlAnimationType(float aX, float aY, boolean aIn)
		{
			m_X = aX;
			m_Y = aY;
			m_In = aIn;
		}
	}

	private static final long ANIMATION_DURATION = 300;

	private ViewGroup m_Target = null;

	private EnumMap<SBOnscreenCtlAnimationType, Animation> m_Animations = new EnumMap<SBOnscreenCtlAnimationType, Animation>(
			SBOnscreenCtlAnimationType.class);

	public SBOnscreenCtlAnimationHandler(Context aContext, ViewGroup aTarget)
	{
		m_Target = aTarget;
	}

	public void SetAnimationTypes(SBOnscreenCtlAnimationType aType)
	{
		int lSelf = Animation.RELATIVE_TO_SELF;
		AnimationSet lSet = new AnimationSet(true);

		if (aType.m_In)
		{
			lSet.addAnimation(new TranslateAnimation(lSelf, aType.m_X, lSelf, 0, lSelf, aType.m_Y, lSelf, 0));
			lSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		}
		else
		{
			lSet.addAnimation(new TranslateAnimation(lSelf, 0, lSelf, aType.m_X, lSelf, 0, lSelf, aType.m_Y));
			lSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		}
		lSet.setDuration(ANIMATION_DURATION);

		m_Animations.put(aType, lSet);
	}

	/**
	 * The final visibility is set at once rather than when the animation ends; a GONE view is
	 * still drawn while its animation runs.
	 */
	public void DoAnimation(SBOnscreenCtlAnimationType aType)
	{
		if (aType.m_In)
		{
			m_Target.setVisibility(View.VISIBLE);
		}

		Animation lAnimation = m_Animations.get(aType);
		if (lAnimation != null)
		{
			m_Target.startAnimation(lAnimation);
		}

		if (!aType.m_In)
		{
			m_Target.setVisibility(View.GONE);
		}
	}
}
