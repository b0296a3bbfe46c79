/*
 * Shows a list of notices whose rows expand in place when tapped. onAttach keeps the activity as
 * the context, onCreate builds the adapter and starts the background load, and onCreateView binds
 * that same adapter to a new list view, so a rebuilt view keeps the rows already loaded. The
 * loader task fetches the notices off the main thread, then appends them to the adapter's list and
 * refreshes it, with a progress dialog covering the wait.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.NoticeListAdapter;
import com.selvitec.toktoktok.dto.NoticeDTO;
import com.selvitec.toktoktok.util.NoticeParser;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;

public class NoticeFragment extends Fragment implements AdapterView.OnItemClickListener{

	private Context mContext;
	private ListView listView;
	private NoticeListAdapter adapter;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// mContext is already set here because onAttach runs before onCreate.
    	adapter = new NoticeListAdapter(mContext);
    	new NoticeLoadingTask().execute();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		((TextView)view.findViewById(R.id.titlebarText)).setText(R.string.title_notice);
		view.setBackgroundColor(Color.WHITE);
        listView = (ListView) view.findViewById(R.id.listView1);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
		return view;
	}

	/**
	 * The expanded flag is kept on the item, and the tapped row's views are changed directly
	 * through its holder. A row that was shown collapses its bottom part and clears the arrow's
	 * selected state, and a hidden row does the reverse.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NoticeListAdapter.Holder holder = (NoticeListAdapter.Holder) view.getTag();
		boolean isSeleted = adapter.getItem(position).isShown();
		adapter.getItem(position).setShown(!isSeleted);
		holder.getBottomLayout().setVisibility( (isSeleted) ? View.GONE : View.VISIBLE );
		holder.getArrow().setSelected(!isSeleted);
	}
	
	private class NoticeLoadingTask extends AsyncTask<Void, Void, ArrayList<NoticeDTO>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		}
		
		@Override
		protected ArrayList<NoticeDTO> doInBackground(Void... params) {
			return new NoticeParser().parsingData();
		}
		
		@Override
		protected void onPostExecute(ArrayList<NoticeDTO> result) {
			super.onPostExecute(result);
			TokTokTokApplication.dismissProgressDialog();
			// The rows are appended to the list the adapter holds, then notifyDataSetChanged
			// redraws the list view.
			adapter.getList().addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
}
