package com.renvito.slingPlayer.Widgets;

/**
 * One carousel item: its caption, its picture and the index of what it stands for.
 */
public class SBSlingPlayerCarouselData
{
	private String m_Caption = null;
	private int m_ImageID = 0;
	private int m_Index = -1;

	public SBSlingPlayerCarouselData(String aCaption, int aImageID, int aIndex)
	{
		m_Caption = aCaption;
		m_ImageID = aImageID;
		m_Index = aIndex;
	}

	public String GetCaption()
	{
		return m_Caption;
	}

	public int GetImageID()
	{
		return m_ImageID;
	}

	public int GetIndex()
	{
		return m_Index;
	}
}
