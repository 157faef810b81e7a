/*
 * Shows a grid of the files in the external-storage folder named after the app, newest first, with
 * a banner ad. Tapping an item stores its file and position in static fields and opens
 * MRYTCHAE_AlbumPreview for a result. When that screen returns SAVE for the SAVE request, the
 * folder is scanned again and a new adapter is set on the grid.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class MRYTCHAE_MyWork extends Activity
{
	GridView imagegrid;
	ImageView myWorkBack;
	RelativeLayout top;
	/**
	 * Replaced with a new list on every scan, so an adapter built earlier keeps the old list.
	 * populateGrid therefore builds a new adapter after each scan.
	 */
	public static ArrayList<String> filePaths = new ArrayList<String>(); 
	public static MRYTCHAE_WorkAdapter myAdapter;
	public static File resFile;
	int SAVE = 10;
	ImageView btnMyBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_work);
	    // Must run after setContentView, because it looks up the ad view in the inflated layout.
	    loadBanner();
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    top = (RelativeLayout) findViewById(R.id.top);
	    btnMyBack = (ImageView) findViewById(R.id.wBack);
	    populateGrid();
	    imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		    {
			    // The chosen file and its position in filePaths are stored in static fields before
			    // the preview starts. The position matches the adapter's order because both use
			    // the same sorted list.
			    resFile = new File(filePaths.get(position));
			    MRYTCHAE_AlbumPreview.displayPosition = position;
			    Intent intent = new Intent(MRYTCHAE_MyWork.this,MRYTCHAE_AlbumPreview.class);
			    startActivityForResult(intent,SAVE);
		    }
	   });
	    btnMyBack.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		}); 
	    setLayout();
	}
	
	public void populateGrid()
	{
		 getFromSdcard();
		 imagegrid = (GridView) findViewById(R.id.WorkImageGrid);
		 myAdapter = new MRYTCHAE_WorkAdapter(this,filePaths);
		 imagegrid.setAdapter(myAdapter);
	}
	public void getFromSdcard() 
	{
		String appName = getResources().getString(R.string.app_name);
		File file= new File(Environment.getExternalStorageDirectory(),appName);
		filePaths = new ArrayList<String>();
		
		// A missing folder, or a path that is not a directory, leaves filePaths empty.
		if (file.isDirectory()) 
		{
	     File[] files= file.listFiles();
	     // listFiles() returns null when the directory cannot be read
	     if (files == null)
	     {
	         return;
	     }
	     // Sorted newest-modified first, so position 0 is the most recently changed file.
	     Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
	     for (int i = 0; i < files.length; i++) 
	     {
	         filePaths.add(files[i].getAbsolutePath());
	     }
	  }	
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a SAVE result for the SAVE request triggers a rescan. The notify on the old adapter
		// is followed by a full rebuild in populateGrid.
		if(requestCode == SAVE && resultCode == SAVE)
		{
			myAdapter.notifyDataSetChanged();
			populateGrid();
		}
    }
	
	void setLayout() 
	{
		// Uses the same 1080 x 1920 reference scaling as the camera screen; the 35 px left margin
		// is not scaled.
		RelativeLayout.LayoutParams param0 = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels, getResources()
						.getDisplayMetrics().heightPixels * 150 / 1920);
		top.setLayoutParams(param0);

		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 100 / 1080,
				getResources().getDisplayMetrics().heightPixels * 100 / 1920);
		param1.addRule(RelativeLayout.CENTER_VERTICAL);
		param1.leftMargin = 35;
		btnMyBack.setLayoutParams(param1);
	}
	
	AdView adView;
	private void loadBanner() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = ConsentSDK.getAdRequest(MRYTCHAE_MyWork.this);
		adView.loadAd(adRequest);
	}
}
