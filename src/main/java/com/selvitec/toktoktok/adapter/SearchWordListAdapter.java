/*
 * Shows saved search filters as list rows: the search word, a gender label and an age range. The
 * labels come from three string-array resources loaded once in the constructor. getView reuses
 * rows through a tag-held Holder that finds each child view lazily, and callers change the live
 * list returned by getList.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvitec.toktoktok.dto.SearchWordDTO;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;

public class SearchWordListAdapter extends BaseAdapter {

	private String[] genderList;
	private String[] ageFromList;
	private String[] ageToList;

	private LayoutInflater inflater;
	private ArrayList<SearchWordDTO> list;
	private int layoutResId;

	public SearchWordListAdapter(Context context) {
		this.list = new ArrayList<SearchWordDTO>();
		this.layoutResId = R.layout.list_item_search_word;
		this.inflater = LayoutInflater.from(context);

		this.genderList = context.getResources().getStringArray(R.array.tele_list_gender);	
		this.ageFromList = context.getResources().getStringArray(R.array.tele_list_age_from);
		this.ageToList = context.getResources().getStringArray(R.array.tele_list_age_to);
	}

	public ArrayList<SearchWordDTO> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SearchWordDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SearchWordDTO dto = list.get(position);
		holder.getWord().setText(dto.getSearchWord());
		// The stored gender value is used directly as an array index, so it must lie within the
		// gender array or an exception is thrown.
		holder.getGender().setText(genderList[dto.getGender()]);		
		
		// Ages map to ten-year buckets. The lower bound uses age/10, so 25 gives index 2. A
		// nonzero upper bound uses (age-1)/10, so 30 gives 2 and 31 gives 3, which puts a multiple
		// of ten in the bucket below; zero maps to index 0. Both indexes must fit their arrays.
		int ageFrom = dto.getAgeFrom() / 10;
		int ageTo = dto.getAgeTo() == 0 ? 0 : (dto.getAgeTo() - 1) / 10;
		holder.getAge().setText(ageFromList[ageFrom] + " ~ " + ageToList[ageTo]);		

		return convertView;
	}

	private class Holder {
		private View baseView;
		private TextView word;
		private TextView gender;
		private TextView age;

		public Holder(View convertView) {
			baseView = convertView;
		}

		public TextView getWord() {
			if (word == null) {
				word = (TextView) baseView.findViewById(R.id.word);
			}
			return word;
		}

		public TextView getGender() {
			if (gender == null) {
				gender = (TextView) baseView.findViewById(R.id.gender);
			}
			return gender;
		}

		public TextView getAge() {
			if (age == null) {
				age = (TextView) baseView.findViewById(R.id.age);
			}
			return age;
		}
	}
}
