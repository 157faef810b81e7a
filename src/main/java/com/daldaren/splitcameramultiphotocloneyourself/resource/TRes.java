/*
 * Base record for a named resource with an icon that comes either from app resources or from
 * assets. The Resources object is taken once from the application context, and getIconBitmap uses
 * iconType to choose how the icon is loaded.
 */
package com.daldaren.splitcameramultiphotocloneyourself.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.daldaren.splitcameramultiphotocloneyourself.application.MRYTCHAE_InstaSplitlensApplication;
import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapDbUtil;

public abstract class TRes
{
	public enum LocationType
	{
		RES, ASSERT
	}

	protected Resources res;
	private String name;
	private String iconFileName;
	private int iconID;
	private LocationType iconType;

	public TRes()
	{
		res = getResources();
	}

	private Resources getResources()
	{
		return MRYTCHAE_InstaSplitlensApplication.getContext().getResources();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIconFileName()
	{
		return iconFileName;
	}

	public void setIconFileName(String iconFileName)
	{
		this.iconFileName = iconFileName;
	}

	public int getIconID()
	{
		return iconID;
	}

	public void setIconID(int iconID)
	{
		this.iconID = iconID;
	}

	public LocationType getIconType()
	{
		return iconType;
	}

	public void setIconType(LocationType iconType)
	{
		this.iconType = iconType;
	}

	public Bitmap getIconBitmap()
	{
		// The file name is checked even for RES icons, which load by iconID, so a RES entry also
		// needs a non-null iconFileName to return a bitmap.
		if (iconFileName == null)
			return null;
		if (iconType == LocationType.RES)
			return MRYTCHAE_BitmapDbUtil.getImageFromResourceFile(res, iconID);
		else if (iconType == LocationType.ASSERT)
			return MRYTCHAE_BitmapDbUtil.getImageFromAssetsFile(res, iconFileName);
		// A null iconType also ends here.
		return null;
	}
}
