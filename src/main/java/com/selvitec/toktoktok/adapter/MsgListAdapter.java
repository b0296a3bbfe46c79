/*
 * Feeds a chat list with sticky date headers from one ArrayList of messages kept in the order they
 * were added. getView turns each message into a row: your own message, someone else's message with
 * a profile picture and name, or a plain notice. getHeaderId and getHeaderView group the rows by
 * the first eight characters of their send time. Sender names and picture file names come from two
 * maps that callers fill through the getters before rows are drawn. Tapping a row opens,
 * downloads, streams or hands off media through intents. Long presses open menus that save, copy,
 * report or delete (database row, list entry and cached file together).
 */
package com.selvitec.toktoktok.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.ProfileViewActivity;
import com.selvitec.toktoktok.ReportMessageActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.database.MessageDbAdapter;
import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok2.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MsgListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	/**
	 * Picks which long-press menu array is shown; set through setRoomType. A value matching none
	 * of the four friend/telepathy types gives a dialog with no items.
	 */
	private int roomType;
	/**
	 * Both people maps are keyed by the sender's ucode turned into a decimal string
	 * (getSendUcode() + ""), so callers must use the same form.
	 */
	private HashMap<String, String> peopleNameMap;
	private HashMap<String, String> peoplePictureMap;
	private ArrayList<MsgDTO> list;
	private LayoutInflater inflater;
	private Context context;
	private int layoutResMe;
	private int layoutResOther;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions profileOptions;
	/**
	 * Maps a day key (the first eight characters of the send time) to the list position of the
	 * first message added for that day. Only addItem fills it: removals, clear and setTempItem
	 * never adjust it.
	 */
	private TreeMap<String, Integer> sections;
	/**
	 * Time of the last accepted image or video tap. Starting it at construction time means taps in
	 * the first two seconds after creation are ignored too.
	 */
	private long delayClick = 0;
	
	public MsgListAdapter(Context context) {
		this.context = context;
		peopleNameMap = new HashMap<String, String>();
		peoplePictureMap = new HashMap<String, String>();
		list = new ArrayList<MsgDTO>();
		inflater = LayoutInflater.from(context);
		layoutResMe = R.layout.list_item_msg_me;
		layoutResOther = R.layout.list_item_msg_other;

		// ImageLoader is a process-wide singleton, so only the first adapter initialises it, with
		// the default configuration and library logging turned off.
		imageLoader = ImageLoader.getInstance();

		if (!imageLoader.isInited()) {
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		// Photo previews and avatars both cache in memory and on disk, and show their placeholder
		// drawable while loading or when the load fails.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.file_photo)
				.showImageOnFail(R.drawable.file_photo)
				.showImageOnFail(R.drawable.file_photo)
				.build();
		
		profileOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.profile_talk)
				.showImageOnFail(R.drawable.profile_talk)
				.showImageOnFail(R.drawable.profile_talk)
				.build();
		
		sections = new TreeMap<>();
		
		delayClick = System.currentTimeMillis();
	}
	
	public void setRoomType(int type) {
		roomType = type;
	}

	private static String downloadUrl(String filename) {
		try {
			// URL-encodes the file name and appends it to the PHP_IMAGE base. String.valueOf turns
			// a null name into the text "null", so a sender with no picture entry still yields a
			// URL. UTF-8 is always supported, so the wrapping catch is not expected to run.
			return GlobalDefine.PHP_IMAGE + URLEncoder.encode(String.valueOf(filename), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public HashMap<String, String> getPeopleNameMap() {
		// Returns the live map, not a copy; entries put in by callers show up on the next getView.
		return peopleNameMap;
	}
	
	public HashMap<String, String> getPeoplePictureMap() {
		return peoplePictureMap;
	}
	
	public void clear() {
		// Empties only the list; sections keeps its old day positions.
		list.clear();
	}
	
	public int getCount() {
		return list.size();
	}
	
	public ArrayList<MsgDTO> getList() {
		return list;
	}
	
	public void addItem(MsgDTO item) {
		// The day key is the first eight characters of the send time, so sendTime needs at least
		// eight characters. Only the first message of a day records its position: adding three
		// messages of one day at positions 5, 6 and 7 stores 5.
		String key = item.getSendTime().substring(0, 8);

		if(sections.containsKey(key) == false) {
			sections.put(key, list.size());
		}
		
		list.add(item);
	}
	
	public MsgDTO getItem(int index) {
		return list.get(index);
	}
	
	public long getItemId(int index) {
		return index;
	}
	
	public void setTempItem(MsgDTO temp) {
		// Looks for a row from the same sender with message index 0 and overwrites only the text
		// of the first match. If none is found, the temp item is appended without touching
		// sections, so this path keeps at most one index-0 row per sender.
		for(int i = 0;i < getCount();i++) {
			MsgDTO item = getItem(i);
			if(item.getSendUcode() == temp.getSendUcode() && item.getMsgIndex() == 0) {
				item.setMsg(temp.getMsg());
				return;
			}
		}
		
		list.add(temp);
	}
	
	public void removeTempItem(int deleteUcode) {
		// Removes only the first index-0 row of that sender and returns at once, so the loop never
		// goes on over the shifted list. It does nothing when there is no match.
		for(int i = 0;i < getCount();i++) {
			MsgDTO item = getItem(i);
			if(item.getSendUcode() == deleteUcode && item.getMsgIndex() == 0) {
				list.remove(item);
				return;
			}
		}
	}
	
	/** Keeps the message in the message box (room 0 of MessageDbAdapter) as "text|sender's name". */
	public void saveToMessageBox(MsgDTO item) {
		MsgDTO temp = new MsgDTO();
		// If the sender is missing from peopleNameMap, the stored text ends in "|null".
		temp.setMsg(item.getMsg()+"|"+peopleNameMap.get(item.getSendUcode() + ""));
		temp.setSendTime(item.getSendTime());
		temp.setMsgIndex(item.getMsgIndex());
		
		// A fresh database connection is opened and closed for each saved message.
		MessageDbAdapter db = new MessageDbAdapter(context);
		db.open();
		db.insert(temp);
		db.close();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MsgDTO item = list.get(position);
		// A new row is inflated on every call and convertView is never reused, so a Holder's
		// cached lookups last only for this one call.
		View itemView = null;
		
		// Input/output states are drawn with the section layout, showing only the message text,
		// with no holder and no listeners.
		if(item.getChatState() == MsgDTO.STATE_INPUT || item.getChatState() == MsgDTO.STATE_OUTPUT) {
			itemView = inflater.inflate(R.layout.section_chating_room, null);
			TextView textView = (TextView) itemView.findViewById(R.id.textView1);
			textView.setText(item.getMsg());
		} else {
			final Holder holder;
			// The sender is compared with the app's own ucode to pick the layout. Only other
			// people's rows get an avatar, a profile tap and a name; a name missing from the map
			// shows chat_unknown.
			if (item.getSendUcode() == TokTokTokApplication.uCode) {
				itemView = inflater.inflate(layoutResMe, null);
				holder = new Holder(itemView);
			} else {
				itemView = inflater.inflate(layoutResOther, null);
				holder = new Holder(itemView);
			    imageLoader.displayImage(downloadUrl(peoplePictureMap.get(item.getSendUcode() + "")), holder.getProfile(), profileOptions);
			    
			    holder.getProfile().setOnClickListener(new ProfileClickListener(item));
			    
			    String name = peopleNameMap.get(item.getSendUcode() + "");
			    if(name != null) {
			    	holder.getName().setText(name);
			    } else {
			    	holder.getName().setText(R.string.chat_unknown);
			    }
			}
			
			// Media states hide the text and show the preview. A photo loads the remote image
			// named by msg, and the other media show fixed icons. The default branch shows the
			// text.
			switch(item.getChatState()) {
			case MsgDTO.STATE_IMAGE: // photo
				holder.getMsg().setVisibility(View.GONE);
				holder.getPreView().setVisibility(View.VISIBLE);
				imageLoader.displayImage(downloadUrl(item.getMsg()), holder.getPreView(), imageOptions);
				holder.getPreView().setOnClickListener(new MediaClickListener(item));
				break;
			case MsgDTO.STATE_VIDEO: // video
				holder.getMsg().setVisibility(View.GONE);
				holder.getPreView().setVisibility(View.VISIBLE);
				holder.getPreView().setImageResource(R.drawable.file_video);
				holder.getPreView().setOnClickListener(new MediaClickListener(item));
				break;
			case MsgDTO.STATE_CONTACT: // contact
				holder.getMsg().setVisibility(View.GONE);
				holder.getPreView().setVisibility(View.VISIBLE);
				holder.getPreView().setImageResource(R.drawable.add_contact);
				holder.getPreView().setOnClickListener(new MediaClickListener(item));
				break;
			case MsgDTO.STATE_VOICEMAIL: // voice
				holder.getMsg().setVisibility(View.GONE);
				holder.getPreView().setVisibility(View.VISIBLE);
				holder.getPreView().setImageResource(R.drawable.add_voice_mail);
				holder.getPreView().setOnClickListener(new MediaClickListener(item));
				break;
			case MsgDTO.STATE_LOCATION:
				holder.getMsg().setVisibility(View.GONE);
				holder.getPreView().setVisibility(View.VISIBLE);
				holder.getPreView().setImageResource(R.drawable.add_location);
				holder.getPreView().setOnClickListener(new MediaClickListener(item));
				break;
			default:
				holder.getMsg().setVisibility(View.VISIBLE);
				holder.getPreView().setVisibility(View.GONE);
				holder.getMsg().setText(item.getMsg());
				break;
			}
			
			// Progress rows hide the time/unread area. Other rows show "AM/PM hh : mm", and an
			// unread count only when it is non-zero; otherwise the layout's default text is left
			// in place.
			if(item.getChatState() != MsgDTO.STATE_PROGRESS) {
				holder.getInfoView().setVisibility(View.VISIBLE);
				holder.getTime().setText(getDate(item.getSendTime()));
				
				if(item.getNonReadUser() != 0) {
					holder.getNonRead().setText(item.getNonReadUser() + "");
				}
			} else {
				holder.getInfoView().setVisibility(View.GONE);
			}
			
			// For a preview long press, item 0 deletes and item 1 reports. These indexes must
			// follow the item order of the two _m arrays.
			holder.getPreView().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0:
								// Deleting goes in this order: database row, list entry, then the
								// cached file at FOLDER_FILE/room/msgIndex_, the same path
								// MediaClickListener opens. notifyDataSetChanged then redraws the
								// list.
								MessageDbAdapter db = new MessageDbAdapter(context).open();
								db.delete(item.getRoomIndex(), item.getMsgIndex());
								db.close();
								
								getList().remove(item);
								
								File file = new File(TokTokTokApplication.FOLDER_FILE + item.getRoomIndex() + "/" + item.getMsgIndex() + "_");
								if(file.exists()) {
									file.delete();
								}
								notifyDataSetChanged();
								break;
								
							case 1:
								Intent intent = new Intent(context, ReportMessageActivity.class);
								intent.putExtra("extra-name-message-index", item.getMsgIndex());
								context.startActivity(intent);
								break;
							}
						}
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// There is no default branch, so any other room type gets a dialog with no
					// items.
					switch(roomType) {
					case Packet_PT8_ST01.TYPE_FRIEND_1:
					case Packet_PT8_ST01.TYPE_FRIEND_N:
						builder.setItems(R.array.chat_msg_long_item_friend_m, listener);
						break;
						
					case Packet_PT8_ST01.TYPE_TELE_1:
					case Packet_PT8_ST01.TYPE_TELE_N:
						builder.setItems(R.array.chat_msg_long_item_telepathy_m, listener);
						break;
					}
					builder.show();
					return true;
				}
			});
			
			// For a long press on the text, items 0 to 3 are save to the message box, copy, delete
			// and report, in the order of the non-_m arrays.
			holder.getMsg().setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0:
								saveToMessageBox(item);
				    			break;
				    			
							case 1:
					    		// Before Honeycomb only the text clipboard exists; newer systems
					    		// get a ClipData with an empty label. The SuppressLint holds
					    		// because of this SDK check.
					    		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
					    			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					    			clipboard.setText(item.getMsg()); 
					    		} else {
					    			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					    			ClipData clip = ClipData.newPlainText("", item.getMsg()); 
					    			clipboard.setPrimaryClip(clip); 
					    		}
				    			break;
				    			
							case 2:
								MessageDbAdapter db2 = new MessageDbAdapter(context).open();
								db2.delete(item.getRoomIndex(), item.getMsgIndex());
								db2.close();
								
								getList().remove(item);
								
								File file = new File(TokTokTokApplication.FOLDER_FILE + item.getRoomIndex() + "/" + item.getMsgIndex() + "_");
								if(file.exists()) {
									file.delete();
								}
								notifyDataSetChanged();
								break;

							case 3:
								Intent intent = new Intent(context, ReportMessageActivity.class);
								intent.putExtra("extra-name-message-index", item.getMsgIndex());
								context.startActivity(intent);
								break;
							}
						}
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					switch(roomType) {
					case Packet_PT8_ST01.TYPE_FRIEND_1:
					case Packet_PT8_ST01.TYPE_FRIEND_N:
						builder.setItems(R.array.chat_msg_long_item_friend, listener);
						break;
						
					case Packet_PT8_ST01.TYPE_TELE_1:
					case Packet_PT8_ST01.TYPE_TELE_N:
						builder.setItems(R.array.chat_msg_long_item_telepathy, listener);
						break;
					}
					builder.show();
					return true;
				}
			});
		}
		return itemView;
	}


	/**
	 * Holds the tapped message and dispatches on its chat state. delayClick is shared from the
	 * outer adapter, so the debounce spans all rows.
	 */
	private class MediaClickListener implements View.OnClickListener {
		private MsgDTO item;
		
		public MediaClickListener(MsgDTO item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View arg0) {
			switch(item.getChatState()) {
			case MsgDTO.STATE_IMAGE: // photo
			case MsgDTO.STATE_VIDEO: // video
				long currTime = System.currentTimeMillis();
				// ignore repeated taps within two seconds
				if(currTime - delayClick > 2000) {
					delayClick = currTime;
					
					String filePath = TokTokTokApplication.FOLDER_FILE + item.getRoomIndex() + "/";
					File filePathDir = new File(filePath);
					// Makes sure the room folder exists before any download. If the cached file
					// "msgIndex_" is present it is opened locally; otherwise the download queue
					// gets msg as the remote name.
					filePathDir.mkdirs();
					filePath = filePath + item.getMsgIndex();
					File file = new File(filePath + "_");
					if(file.exists()) {
						contentView(context, file, item.getChatState());
					} else {
						TokTokTokApplication.globalDown.insert(context, item.getChatState(), item.getRoomIndex(), item.getMsgIndex(), item.getMsg());
					}
				}
				break;
				
			case MsgDTO.STATE_VOICEMAIL:
				// A voice mail is streamed straight from the server URL and is never cached
				// locally.
				String url = downloadUrl(item.getMsg());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/*");
				context.startActivity(intent);
				break;
				
			case MsgDTO.STATE_CONTACT:
				Intent intent2 = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				// The text is "phone,name" and must contain a comma, since strs2[1] is read
				// without a check. Limit 2 keeps any later commas inside the name.
				String[] strs2 = item.getMsg().split(Pattern.quote(","), 2);
				intent2.putExtra(ContactsContract.Intents.Insert.PHONE, strs2[0]); 
				intent2.putExtra(ContactsContract.Intents.Insert.NAME, strs2[1]); 
				context.startActivity(intent2);
				break;
				
			case MsgDTO.STATE_LOCATION:
				// Lists every activity that can handle a bare geo: URI by its label. The chosen
				// dialog index maps back to the same position in intentList.
				Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
				PackageManager packageManager = context.getPackageManager();
				final List<ResolveInfo> intentList = packageManager.queryIntentActivities(intent3, 0);
				String[] nameList = new String[intentList.size()];
				for(int i = 0;i < nameList.length;i++) {
					nameList[i] = intentList.get(i).loadLabel(context.getPackageManager()).toString();
				}
				
				new AlertDialog.Builder(context).setItems(nameList, new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Splits at the first comma into two coordinates; limit 2 leaves any later
						// text in the second part.
						String[] strs = item.getMsg().split(Pattern.quote(","), 2);
						ActivityInfo activity = intentList.get(which).activityInfo;
						StringBuilder sb = new StringBuilder();
						
						// The test is whether the chosen package name appears inside the fixed
						// literal. On a match a ?q= query repeating the coordinates is added;
						// other apps get a plain geo:a,b.
						if ("com.google.android.apps.maps".contains(activity.packageName)) {
							sb.append("geo:").append(strs[0]).append(",").append(strs[1]);
							sb.append("?q=").append(strs[0]).append(",").append(strs[1]);
						}
						else {
							sb.append("geo:").append(strs[0]).append(",").append(strs[1]);
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
						// Setting the component explicitly opens the selected app instead of a
						// chooser.
						intent.setComponent(new ComponentName(activity.packageName, activity.name));
						context.startActivity(intent);
					}
				}).show();
				break;
			}
		}
	}
	
	private class ProfileClickListener implements View.OnClickListener {
		private MsgDTO item;
		
		public ProfileClickListener(MsgDTO item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, ProfileViewActivity.class);
			// The profile screen gets the sender's ucode under the extra key "Integer".
			intent.putExtra("Integer", item.getSendUcode());
			context.startActivity(intent);
		}
		
	}

	public void contentView(Context context, File file, int type) {
		// Types other than image or video leave the intent with no data; the only caller passes
		// just those two.
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if(type == MsgDTO.STATE_IMAGE) intent.setDataAndType(uri, "image/*");
		else if(type == MsgDTO.STATE_VIDEO) intent.setDataAndType(uri, "video/*");
		
		context.startActivity(intent);
	}
	
	private String getDate(String date2) {
		// Parses yyyyMMddHHmmss. Calendar.HOUR runs 0–11, so 0 is shown as 12: 00:07 gives "AM 12
		// : 07" and 13:05 gives "PM 01 : 05". A string that fails to parse is returned unchanged.
		try {
			Calendar createDay = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			createDay.setTime(sdf.parse(date2));
			String am_pm = createDay.get(Calendar.AM_PM) == Calendar.PM?context.getString(R.string.chat_pm):context.getString(R.string.chat_am);
			int hour = createDay.get(Calendar.HOUR);
			if(hour == 0) hour = 12;
			int min = createDay.get(Calendar.MINUTE);
			return String.format(Locale.getDefault(), "%s %02d : %02d", am_pm, hour, min);
		} catch (ParseException e) {
			return date2;
		}
	}

	/**
	 * Looks up each child view lazily on first use and caches it. A Holder is only valid for the
	 * single row view it was built with.
	 */
	private class Holder {
		private View baseView;
		private ImageView profile;
		private ImageView preview;
		private TextView msg;
		private TextView time;
		private TextView nonRead;
		private TextView name;
		private View msglayout;

		public Holder(View v) {
			baseView = v;
		}

		public ImageView getProfile() {
			if (profile == null) {
				profile = (ImageView) baseView.findViewById(R.id.profile);
			}
			return profile;
		}

		public ImageView getPreView() {
			if (preview == null) {
				preview = (ImageView) baseView.findViewById(R.id.preview);
			}
			return preview;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

		public TextView getMsg() {
			if (msg == null) {
				msg = (TextView) baseView.findViewById(R.id.msg);
			}
			return msg;
		}

		public TextView getTime() {
			if (time == null) {
				time = (TextView) baseView.findViewById(R.id.time);
			}
			return time;
		}

		public TextView getNonRead() {
			if (nonRead == null) {
				nonRead = (TextView) baseView.findViewById(R.id.nonRead);
			}
			return nonRead;
		}

		public View getInfoView() {
			if (msglayout == null) {
				msglayout = baseView.findViewById(R.id.msgLayout);
			}
			return msglayout;
		}
	}

	@Override
	public long getHeaderId(int position) {
		// Parses the first eight digits as a long, so every message of one day shares one header
		// id and one header. A prefix that is not numeric throws NumberFormatException.
		return Long.parseLong(list.get(position).getSendTime().substring(0, 8));
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header view is inflated each time and shows that row's full date from getDate2.
		View v = inflater.inflate(R.layout.section_chating_room, null);
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(getDate2(list.get(position).getSendTime()));
		
		return v;
	}

	private String getDate2(String date2) {
		// Builds year, month and day, each followed by its localized unit string, then the weekday
		// name. A send time that fails to parse is returned unchanged.
		try {
			Calendar createDay = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			createDay.setTime(sdf.parse(date2));
			int year = createDay.get(Calendar.YEAR);
			int month = createDay.get(Calendar.MONTH);
			// Calendar months start at 0, so adding one gives the calendar month number.
			month++;
			int day = createDay.get(Calendar.DAY_OF_MONTH);
			int dayOfWeek = createDay.get(Calendar.DAY_OF_WEEK);
			
			StringBuffer date = new StringBuffer("");
			date.append(year).append(context.getString(R.string.chat_year)).append(" ");
			date.append(month).append(context.getString(R.string.chat_month)).append(" ");
			date.append(day).append(context.getString(R.string.chat_day)).append(" ");
			// The weekday strings are numbered from Monday as 1, so Sunday uses chat_day_of_week7.
			switch(dayOfWeek) {
			case Calendar.SUNDAY:
				date.append(context.getString(R.string.chat_day_of_week7));
				break;
				
			case Calendar.MONDAY:
				date.append(context.getString(R.string.chat_day_of_week1));
				break;
				
			case Calendar.TUESDAY:
				date.append(context.getString(R.string.chat_day_of_week2));
				break;
				
			case Calendar.WEDNESDAY:
				date.append(context.getString(R.string.chat_day_of_week3));
				break;
				
			case Calendar.THURSDAY:
				date.append(context.getString(R.string.chat_day_of_week4));
				break;
				
			case Calendar.FRIDAY:
				date.append(context.getString(R.string.chat_day_of_week5));
				break;
				
			case Calendar.SATURDAY:
				date.append(context.getString(R.string.chat_day_of_week6));
				break;
			}
			
			return date.toString();
		} catch (ParseException e) {
			return date2;
		}
	}
}
