/*
 * Binds a list of chat-room records to the rows of a list view, reusing recycled rows through a
 * Holder kept in each row's tag. Callers fill two live fields: the list from getList and the
 * user-code-to-image map from getPicIndexKey. The view then calls getCount and getView for each
 * visible row. getView sets the title, the last message, a time label from getDate and an unread
 * badge. It also loads the first member's profile image through the shared ImageLoader singleton,
 * using a talk or a group placeholder chosen by the room type.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RoomListAdatper extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * getList returns this same instance, so callers edit it in place and then call
	 * notifyDataSetChanged for the rows to change.
	 */
	private ArrayList<RoomListDTO> list;
    private int layoutResId;
    /**
     * Keys are a user code converted with ""+code, and values are the image key for that user's
     * profile picture; a code not in the map yields null.
     */
    private HashMap<String, String> picIndexKey;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions groupOptions;
    private DisplayImageOptions talkOptions;

	public RoomListAdatper(Context context) {
		this.context = context;
		this.list = new ArrayList<RoomListDTO>();
		this.picIndexKey = new HashMap<String, String>();
		this.layoutResId = R.layout.list_item_room;
		this.inflater = LayoutInflater.from(context);
        
        // The loader is process-wide. Initializing it only when it is not yet initialized lets
        // several adapters share it, and init must run before any displayImage call.
        imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited()) {
        	L.disableLogging();
        	imageLoader.init(ImageLoaderConfiguration.createDefault(context)); 
        } 
        
        // Both option sets cache in memory and on disk and show a fixed drawable while loading and
        // on failure: a single-person icon here and a group icon below.
        talkOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .showStubImage(R.drawable.profile_talk)
        .showImageOnFail(R.drawable.profile_talk)
        .showImageOnFail(R.drawable.profile_talk)
        .build();      
        
        groupOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .showStubImage(R.drawable.profile_group)
        .showImageOnFail(R.drawable.profile_group)
        .showImageOnFail(R.drawable.profile_group)
        .build();
	}
	
	public HashMap<String, String> getPicIndexKey() {
		return picIndexKey;
	}

	public ArrayList<RoomListDTO> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RoomListDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Holder holder;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its Holder is stored in the tag; otherwise the Holder saved earlier is reused.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			RoomListDTO dto = list.get(position);			
			holder.getTitle().setText(dto.getTitle());
			holder.getLastMessage().setText(dto.getLastMsg());
			holder.getCreateTime().setText(getDate(dto.getCreateTime()));
			// A zero count hides the badge with GONE so it takes no space; any other count,
			// including a negative one, is shown as text.
			if(dto.getNonReadNum() == 0) {
				holder.getNonReadNum().setVisibility(View.GONE);
			} else {
				holder.getNonReadNum().setVisibility(View.VISIBLE);
				holder.getNonReadNum().setText(""+dto.getNonReadNum());
			}
			
			// The one-to-one types (friend or tele) get the talk placeholder and the many-member
			// types get the group placeholder; any other type value leaves the image view as it
			// was.
			switch(dto.getType()) {
			case Packet_PT8_ST01.TYPE_FRIEND_1:
			case Packet_PT8_ST01.TYPE_TELE_1:
				imageLoader.displayImage(picIndexKey.get(""+dto.getFirstUcode()), holder.getProfile());
				imageLoader.displayImage(GlobalDefine.PHP_IMAGE+picIndexKey.get(""+dto.getFirstUcode()), holder.getProfile(), talkOptions);
				break;
			case Packet_PT8_ST01.TYPE_FRIEND_N:
			case Packet_PT8_ST01.TYPE_TELE_N:
				imageLoader.displayImage(picIndexKey.get(""+dto.getFirstUcode()), holder.getProfile());
				imageLoader.displayImage(GlobalDefine.PHP_IMAGE+picIndexKey.get(""+dto.getFirstUcode()), holder.getProfile(), groupOptions);
				break;
			}
			
		} catch (Exception e) {
			Log.e("RoomListAdatper", e.toString());
			e.printStackTrace();
		}
		return convertView;
	} 

	/**
	 * Caches each child view on first use, so findViewById runs at most once per child for each
	 * inflated row.
	 */
	private class Holder {
		private View baseView;
		private ImageView profile;
		private TextView title;
		private TextView lastMessage;
		private TextView createTime;
		private TextView nonReadNum;

		public Holder(View convertView) {
			baseView = convertView;
		}
		
		public ImageView getProfile() {
			if(profile == null) {
				profile = (ImageView) baseView.findViewById(R.id.profileImage);
			}
			return profile;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.titleText);
			}
			return title;
		}

		public TextView getLastMessage() {
			if (lastMessage == null) {
				lastMessage = (TextView) baseView.findViewById(R.id.lastMsg);
			}
			return lastMessage;
		}

		public TextView getCreateTime() {
			if (createTime == null) {
				createTime = (TextView) baseView.findViewById(R.id.createTime);
			}
			return createTime;
		}

		public TextView getNonReadNum() {
			if (nonReadNum == null) {
				nonReadNum = (TextView) baseView.findViewById(R.id.nonReadNum);
			}
			return nonReadNum;
		}
	}
	
	
	/**
	 * Turns a yyyyMMddHHmmss string into a short label: the time of day when it falls on today's
	 * calendar date, otherwise the date. For example, 00:07 today has HOUR 0 and shows as the AM
	 * string then "12 : 07", while 14:05 shows as the PM string then "02 : 05".
	 */
	private String getDate(String dateStr){
		String str = dateStr;
		try {
			Calendar createDay = Calendar.getInstance();			
			Calendar nowDay = Calendar.getInstance();
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			// If parsing fails, the ParseException is swallowed and the input string is returned
			// unchanged, so a malformed time shows as raw text.
			createDay.setTime(dateFormat.parse(dateStr));

			
			// Both the year and the day of year must match; comparing the day of year alone would
			// treat the same day in another year as today.
			if(createDay.get(Calendar.YEAR) == nowDay.get(Calendar.YEAR)
					&& createDay.get(Calendar.DAY_OF_YEAR) == nowDay.get(Calendar.DAY_OF_YEAR)){
				String am;
				if(createDay.get(Calendar.AM_PM) == Calendar.PM){
					am = context.getString(R.string.chat_pm);
				}else{
					am = context.getString(R.string.chat_am);
				}				
				// HOUR is 12-hour based (0 to 11), so noon and midnight show as 12.
				int hour = createDay.get(Calendar.HOUR);
				if (hour == 0) hour = 12;
				int minute = createDay.get(Calendar.MINUTE);				
				str = String.format(Locale.getDefault(), "%s %02d : %02d", am, hour, minute);
			}else{
				int year = createDay.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so one is added. The result is a four-digit year,
				// a two-digit month and a two-digit day, separated by a period and a space.
				int month = createDay.get(Calendar.MONTH) + 1;
				int date = createDay.get(Calendar.DATE);
				str = String.format(Locale.getDefault(), "%04d. %02d. %02d", year, month, date);				
			}
		} catch (ParseException e) { }
		
		return str;		
	}
}
