/*
 * Backs a grid of nine ranked cells for search words that the caller loads through getList(). Each
 * cell shows its rank, position plus one, and the word at that position, or nothing when fewer
 * than nine words are loaded.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvitec.toktoktok.dto.RealTimeSearchWordDTO;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;

public class RealTimeSearchWordGridAdapter extends BaseAdapter{
	private ArrayList<RealTimeSearchWordDTO> list;
	private LayoutInflater inflater;
	
	private int layoutRescId;
	
	public RealTimeSearchWordGridAdapter(Context context) {
		this.list = new ArrayList<RealTimeSearchWordDTO>();
		this.inflater = LayoutInflater.from(context);
		this.layoutRescId = R.layout.grid_item_realtime_search_word;
	}
	
	/**
	 * Returns the live list; its order gives each word's rank.
	 */
	public ArrayList<RealTimeSearchWordDTO> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// Always shows a fixed number of rank cells, even when fewer words are loaded
		return 9;
	}

	/**
	 * Unlike getView, this throws for a position with no loaded word.
	 */
	@Override
	public RealTimeSearchWordDTO getItem(int position) {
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
			convertView = inflater.inflate(layoutRescId, null);
			holder = new Holder(convertView);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Positions with no loaded word throw here and show no keyword.
		try {
			RealTimeSearchWordDTO dto = list.get(position);
			
			holder.getKeyword().setText(dto.getKeyword());
			
		} catch (Exception e) {
			holder.getKeyword().setText("");
		}
		// Ranks start at 1, e.g. position 0 shows "1", and they show even in cells with no word.
		holder.getRank().setText((position+1)+"");
		
		return convertView;
	}
	
	
	
	
	
	
	
	/**
	 * Finds the rank and keyword views on first access and keeps them for recycled cells.
	 */
	private class Holder{
		View baseView;
		private TextView rank,  keyword;
		
		public Holder(View v) {
			this.baseView = v;
		}
		
		public TextView getRank(){
			if(rank == null)
				this.rank = (TextView) baseView.findViewById(R.id.textView1);
			return this.rank;
		}
		
		public TextView getKeyword(){
			if(keyword == null)
				this.keyword = (TextView) baseView.findViewById(R.id.textView2);
			return this.keyword;
		}
		
	}

}
