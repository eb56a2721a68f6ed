/*
 * Wraps a Gallery inflated into a parent view as a carousel of captioned icons and passes the data
 * of a clicked item to a listener. SetCarouselData installs an adapter that reads the shared data
 * Vector on each bind. Each item view carries a holder in its tag, so the click handler can find
 * that item's data.
 */
package com.renvito.slingPlayer.Widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;

import java.util.Vector;

public class SBSlingPlayerCarousel 
{
	/**
	 * Kept as each item view's tag, so recycled views skip building children and clicks recover
	 * the bound data.
	 */
	public class CarouselItemViewHolder
	{
		SBCarouselIcon Icon;
		TextView Text;
		SBSlingPlayerCarouselData Data;
	}
	
	public interface OnCarouselItemEvent
	{
		public void OnClick(SBSlingPlayerCarouselData aId);
	}
	
	
	/**
	 * Must be set before the first item click, since the click handler calls it without a null
	 * check.
	 */
	OnCarouselItemEvent m_listener;
	
	public void SetOnCarouselEventListener(OnCarouselItemEvent alistener)
	{
		m_listener = alistener;
	}
	
	Vector<SBSlingPlayerCarouselData> m_Data = null;
	Activity m_Activity = null;
	Gallery m_CarouselMain = null;
	public SBSlingPlayerCarousel(Activity aActivity, View aParent)
	{
		m_Activity = aActivity;
		LayoutInflater inflater = aActivity.getLayoutInflater();
		m_CarouselMain = (Gallery)((ViewGroup)inflater.inflate(R.layout.carouseldefaultstyle, (ViewGroup)aParent)).findViewById(R.id.carousel);
		
		m_CarouselMain.setUnselectedAlpha(255.0F);
		m_CarouselMain.setOnItemClickListener
		(
			new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) 
				{
					ViewGroup lCarouselItem = (ViewGroup)itemClicked;
					CarouselItemViewHolder holder = (SBSlingPlayerCarousel.CarouselItemViewHolder)lCarouselItem.getTag();
					m_listener.OnClick(holder.Data);
				}

			}
		);
	}
	
	public void SetCarouselData(Vector<SBSlingPlayerCarouselData> aData)
	{
		// The Vector is kept by reference, so later changes to it appear when items are bound
		// again.
		m_Data = aData;
		
		m_CarouselMain.setAdapter(new CarouselAdapter(m_Activity));

	}
	
	public void UpdateCarousel()
	{
		
		m_CarouselMain.setSelection(2, true);
	}

	public class CarouselAdapter extends BaseAdapter
	{
		public CarouselAdapter(Context context)
		{}
		
		public int getCount()
		{
			return m_Data.size();
		}

		public Object getItem(int position)
		{
			// Returns the position itself, not the data object; item data is reached through the
			// view holder.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			View retView = null;
			// With no data set, the method returns null.
			if(m_Data != null)
			{
				CarouselItemViewHolder viewholder;
				if ( convertView == null)
				{
					ViewGroup lCarouselItem = null;
					viewholder = new CarouselItemViewHolder();
					lCarouselItem = new LinearLayout(m_Activity);
					((LinearLayout)lCarouselItem).setOrientation(LinearLayout.VERTICAL);
					viewholder.Icon = new SBCarouselIcon(m_Activity); 
					viewholder.Text = new TextView(m_Activity);
					// Icon at index 0 and caption at index 1 put the icon above the caption in the
					// vertical layout.
					lCarouselItem.addView(viewholder.Icon, 0);
					lCarouselItem.addView(viewholder.Text, 1);
					lCarouselItem.setTag(viewholder);
					retView = lCarouselItem;
				}
				else
				{
					retView = convertView;
					viewholder = (SBSlingPlayerCarousel.CarouselItemViewHolder)retView.getTag();
				}
				
				viewholder.Text.setText(m_Data.get(position).GetCaption());	
				// The two flags are separate bits, so their sum equals Gravity.CENTER.
				viewholder.Text.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
				viewholder.Text.setTextColor(Color.WHITE);
				
				viewholder.Icon.setImageResource(m_Data.get(position).GetImageID());
				viewholder.Icon.setScaleType(ImageView.ScaleType.CENTER);
				// Data is set on every bind, so a recycled view reports its current item when
				// clicked.
				viewholder.Data = m_Data.get(position);
			}
			return retView;
		}
	
	};
	
}
