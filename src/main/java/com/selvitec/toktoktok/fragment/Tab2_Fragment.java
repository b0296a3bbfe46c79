/*
 * A tab screen that sends request packets and updates its views from the replies, which come back
 * as broadcasts. onResume asks for the point count (PT5_ST01) and for the word list (PT6_ST100).
 * Each request registers a receiver for its reply before it sends, and most receivers unregister
 * themselves once they fire. Sending a word registers receivers for the count reply and four
 * outcome replies; a success reply reloads the list. The count reply starts a countdown, and when
 * that ends the count is asked for again, so the cycle repeats until onPause cancels the timer and
 * unregisters the receivers.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvitec.toktoktok.SendFriendActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.RealTimeSearchWordGridAdapter;
import com.selvitec.toktoktok.adapter.SearchWordListAdapter;
import com.selvitec.toktoktok.dto.SearchWordDTO;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST01;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST02;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST01;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST02;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST03;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST04;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST05;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST06;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST07;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST08;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST100;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST101;
import com.selvitec.toktoktok2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Tab2_Fragment extends Fragment {

	/**
	 * Count label last built by the PT5_ST02 receiver; it is static, so every instance shares it.
	 */
	private static String count = "";
	private Context mContext;
	private CountDownTimer countDownTimer;

	/**
	 * Static, so the list data outlives a single fragment instance; both adapters are created
	 * once, on the first onAttach.
	 */
	private static RealTimeSearchWordGridAdapter realTimeSearchWordGridAdapter;

	private static SearchWordListAdapter searchWordListAdapter;

	private ListView searchWordListView;
	private ProgressBar progressTelepathy;

	private TextView teleCountText;
	private TextView teleTimeText;
	private EditText teleWord;
	private TextView gender;
	private TextView ageFrom;
	private TextView ageTo;
	/**
	 * One view per point; the PT5_ST02 receiver marks the first count of them as selected.
	 */
	private View teleImage[] = new View[7];
	private String[] genderList;
	private String[] ageFromList;
	/**
	 * Indexes into ageFromList and ageToList. The two dialogs keep ageFromNum <= ageToNum, and
	 * keep ageFromNum at 0 exactly when ageToNum is 0.
	 */
	private int ageFromNum;
	private String[] ageToList;
	private int ageToNum;
	/**
	 * Index into genderList, sent unchanged as the gender field of PT6_ST01.
	 */
	private int genderSelectNum;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Receivers are registered on and removed from this activity context.
		this.mContext = activity;
		// The static adapters outlive the activity, so they take the application's context.
		if (realTimeSearchWordGridAdapter == null) {
			realTimeSearchWordGridAdapter = new RealTimeSearchWordGridAdapter(mContext.getApplicationContext());
		}
		if (searchWordListAdapter == null) {
			searchWordListAdapter = new SearchWordListAdapter(mContext.getApplicationContext());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab2, container, false);
		((TextView)v.findViewById(R.id.titlebarText)).setText(R.string.title_tab2);
		genderList = mContext.getResources().getStringArray(R.array.tele_list_gender);
		ageFromList = mContext.getResources().getStringArray(R.array.tele_list_age_from);
		ageToList = mContext.getResources().getStringArray(R.array.tele_list_age_to);
		teleImage[0] = v.findViewById(R.id.teleAbility1);
		teleImage[1] = v.findViewById(R.id.teleAbility2);
		teleImage[2] = v.findViewById(R.id.teleAbility3);
		teleImage[3] = v.findViewById(R.id.teleAbility4);
		teleImage[4] = v.findViewById(R.id.teleAbility5);
		teleImage[5] = v.findViewById(R.id.teleAbility6);
		teleImage[6] = v.findViewById(R.id.teleAbility7);
		teleCountText = (TextView) v.findViewById(R.id.count);
		// Shows a count of 0 until the PT5_ST02 reply arrives.
		teleCountText.setText(new StringBuilder().append(mContext.getString(R.string.tele_telekinesis)).append(" : ").append(0).toString());
		teleTimeText = (TextView) v.findViewById(R.id.time);
		teleWord = (EditText) v.findViewById(R.id.teleWord);
		gender = (TextView) v.findViewById(R.id.teleGender);
		ageFrom = (TextView) v.findViewById(R.id.teleAgeFrom);
		ageTo = (TextView) v.findViewById(R.id.teleAgeTo);
		gender.setOnClickListener(onClickListener);
		ageFrom.setOnClickListener(onClickListener);
		ageTo.setOnClickListener(onClickListener);
		v.findViewById(R.id.teleSend).setOnClickListener(onClickListener);
		v.findViewById(R.id.teleAbilityAdd).setOnClickListener(onClickListener);
		// The first entries match the default index of 0 in each selection field.
		gender.setText(genderList[0]);
		ageFrom.setText(ageFromList[0]);
		ageTo.setText(ageToList[0]);

		progressTelepathy = new ProgressBar(mContext);
		searchWordListView = (ListView) v.findViewById(R.id.listView1);
		// The progress bar is a header row that cannot be selected, shown while the word list
		// loads.
		searchWordListView.addHeaderView(progressTelepathy, null, false);
		searchWordListView.setAdapter(searchWordListAdapter);
		searchWordListView.setOnItemClickListener(searchWordListViewListener);
		// The static adapter may still hold words from an earlier instance; in that case the
		// loading header is dropped at once.
		if (!searchWordListAdapter.isEmpty()) {
			searchWordListView.removeHeaderView(progressTelepathy);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both calls register their reply receivers before they send.
		requestPT5_ST1();
		requestPT6_ST100();
		TokTokTokApplication.globalUtil.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each removal is wrapped because the receiver may already have removed itself or never
		// been registered, and unregisterReceiver throws for an unknown receiver.
		try {
			mContext.unregisterReceiver(receiver_PT5_ST2);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST2);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST3);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST4);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST5);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST101);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST07);
		} catch (Exception e) { }
		try {
			mContext.unregisterReceiver(receiver_PT6_ST08);
		} catch (Exception e) { }
		// onResume asks for the points again, and their reply starts a new timer.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		TokTokTokApplication.globalUtil.pause(1);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teleAbilityAdd:
				startActivity(new Intent(mContext, SendFriendActivity.class));
				break;
			case R.id.teleGender:
				// The dialog opens with the current choice checked; picking an item closes it and
				// stores the new index.
				new AlertDialog.Builder(mContext).setSingleChoiceItems(genderList, genderSelectNum, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						gender.setText(genderList[which]);
						genderSelectNum = which;
					}
				}).show();
				break;
			case R.id.teleAgeFrom:
				new AlertDialog.Builder(mContext).setSingleChoiceItems(ageFromList, ageFromNum, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 resets both ends. A start above the current end moves both ends
						// to it; otherwise only the start changes. Example: with start 2 and end
						// 3, choosing 5 sets both to 5, and choosing 1 sets only the start to 1.
						if (which == 0) {
							ageFrom.setText(ageFromList[which]);
							ageTo.setText(ageToList[which]);
							ageFromNum = which;
							ageToNum = which;
						} else if (which > ageToNum) {
							ageFrom.setText(ageFromList[which]);
							ageTo.setText(ageToList[which]);
							ageFromNum = which;
							ageToNum = which;
						} else {
							ageFrom.setText(ageFromList[which]);
							ageFromNum = which;
						}
					}
				}).show();
				break;
			case R.id.teleAgeTo:
				new AlertDialog.Builder(mContext).setSingleChoiceItems(ageToList, ageToNum, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 resets both ends, and an end below the start moves both to it.
						// Otherwise the end is set, and a start of 0 is raised to 1. Example:
						// start 0 and end 0, choosing 4 gives start 1 and end 4; start 3, choosing
						// 2 gives 2 and 2.
						if (which == 0) {
							ageFrom.setText(ageFromList[which]);
							ageTo.setText(ageToList[which]);
							ageFromNum = which;
							ageToNum = which;
						} else if (which < ageFromNum) {
							ageFrom.setText(ageFromList[which]);
							ageTo.setText(ageToList[which]);
							ageFromNum = which;
							ageToNum = which;
						} else {
							if (ageFromNum == 0) {
								ageFrom.setText(ageFromList[1]);
								ageTo.setText(ageToList[which]);
								ageFromNum = 1;
								ageToNum = which;
							} else {
								ageTo.setText(ageToList[which]);
								ageToNum = which;
							}
						}
					}
				}).show();
				break;
			case R.id.teleSend:
				String searchWord = teleWord.getText().toString();
				// The field is cleared before the empty check, so it is emptied even when nothing
				// is sent.
				teleWord.setText("");
				if ("".equals(searchWord)) {
					TokTokTokApplication.showToast(mContext, R.string.tele_write_msg);
				} else {
					requestPT6_ST1(searchWord);
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener searchWordListViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			final SearchWordDTO item = searchWordListAdapter.getItem(arg2);
			new AlertDialog.Builder(mContext).setItems(R.array.tele_list_select, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the first entry of tele_list_select sends anything; any other choice
					// just closes the dialog.
					switch (which) {
					case 0:
						// Resends the word with the gender and age values stored in the tapped
						// item, not the ones now selected on screen.
						requestPT6_ST06(item.getSearchWord(), item.getGender(), item.getAgeFrom(), item.getAgeTo());
						break;
					}
				}
			}).show();
		}
	};

	private final BroadcastReceiver receiver_PT5_ST2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT5_ST2", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// Unregisters itself first, so each PT5_ST01 request is answered at most once.
			mContext.unregisterReceiver(receiver_PT5_ST2);
			byte[] data = intent.getByteArrayExtra(Packet_PT5_ST02.ID_STRING);
			Packet_PT5_ST02 body = new Packet_PT5_ST02(data);

			count = new StringBuilder().append(mContext.getString(R.string.tele_telekinesis)).append(" : ").append(body.getCount()).toString();
			teleCountText.setText(count);
			// Example: a count of 3 selects views 0 to 2 and clears views 3 to 6.
			for (int i = 0; i < teleImage.length; i++) {
				if (i < body.getCount()) {
					teleImage[i].setSelected(true);
				} else {
					teleImage[i].setSelected(false);
				}
			}
			// At the maximum no countdown runs, and the time shows dashes.
			if (body.getCount() >= Packet_PT5_ST02.MAX_TELEKINESIS) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				teleTimeText.setText("-- : --");
			} else {
				try {
					// The reply's time string is read as two-digit minutes then seconds; for
					// example, "0230" gives 2 minutes 30 seconds, which is 150000 ms.
					SimpleDateFormat sdf = new SimpleDateFormat("mmss", Locale.getDefault());
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTime(sdf.parse(body.getTime()));
					setCountDownTimer(mCalendar.get(Calendar.MINUTE) * 60 * 1000 + mCalendar.get(Calendar.SECOND) * 1000);
				} catch (ParseException e) {
					teleTimeText.setText("-- : --");
				}
			}
		}
	};

	private final BroadcastReceiver receiver_PT6_ST2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST2", "\ufffd\u073e\ufffd \ufffd\ufffd\u03f5\ufffd");
			// Removes the four outcome receivers from registerReceiversPT6_1; the PT5_ST02
			// receiver removes itself when its reply comes.
			unregisterReceivers();
			TokTokTokApplication.showToast(mContext, R.string.tele_reg_success);
			// Reloads the word list after a successful send.
			requestPT6_ST100();
		}
	};

	private final BroadcastReceiver receiver_PT6_ST3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST3", "\ufffd\u07fa\ufffd \ufffd\u073e\ufffd");
			unregisterReceivers();
			TokTokTokApplication.showToast(mContext, R.string.tele_reg_arleady_send);
		}
	};
	private final BroadcastReceiver receiver_PT6_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST4", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceivers();
			TokTokTokApplication.showToast(mContext, R.string.tele_reg_lack_telekinesis);
		}
	};
	private final BroadcastReceiver receiver_PT6_ST5 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST5", "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceivers();
			TokTokTokApplication.showToast(mContext, R.string.tele_reg_fail);
		}
	};

	private final BroadcastReceiver receiver_PT6_ST07 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST08", "\ufffd\u06b7\ufffd\ufffd\u013d\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd ");
			// Only one of PT6_ST07 and PT6_ST08 is expected for each request, so whichever arrives
			// removes both.
			mContext.unregisterReceiver(receiver_PT6_ST07);
			mContext.unregisterReceiver(receiver_PT6_ST08);
		}
	};

	private final BroadcastReceiver receiver_PT6_ST08 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST07", "\ufffd\u06b7\ufffd\ufffd\u013d\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd ");
			mContext.unregisterReceiver(receiver_PT6_ST07);
			mContext.unregisterReceiver(receiver_PT6_ST08);
			// Unlike PT6_ST07, this reply reloads the word list.
			requestPT6_ST100();
		}
	};

	private final BroadcastReceiver receiver_PT6_ST101 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT6_ST101", "\ufffd\u06b7\ufffd\ufffd\u013d\ufffd \ufffd\ufffd\ufffd ");
			mContext.unregisterReceiver(receiver_PT6_ST101);
			byte[] data = intent.getByteArrayExtra(Packet_PT6_ST101.ID_STRING);
			Packet_PT6_ST101 body = new Packet_PT6_ST101(data);
			ArrayList<SearchWordDTO> list = body.getList();
			// The loading header goes away once the first list arrives.
			searchWordListView.removeHeaderView(progressTelepathy);
			// Replaces the contents of the static adapter's list in place rather than swapping
			// adapters, so the shared list holds only the latest words.
			searchWordListAdapter.getList().clear();
			searchWordListAdapter.getList().addAll(list);
			searchWordListAdapter.notifyDataSetChanged();
		}
	};

	/*
	 * 텔레파시 요청(PT5_ST01)
	 */
	private void requestPT5_ST1() {
		// Registered before the send so the reply cannot arrive with no receiver in place.
		mContext.registerReceiver(receiver_PT5_ST2, new IntentFilter(Packet_PT5_ST02.ID_STRING));
		Packet_PT5_ST01 body = new Packet_PT5_ST01();
		// The header length counts the body plus the header itself; the next two arguments give
		// the packet's type and subtype.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 0x05, 0x01);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

	/*
	 * 타이머 설정
	 */
	private void setCountDownTimer(long c) {
		// Stops any running countdown before a new one replaces it; on the first call the field is
		// null, and that exception is ignored.
		try {
			countDownTimer.cancel();
		} catch (Exception e) {
		}
		// Ticks every 100 ms so the seconds display stays close to the real remaining time.
		countDownTimer = new CountDownTimer(c, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Example: 150000 ms left shows "02 : 30"; minutes are taken modulo 60.
				teleTimeText.setText(String.format("%02d : %02d", millisUntilFinished / 60000 % 60, millisUntilFinished / 1000 % 60));

			}

			@Override
			public void onFinish() {
				teleTimeText.setText("00 : 00");
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						requestPT5_ST1();
					}
				}, 1000);
			}
		};
		countDownTimer.start();
	}

	/*
	 * 텔레파시 등록(PT6_ST01)
	 */
	private void requestPT6_ST1(String word) {
		// Registered before sending, and this includes the count receiver, so the point count
		// refreshes after a send.
		registerReceiversPT6_1();

		// Converts indexes to ages: the start is index times 10, and the end is (index + 1) times
		// 10, or 0 when the end index is 0. Example: indexes 2 and 3 give 20 and 40; indexes 0 and
		// 0 give 0 and 0.
		int af = ageFromNum * 10;
		int at;
		if (ageToNum == 0) {
			at = 0;
		} else {
			at = (ageToNum + 1) * 10;
		}

		Packet_PT6_ST01 body = new Packet_PT6_ST01(word, genderSelectNum, af, at);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 0x06, 0x01);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

	private void registerReceiversPT6_1() {
		// The count receiver is registered alongside the four outcome receivers, so a send also
		// brings a fresh count.
		mContext.registerReceiver(receiver_PT5_ST2, new IntentFilter(Packet_PT5_ST02.ID_STRING));
		mContext.registerReceiver(receiver_PT6_ST2, new IntentFilter(Packet_PT6_ST02.ID_STRING));
		mContext.registerReceiver(receiver_PT6_ST3, new IntentFilter(Packet_PT6_ST03.ID_STRING));
		mContext.registerReceiver(receiver_PT6_ST4, new IntentFilter(Packet_PT6_ST04.ID_STRING));
		mContext.registerReceiver(receiver_PT6_ST5, new IntentFilter(Packet_PT6_ST05.ID_STRING));
	}

	/**
	 * Leaves the PT5_ST02 receiver alone, since that receiver removes itself when it fires.
	 */
	private void unregisterReceivers() {
		mContext.unregisterReceiver(receiver_PT6_ST2);
		mContext.unregisterReceiver(receiver_PT6_ST3);
		mContext.unregisterReceiver(receiver_PT6_ST4);
		mContext.unregisterReceiver(receiver_PT6_ST5);
	}

	/*
	 * 실시간 검색어 지우기
	 */

	private void requestPT6_ST06(String word, int g, int af, int at) {
		// Both possible replies are registered, since either may answer this request.
		mContext.registerReceiver(receiver_PT6_ST07, new IntentFilter(Packet_PT6_ST07.ID_STRING));
		mContext.registerReceiver(receiver_PT6_ST08, new IntentFilter(Packet_PT6_ST08.ID_STRING));
		Packet_PT6_ST06 body = new Packet_PT6_ST06(word, g, af, at);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 0x06, 0x06);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

	/*
	 * 실시간 검색어 받기
	 */

	private void requestPT6_ST100() {
		// Each call registers the list receiver, which removes itself once the list arrives.
		mContext.registerReceiver(receiver_PT6_ST101, new IntentFilter(Packet_PT6_ST101.ID_STRING));
		Packet_PT6_ST100 body = new Packet_PT6_ST100();
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 0x06, 0x64);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

}
