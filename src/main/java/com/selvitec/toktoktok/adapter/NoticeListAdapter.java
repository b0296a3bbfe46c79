/*
 * Shows a list of notices, each with a title, a date and a body. The body area and the arrow both
 * follow the notice's isShown flag, so the caller opens or closes a row by changing that flag and
 * calling notifyDataSetChanged().
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitec.toktoktok.dto.NoticeDTO;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {
	
	private ArrayList<NoticeDTO> list;
	private LayoutInflater inflater;
	private int layoutRsc;

	public NoticeListAdapter(Context context) {
		this.list = new ArrayList<NoticeDTO>();
		inflater = LayoutInflater.from(context);
		layoutRsc = R.layout.list_item_notice;
	}
	
	/**
	 * Returns the live list; the caller fills it and then notifies the adapter.
	 */
	public ArrayList<NoticeDTO> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NoticeDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if(convertView == null){
			convertView = inflater.inflate(layoutRsc, null);
			
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		NoticeDTO dto = list.get(position);
		holder.getTitle().setText(dto.getTitle());
		holder.getDate().setText(dto.getDate());
		holder.getContent().setText(dto.getContent());
		
		// The same flag sets both the arrow's selected state and the body's visibility, so they
		// always match; GONE also frees the body's space in a closed row.
		holder.getArrow().setSelected(dto.isShown());
		holder.getBottomLayout().setVisibility((dto.isShown())?View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	/**
	 * Finds each child view on first access and keeps it, for the life of the recycled row.
	 */
	public class Holder{
		private View baseView;
		private TextView title;
		private TextView date;
		private ImageView arrow;
		private TextView content;
		private View bottomLayout;
		
		public Holder(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTitle(){
			if(title == null){
				title = (TextView) baseView.findViewById(R.id.notice_title);
			}
			return title;
		}
		
		public TextView getDate(){
			if(date == null){
				date = (TextView) baseView.findViewById(R.id.notice_date);
			}
			return date;
		}
		
		public TextView getContent(){
			if(content == null){
				content = (TextView) baseView.findViewById(R.id.notice_content);
			}
			return content;
		}
		
		public ImageView getArrow(){
			if(arrow == null){
				arrow = (ImageView) baseView.findViewById(R.id.notice_arrow);
			}
			return arrow;
		}
		
		public View getBottomLayout(){
			if(bottomLayout == null){
				bottomLayout = baseView.findViewById(R.id.bottom_layout);
			}
			return bottomLayout;
		}
	}

}
