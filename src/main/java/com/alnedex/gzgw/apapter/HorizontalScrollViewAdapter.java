/*
 * Builds image views for a horizontally scrolling gallery from a list of famous items, each
 * showing the item's adv_img loaded by xUtils. It is a plain class rather than an Android adapter.
 * It keeps the LinearLayout passed in as mGallery.
 */
package com.alnedex.gzgw.apapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.gzgw.R;
import com.alnedex.gzgw.domain.famous;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class HorizontalScrollViewAdapter  {

	private Context mContext;
	public LinearLayout mGallery;

	List<famous> famousList = new ArrayList<famous>();


	public HorizontalScrollViewAdapter(Context context, List<famous> mDatas,LinearLayout mGallery)
	{
		mContext=context;
		this.famousList = mDatas;
		this.mGallery = mGallery;
	}

	
	public int getCount()
	{
		return famousList.size();
	}

	
	public Object getItem(int position)
	{
		return famousList.get(position);
	}


	public long getItemId(int position)
	{
		// Unlike the other adapters here, the item id is the position itself.
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		convertView = (RelativeLayout) View.inflate(mContext, R.layout.activity_index_gallery_item, null);
		id_index_gallery_item_image = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
		Log.d("TESbb",""+famousList.size()+position);


		// The position is taken modulo the list size, so positions past the end wrap around: with
		// 4 items, position 6 shows item 2. An empty list makes the modulo throw
		// ArithmeticException.
		x.image().bind(id_index_gallery_item_image,famousList.get(position%famousList.size()).getAdv_img());

		return convertView;
	}

	private class ViewHolder
	{
		ImageView mImg;
		TextView mText;
	}

	public ImageView id_index_gallery_item_image;
}
