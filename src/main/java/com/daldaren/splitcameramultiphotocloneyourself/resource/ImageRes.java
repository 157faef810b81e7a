package com.daldaren.splitcameramultiphotocloneyourself.resource;

/**
 * A catalog item whose full image is a file, in the assets or the resources.
 */
public class ImageRes extends TRes
{
	private String imageFileName;
	private LocationType locationType;

	public void setImageFileName(String imageFileName)
	{
		this.imageFileName = imageFileName;
	}

	public void setLocationType(LocationType locationType)
	{
		this.locationType = locationType;
	}
}
