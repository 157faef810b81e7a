/*
 * Provides a fixed set of four face images stored in assets. Each entry uses the same asset path
 * for its icon and its full image, such as "face/1.jpg" for "face_001".
 */
package com.daldaren.splitcameramultiphotocloneyourself.resource.manager;

import com.daldaren.splitcameramultiphotocloneyourself.resource.ImageRes;
import com.daldaren.splitcameramultiphotocloneyourself.resource.TManager;
import com.daldaren.splitcameramultiphotocloneyourself.resource.TRes;

import java.util.ArrayList;
import java.util.List;

public class FaceManager implements TManager
{
	List<ImageRes> resList = new ArrayList<ImageRes>();

	public FaceManager()
	{
		resList.add(initAssetItem("face_001", "face/1.jpg", "face/1.jpg"));
		resList.add(initAssetItem("face_002", "face/2.jpg", "face/2.jpg"));
		resList.add(initAssetItem("face_003", "face/3.jpg", "face/3.jpg"));
		resList.add(initAssetItem("face_004", "face/4.jpg", "face/4.jpg"));
	}

	// initialize asset item
	protected ImageRes initAssetItem(String name, String iconPath, String filePath)
	{
		ImageRes item = new ImageRes();
		item.setName(name);
		item.setIconFileName(iconPath);
		// Both the icon and the image are marked as assets, so getIconBitmap loads them through
		// the assets path.
		item.setIconType(TRes.LocationType.ASSERT);

		item.setImageFileName(filePath);
		item.setLocationType(TRes.LocationType.ASSERT);

		return item;
	}

	@Override
	public int getCount()
	{
		return resList.size();
	}

	@Override
	public ImageRes getRes(int index)
	{
		// ArrayList.get throws for any index outside 0 to 3.
		return resList.get(index);
	}

	@Override
	public TRes getRes(String name)
	{
		// Searches the list in order and returns the first exact name match, or null when no name
		// matches.
		for (int i = 0; i < resList.size(); i++)
		{
			TRes item = resList.get(i);
			if (item.getName().compareTo(name) == 0)
				return item;
		}
		return null;
	}

	@Override
	public boolean isRes(String name)
	{
		// Returns false for every name, even names that getRes(String) would find.
		return false;
	}
}
