/*
 * Grid adapter over a list of image paths or URIs. Each cell is a square a third of the screen
 * width less 20 px, and Glide loads the image center-cropped into the row's gridImage view.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MRYTCHAE_WorkAdapter extends BaseAdapter {
    ArrayList<String> arrayList;
    Context context;
    int width;

    public MRYTCHAE_WorkAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // One third of the screen width: on a 1080 px screen, 360, giving 340 px cells in getView.
        this.width = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return this.arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path stored there.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.workrow_image, null);
        }
        view = inflater.inflate(R.layout.workrow_image, null);
        // The square cell size comes from the width computed in the constructor.
        view.setLayoutParams(new AbsListView.LayoutParams(this.width - 20, this.width - 20));
        ImageView imgView = (ImageView) view.findViewById(R.id.gridImage);
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this.context).load(this.arrayList.get(position)).into(imgView);
        return view;
    }
}
