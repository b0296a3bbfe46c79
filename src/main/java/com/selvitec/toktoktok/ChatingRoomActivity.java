/*
 * Runs one chat room screen. It asks the server for the room's details, fills the message list
 * from the local message database and from server replies, and sends typed text, live typing
 * previews and picked image or video files. Each request goes out through
 * TelepathyPacket.threadSendSocket, and each reply comes back as a broadcast carrying packet
 * bytes. Server-pushed events have receivers registered for the whole onResume–onPause span;
 * one-shot replies have receivers registered just before their request, and most of these
 * unregister themselves. Many handlers read item, which stays null until the PT8_ST24 reply
 * arrives. Paging state is shared through loadMessageIndex, isMessageLoading and msgAddFirst.
 */
package com.selvitec.toktoktok;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvitec.toktoktok.adapter.MsgListAdapter;
import com.selvitec.toktoktok.database.MessageDbAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.database.TelepathyKeywordDbAdapter;
import com.selvitec.toktoktok.dialog.BlockDisableDialog;
import com.selvitec.toktoktok.dialog.PersonPickerDialog;
import com.selvitec.toktoktok.dialog.TelepathyChatingAbleDialog;
import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.dto.RoomInfoDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST10;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST11;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST12;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST13;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST14;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST23;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST24;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST28;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST44;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST52;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST53;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST54;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok.packet.pt21.Packet_PT21_ST03;
import com.selvitec.toktoktok2.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click, text-change, long-click, scroll and key listener, so each of those
 * callbacks below handles every view it is attached to.
 */
public class ChatingRoomActivity extends DefaultActivity implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
		View.OnKeyListener {
	public static final String TAG = "ChatingRoomActivity";
	/**
	 * Request codes 5 and 6 also serve as the data type of an upload: sendFile passes the request
	 * code to DataWriter, which sends it as the type field of every PT8_ST52 chunk.
	 */
	public static final int REQUSET_IMAGE_PICK = 5;
	public static final int REQUSET_VIDEO_PICK = 6;
	/**
	 * Request code for the room settings screen; a RESULT_OK from it closes this room in
	 * onActivityResult.
	 */
	public static final int REQUSET_CODE = 11;

	/**
	 * Room details from the latest PT8_ST24 reply; null until that reply is handled.
	 */
	private RoomInfoDTO item;
	private DrawerLayout drawerLayout;
	private MsgListAdapter adapter;
	private StickyListHeadersListView listView;
	private EditText msg;
	private TextView tempMsg;
	private DialogFragment dialog;

	/**
	 * Number shown in brackets after the title, taken from PT8_ST24 and PT8_ST54; typing previews
	 * are only built and sent while it is 5 or less.
	 */
	private int personCount = 0;

	/**
	 * Position in item.getMessages() of the oldest message already requested; each page moves it
	 * down, and 0 means nothing older is left to load.
	 */
	private int loadMessageIndex = 0;
	/**
	 * Whether each keystroke is sent as a PROGRESS packet; set for friend rooms and one-to-one
	 * telepathy rooms, and cleared while a countdown blocks input.
	 */
	private boolean isSendProgress;
	/**
	 * True while a PT8_ST13 request waits for its PT8_ST14 reply, so repeated scroll callbacks at
	 * the top do not request the same page again.
	 */
	private boolean isMessageLoading = false;
	/**
	 * Chooses where loaded messages go: true puts an older page ahead of the list, false appends
	 * messages that are newer than the last listed one.
	 */
	private boolean msgAddFirst;
	/**
	 * Set when a new intent brings the room back; after the next load finishes, the list jumps to
	 * the bottom once and the flag is cleared.
	 */
	boolean isPush;

	private MessageDbAdapter messageDB;
	/**
	 * The upload in progress; starting a new file replaces this reference.
	 */
	private DataWriter writer;
	/**
	 * Runs while input is blocked; it is null until setCountDownTimer first runs, which is why its
	 * callers wrap cancel in try.
	 */
	public CountDownTimer countDownTimer;
	/**
	 * True while a countdown blocks input; the send button ignores the box while it is set.
	 */
	public boolean isBlock;
	private View send;
	/**
	 * Room whose messages fill the list, set from the PT8_ST24 reply; incoming messages from any
	 * other room are ignored by comparing against it.
	 */
	private int roomIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chating_room);
		TokTokTokApplication.globalDown.setStatus(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.chatingRoom_drawerLayout);

		TextView leftBtn = (TextView) findViewById(R.id.titlebarLeftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(R.string.plus);
		leftBtn.setOnClickListener(this);

		adapter = new MsgListAdapter(ChatingRoomActivity.this);

		findViewById(R.id.titlebarRightBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.titlebarRightBtn).setOnClickListener(this);

		listView = (StickyListHeadersListView) findViewById(R.id.listView1);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		// A fully transparent selector, so pressed rows show no highlight.
		listView.setSelector(new ColorDrawable(0x00FFFFFF));
		listView.setAreHeadersSticky(false);
		listView.setAdapter(adapter);

		tempMsg = (TextView) findViewById(R.id.tempMsg);
		tempMsg.setOnClickListener(this);

		msg = (EditText) findViewById(R.id.msg);
		msg.addTextChangedListener(this);
		SharedPreferences sp = getSharedPreferences("DeviceInfo", Activity.MODE_PRIVATE);
		// The Enter key sends only when that device preference is on; otherwise no key listener is
		// attached and Enter behaves as usual.
		if (sp.getBoolean("ENTER_KEY_MESSAGE_SEND", false))msg.setOnKeyListener(this);

		findViewById(R.id.option1).setOnClickListener(this);
		findViewById(R.id.option2).setOnClickListener(this);
		findViewById(R.id.option2_block).setOnClickListener(this);
		findViewById(R.id.option2_clear).setOnClickListener(this);
		// The clear option stays disabled except while a countdown blocks input; setCountDownTimer
		// enables it and onFinish disables it again.
		findViewById(R.id.option2_clear).setEnabled(false);
		findViewById(R.id.option2_telepathy).setOnClickListener(this);
		send = findViewById(R.id.send);
		send.setOnClickListener(this);

		((TextView) findViewById(R.id.titlebarText)).setText("");

		final View activityRootView = findViewById(R.id.chatingRoom);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Makes the scroll happen once per keyboard opening: cleared after the first
					// layout pass with the keyboard shown, and set again once it hides.
					boolean flag = true;

					// For example, a root height of 1920 against a view height of 1200 gives a
					// difference of 720, above 100, so the list scrolls to its last row once.
					@Override
					public void onGlobalLayout() {
						// a large height difference means the soft keyboard is shown
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 100) {
							if (flag) {
								listView.setSelection(adapter.getCount());
								flag = false;
							}
						} else {
							flag = true;
						}
					}
				});

		isPush = false;
	}

	public void closeLeftMenu() {
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Puts the text in the input box 200 ms later on the view's thread instead of at once.
	 */
	public void setMsgBox(final String msgstr) {
		msg.postDelayed(new Runnable() {
			@Override
			public void run() {
				msg.setText(msgstr);
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database is opened on each resume and closed in onPause; every receiver that touches
		// messageDB is registered only between these two calls.
		messageDB = new MessageDbAdapter(this).open();

		// These five receivers handle events the server pushes at any time; reply receivers for
		// single requests are registered next to their requests instead.
		registerReceiver(receiver_PT8_ST11, new IntentFilter(
				Packet_PT8_ST11.ID_STRING));
		registerReceiver(receiver_PT8_ST44, new IntentFilter(
				Packet_PT8_ST44.ID_STRING));
		registerReceiver(receiver_PT8_ST54, new IntentFilter(
				Packet_PT8_ST54.ID_STRING));
		registerReceiver(receiver_PT8_ST28, new IntentFilter(
				Packet_PT8_ST28.ID_STRING));
		registerReceiver(receiver_PT21_ST3, new IntentFilter(
				Packet_PT21_ST03.ID_STRING));

		// Clears leftover text and ends any running countdown by cancelling it and calling
		// onFinish directly, which restores focus and flags. On the first resume the timer is
		// null, so cancel throws after the box is already cleared, and the exception is swallowed.
		try {
			if (!"".equals(msg.getText().toString()))msg.setText("");

			countDownTimer.cancel();
			countDownTimer.onFinish();
		} catch (Exception e) {
		}

		// The room index comes from the intent extra keyed by this class's simple name, as a
		// string. If the extra is missing or not a number, parseInt throws, and the screen shows a
		// toast and closes.
		try {
			int index = Integer.parseInt(getIntent().getStringExtra(
					ChatingRoomActivity.class.getSimpleName()));

			requestPT8_ST23(index);
			TokTokTokApplication.globalDown.setStatus(true);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Cancels the notification posted with the room index as its id, so opening the room
			// clears its alert.
			notificationManager.cancel(index);

			setBackground(index);
		} catch (Exception e) {
			TokTokTokApplication.showToast(ChatingRoomActivity.this, "XXXXX");
			finish();
		}

		TokTokTokApplication.globalUtil.resume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so the following onResume reads the new room index. The title is
		// emptied so the next profile reply sets it again, since that reply only writes an empty
		// title.
		setIntent(intent);
		isPush = true;
		((TextView) findViewById(R.id.titlebarText)).setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
		messageDB.close();

		// Each unregister has its own try because the per-request receivers may not be registered
		// now, and unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		try {
			unregisterReceiver(receiver_PT8_ST11);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT8_ST14);
			// the page on its way is dropped with its receiver, so the next one may load
			isMessageLoading = false;
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT8_ST24);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT8_ST44);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT10_ST4);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT10_ST72);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT8_ST28);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT21_ST3);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT8_ST54);
		} catch (Exception e) {
		}
		// Sends PT8_ST12 for the shown room each time the screen pauses.
		requestPT8_ST12(roomIndex);
		TokTokTokApplication.globalDown.setStatus(false);
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// an upload goes on while the screen is paused; its progress receiver goes with the screen
		if (writer != null) {
			writer.endWrite();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful picks are handled; a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			File file;

			switch (requestCode) {
			case REQUSET_IMAGE_PICK:
			case REQUSET_VIDEO_PICK:
				// Resolves the picked content URI to a file path through its "_data" column. If
				// the query, the column or the row is missing, the catch falls back to the URI's
				// own path.
				Cursor c = null;
				try {
					c = getContentResolver().query(data.getData(), null,
							null, null, null);
					c.moveToNext();
					String path = c.getString(c.getColumnIndex("_data"));
					file = new File(path);
					c.close();
				} catch (Exception e) {
					if (c != null)c.close();
					file = new File(data.getData().getPath());
				}
				sendFile(file, requestCode);
				break;
			case REQUSET_CODE:
				finish();
				break;
			}
		}
	}

	/**
	 * Sends a picked file. An image is decoded with a sample size, re-encoded as JPEG into the
	 * temp folder under its original name, and that copy is uploaded; a video is uploaded as is.
	 * The extension is the text after the last dot, so "clip.mp4" gives "mp4", and a name without
	 * a dot gives the whole name. Any failure, including DataWriter's size limit, shows a toast
	 * with the exception's text.
	 */
	public void sendFile(File file, int requestCode) {
		if (file.exists()) {
			try {
				if (requestCode == REQUSET_IMAGE_PICK) {
					String path = file.getPath();
					String name = file.getName();
					File file2 = new File(TokTokTokApplication.FOLDER_TEMP + name);

					// Removes any earlier temp copy with the same name before writing.
					if (file2.exists())file2.delete();
					OutputStream out = new FileOutputStream(file2);

					int sampleSize = TokTokTokApplication.globalUtil
							.getSampleSize(path);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					Bitmap bitmap = BitmapFactory.decodeFile(path, options);

					bitmap.compress(Bitmap.CompressFormat.JPEG, GlobalDefine.COMPRESS_QUALITY2, out);
					out.close();
					bitmap.recycle();

					String fileStr = file2.getName();
					writer = new DataWriter(item.getIndex(), requestCode, fileStr
							.substring(fileStr.lastIndexOf(".") + 1,
									fileStr.length()), file2);
				} else {
					String fileStr = file.getName();
					writer = new DataWriter(item.getIndex(), requestCode,
							fileStr.substring(fileStr.lastIndexOf(".") + 1,
									fileStr.length()), file);
				}
				writer.startWrite();
			} catch (Exception e) {
				TokTokTokApplication.showToast(ChatingRoomActivity.this,
						getString(R.string.fail) + e.toString());
			}
		} else {
			TokTokTokApplication.showToast(ChatingRoomActivity.this,
					R.string.fail_not_find_file);
		}
	}
	
	/**
	 * Does not check the key action, so it runs for both key down and key up; the second run finds
	 * the box already emptied by send and sends nothing.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean ret = false;
		if (KeyEvent.KEYCODE_ENTER == keyCode) {
			onClick(send);
			ret = true;
		}
		return ret;
	}

	/**
	 * Back first closes the options panel if it is open; otherwise it returns to MainActivity,
	 * clearing the activities above it.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.option2_layout).isShown()) {
			findViewById(R.id.option2_layout).setVisibility(View.GONE);
		} else {
			Intent intent = new Intent(ChatingRoomActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * In the code shown, the only footer added is DataWriter's upload bar, so this reports whether
	 * an upload is showing.
	 */
	public boolean isFooterAdded() {
		return listView.getFooterViewsCount() >= 1;
	}

	public MsgListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		// Opens the picker for adding people, passing the room index and the current message list.
		case R.id.titlebarLeftBtn:
			intent = new Intent(ChatingRoomActivity.this, ChoiceActivity.class);
			intent.putExtra(ChoiceActivity.class.getSimpleName() + "_What", ChoiceActivity.GROUP_CHATING);
			intent.putExtra("EXTRA_ROOM_INDEX", item.getIndex());
			intent.putExtra(ChoiceActivity.class.getSimpleName() + "_Items",
					adapter.getList());
			startActivity(intent);
			break;
		case R.id.titlebarRightBtn:
			intent = new Intent(ChatingRoomActivity.this,
					ShowFragmentActivity.class);
			intent.putExtra(ShowFragmentActivity.class.getSimpleName(), item);
			intent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_SET_CHATING);
			// Opens the room settings; a RESULT_OK from them finishes this room in
			// onActivityResult.
			startActivityForResult(intent, REQUSET_CODE);
			break;
		// Tapping the new-message banner hides it and scrolls to the newest row.
		case R.id.tempMsg:
			tempMsg.setVisibility(View.GONE);
			listView.setSelection(adapter.getCount());
			break;
		case R.id.option1:
			drawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.option2:
			View view = findViewById(R.id.option2_layout);
			view.setVisibility((view.isShown()) ? View.GONE: View.VISIBLE);
			break;
		case R.id.option2_clear:
			findViewById(R.id.option2_layout).setVisibility(View.GONE);
			dialog = BlockDisableDialog.getInstance(item.getIndex());
			dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.option2_block:
			findViewById(R.id.option2_layout).setVisibility(View.GONE);
			dialog = PersonPickerDialog.getInstance(item.getIndex(),
					item.getUsers());
			dialog.show(getSupportFragmentManager(), "");
			break;
		case R.id.option2_telepathy:
			findViewById(R.id.option2_layout).setVisibility(View.GONE);
			dialog = TelepathyChatingAbleDialog.getInstance(item.getIndex());
			dialog.show(getSupportFragmentManager(), "");
			break;
		// Sends the box as a COMPLETE text unless it is empty or a countdown blocks input. The
		// watcher is removed while the box is cleared, so clearing it does not send an empty
		// PROGRESS packet.
		case R.id.send:
			String message = msg.getText().toString();
			if (!"".equals(message) && !isBlock) {
				sendMessage(Packet_PT8_ST10.TYPE_TEXT, Packet_PT8_ST10.STATE_COMPLETE, message);
				adapter.removeTempItem(TokTokTokApplication.uCode);
				msg.removeTextChangedListener(this);
				msg.setText("");
				msg.addTextChangedListener(this);
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Messages in the input or output chat state get no menu, and false lets the long click
		// fall through. Other messages get a menu chosen by room type. For a type outside the four
		// listed, the dialog is shown with no items.
		final MsgDTO dto = adapter.getItem(position);
		boolean result = false;

		switch (dto.getChatState()) {
		case MsgDTO.STATE_INPUT:
		case MsgDTO.STATE_OUTPUT:
			break;
		default:
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				@SuppressLint("NewApi")
				public void onClick(DialogInterface dialog, int which) {
					// Same items as MsgListAdapter's message menu: 0 save, 1 copy, 2 delete, 3 report.
					switch (which) {
					case 0:
						adapter.saveToMessageBox(dto);
						break;
					case 1:
						// Before API 11, only the old android.text ClipboardManager exists.
						if (Build.VERSION.SDK_INT < 11) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							clipboard.setText(dto.getMsg());
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData
									.newPlainText("", dto.getMsg());
							clipboard.setPrimaryClip(clip);
						}
						break;
					case 2:
						// Deleting removes the message from both the local database and the list,
						// so it does not reappear on the next load from cache.
						messageDB.delete(dto.getRoomIndex(), dto.getMsgIndex());
						adapter.getList().remove(dto);
						adapter.notifyDataSetChanged();
						break;
					case 3:
						Intent intent = new Intent(ChatingRoomActivity.this, ReportMessageActivity.class);
						intent.putExtra("extra-name-message-index", dto.getMsgIndex());
						startActivity(intent);
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ChatingRoomActivity.this);
			switch (item.getType()) {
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
			result = true;
		}
		return result;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Reaching the top row asks for an older page; onScroll fires repeatedly, and
		// getPreviousMessages' guard stops duplicate requests.
		if (firstVisibleItem == 0) {
			getPreviousMessages();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shows the user's own typing as a preview row and sends it as PROGRESS. An empty box
		// removes the preview, and the empty PROGRESS text makes receivers drop theirs, as
		// receiver_PT8_ST11 shows.
		if (personCount <= 5 && isSendProgress) {
			if (s.length() != 0) {
				MsgDTO msg = new MsgDTO();
				msg.setMsg(s.toString());
				msg.setSendUcode(TokTokTokApplication.uCode);
				// Message index 0 marks a typing preview, the same test receiver_PT8_ST11 uses to
				// tell previews from real messages.
				msg.setMsgIndex(0);

				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.getDefault());
				// The send time is 14 digits, year down to second, in the default locale.
				msg.setSendTime(sdf.format(c.getTime()));
				adapter.setTempItem(msg);
			} else {
				adapter.removeTempItem(TokTokTokApplication.uCode);
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(adapter.getCount());
			sendMessage(Packet_PT8_ST10.TYPE_TEXT, Packet_PT8_ST10.STATE_PROGRESS, s.toString());
		}
	}

	private String getTitlebar() {
		return ((TextView) findViewById(R.id.titlebarText)).getText().toString();
	}

	/**
	 * Builds "title(count)", for example "Room" with personCount 3 gives "Room(3)".
	 */
	private void setTitlebar(String title) {
		String s = new StringBuilder().append(title).append("(")
				.append(personCount).append(")").toString();
		((TextView) findViewById(R.id.titlebarText)).setText(s);
	}

	/**
	 * Keeps the name before the first "(" and writes the current count, so "Room(3)" with
	 * personCount 4 becomes "Room(4)". If the title has no "(" yet, substring throws and the title
	 * is left unchanged.
	 */
	private void setTitlebar() {
		try {
			String title = getTitlebar();
			title = title.substring(0, title.indexOf("("));
			title = new StringBuilder().append(title).append("(")
					.append(personCount).append(")").toString();
			((TextView) findViewById(R.id.titlebarText)).setText(title);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	private void setBackground(int roomIndex) {
		// The stored value for this room is either a color as an integer or an image path; the
		// default "0" parses as color 0, which is fully transparent.
		String backgroundSrc = getSharedPreferences("TokTokTokBackground",Activity.MODE_PRIVATE)
				.getString("" + roomIndex, "0");

		try {
			int color = Integer.parseInt(backgroundSrc);
			findViewById(R.id.chatingRoom).setBackgroundColor(color);
		} catch (NumberFormatException e) {
			// A value that is not an integer is taken as an image file path.
			Drawable d = Drawable.createFromPath(backgroundSrc);

			if (Build.VERSION.SDK_INT < 16) {
				findViewById(R.id.chatingRoom).setBackgroundDrawable(d);
			} else {
				findViewById(R.id.chatingRoom).setBackground(d);
			}
		}
	}

	/**
	 * Blocks input for time milliseconds. It stops typing previews, marks the room blocked,
	 * removes focus from the box, and every 100 ms writes the remaining whole seconds into the
	 * resource's XXX placeholder. With 12345 ms left it shows 12. onFinish restores all of it.
	 */
	private void setCountDownTimer(long time) {
		try {
			countDownTimer.cancel();
		} catch (Exception e) {
		}

		isSendProgress = false;
		isBlock = true;
		msg.setFocusable(false);
		msg.setFocusableInTouchMode(false);
		countDownTimer = new CountDownTimer(time, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				msg.setText(getString(R.string.block_already).replace("XXX",
						(millisUntilFinished / 1000) + ""));
			}

			@Override
			public void onFinish() {
				msg.setFocusable(true);
				msg.setFocusableInTouchMode(true);
				msg.setText("");

				isSendProgress = true;
				isBlock = false;
				findViewById(R.id.option1).setEnabled(true);
				findViewById(R.id.option2_clear).setEnabled(false);
			}
		};
		findViewById(R.id.option1).setEnabled(false);
		findViewById(R.id.option2_clear).setEnabled(true);
		countDownTimer.start();
	}

	// loads the previous 18 messages, or all that are left when fewer remain
	private void getPreviousMessages() {
		// Does nothing while a page is loading or when no older message is left. When
		// loadMessageIndex is below the page size, the start index goes negative, copyOfRange
		// throws, and the catch requests everything from 0 up to loadMessageIndex instead.
		if (!isMessageLoading && loadMessageIndex != 0) {
			msgAddFirst = true;
			try {
				requestPT8_ST13(Arrays.copyOfRange(item.getMessages(),  loadMessageIndex - GlobalDefine.LOAD_MESSAGE_COUNT, loadMessageIndex));
				loadMessageIndex -= GlobalDefine.LOAD_MESSAGE_COUNT;
			} catch (Exception e) {
				requestPT8_ST13(Arrays.copyOfRange(item.getMessages(), 0, loadMessageIndex));
				loadMessageIndex = 0;
			}
		}
	}

	/**
	 * The reply receiver is registered before the request goes out, so a quick reply is not
	 * missed.
	 */
	private void requestPT8_ST23(int roomIndex) {
		registerReceiver(receiver_PT8_ST24, new IntentFilter(Packet_PT8_ST24.ID_STRING));
		InterfacePacketBody body = new Packet_PT8_ST23(roomIndex);
		// The header length is the body size plus the fixed header size, followed by the packet
		// type and subtype; every request in this class builds its header this way.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 23);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(ChatingRoomActivity.this);
	}

	private final BroadcastReceiver receiver_PT8_ST24 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST24", "\u00e4\ufffd\u00f9\ufffd  \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT8_ST24);
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST24.ID_STRING);
			item = new Packet_PT8_ST24(data).getRoomInfoDTO();
			adapter.setRoomType(item.getType());
			personCount = item.getShowCount();
			setTitlebar();

			switch (item.getType()) {
			case Packet_PT8_ST01.TYPE_FRIEND_1:
			case Packet_PT8_ST01.TYPE_FRIEND_N:
			case Packet_PT8_ST01.TYPE_TELE_1:
				isSendProgress = true;
				findViewById(R.id.option2).setVisibility(View.GONE);
				break;
			case Packet_PT8_ST01.TYPE_TELE_N:
				setCountDownTimer(item.getChatingAbleTime() * 1000);
				findViewById(R.id.option2).setVisibility(View.VISIBLE);
				break;
			}

			// Returning to the room already listed: the room's message list is searched from its
			// end for the last listed message, and only the messages after it are requested. For
			// example, list ends at 57 and room holds 50…60, so 58, 59 and 60 are requested and
			// appended. If the last listed message is not found, nothing is requested.
			if (roomIndex == item.getIndex() && adapter.getCount() != 0) {
				ArrayList<Integer> list = new ArrayList<Integer>();

				for (int i = item.getMessages().length - 1; i >= 0; i--) {
					if (adapter.getList().get(adapter.getCount() - 1).getMsgIndex() != item.getMessages()[i]) {
						continue;
					}
					
					for (int j = i + 1; j < item.getMessages().length; j++) {
						list.add(item.getMessages()[j]);
					}
					break;
				}

				if (list.size() != 0) {
					msgAddFirst = false;
					requestPT8_ST13(list.toArray(new Integer[0]));
				}
				requestPT10_ST03(item.getUsers());
			} else {
				// A different or empty room: the list is cleared and paging starts from the end of
				// the room's message list, loading the newest page first.
				loadMessageIndex = 0;
				roomIndex = item.getIndex();
				adapter.getList().clear();
				loadMessageIndex = item.getMessages().length;

				if (loadMessageIndex != 0) {
					msgAddFirst = true;
					getPreviousMessages();
				}

				// Profiles are requested and the search word is stored under this room only when
				// the room has users.
				if (item.getUsers().length != 0) {
					requestPT10_ST03(item.getUsers());
					TelepathyKeywordDbAdapter db = new TelepathyKeywordDbAdapter(ChatingRoomActivity.this).open();
					db.insert(item.getSearchWord(), roomIndex);
					db.close();
				}
			}
		}
	};

	/**
	 * Messages already in the local database are put in the list at once: at positions 0, 1, 2…
	 * when paging back, so the batch keeps its order ahead of older rows, or at the end otherwise.
	 * Only the rest are asked from the server with PT8_ST13.
	 */
	private void requestPT8_ST13(Integer[] msgList) {
		List<Integer> msgArray = new ArrayList<Integer>();
		int added = 0;
		for (int i = 0; i < msgList.length; i++) {
			MsgDTO msg = messageDB.getMessage(roomIndex, msgList[i]);

			if (msg == null) {
				msgArray.add(msgList[i]);
			} else {
				try {
					if (msgAddFirst) {
						adapter.getList().add(added, msg);
					} else {
						adapter.getList().add(msg);
					}
					added++;
				} catch (Exception e) {
				}
			}
		}

		if (msgArray.size() > 0) {
			Integer[] newList = new Integer[msgArray.size()];
			for (int i = 0; i < msgArray.size(); i++) {
				newList[i] = msgArray.get(i);
			}

			// Marked loading before the request goes out; the PT8_ST14 reply clears it, and so
			// does onPause when it drops the reply receiver.
			isMessageLoading = true;
			registerReceiver(receiver_PT8_ST14, new IntentFilter(
					Packet_PT8_ST14.ID_STRING));
			InterfacePacketBody body = new Packet_PT8_ST13(
					newList);
			PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 13);
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(ChatingRoomActivity.this);
		} else {
			if (msgAddFirst) {
				// A list no longer than one page jumps to the bottom; a longer one keeps the view
				// just past the rows added on top. For example, with 10 rows loaded it selects
				// position 11.
				if (adapter.getCount() <= GlobalDefine.LOAD_MESSAGE_COUNT) {
					listView.setSelection(adapter.getCount());
				} else {
					listView.setSelection(msgList.length + 1);
				}
			}
			isMessageLoading = false;

			if (isPush) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount());
						isPush = false;
					}
				});
			}
		}
	}

	private final BroadcastReceiver receiver_PT8_ST14 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST14", "\u00e4\ufffd\u00f3\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT8_ST14);
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST14.ID_STRING);
			Packet_PT8_ST14 body = new Packet_PT8_ST14(data);
			Packet_PT8_ST11[] msgList = body.getMsgList();

			addMsgList(msgList);
		}
	};

	/**
	 * Stores each message that is not yet in the local database, then lists it. Paging back
	 * inserts it before the first row with a larger index; this assumes the list is in ascending
	 * index order. For example, rows 3, 5 and 9 with message 4 give at = 1.
	 */
	private void addMsgList(Packet_PT8_ST11[] msgList) {
		for (int i = 0; i < msgList.length; i++) {
			MsgDTO msg = msgList[i].getMsgDTO();
			if (messageDB.getMessage(msg.getRoomIndex(), msg.getMsgIndex()) == null) {
				messageDB.insert(msg);
			}
			try {
				if (msgAddFirst) {
					// the batch's cached messages are in the list already: this one goes among them by its index
					int at = 0;
					while (at < adapter.getCount() && adapter.getItem(at).getMsgIndex() < msg.getMsgIndex()) {
						at++;
					}
					adapter.getList().add(at, msg);
				} else {
					adapter.getList().add(msg);
				}
			} catch (Exception e) {
			}
		}

		if (msgAddFirst) {
			if (adapter.getCount() <= GlobalDefine.LOAD_MESSAGE_COUNT) {
				listView.setSelection(adapter.getCount());
			} else {
				listView.setSelection(msgList.length + 1);
			}
		}
		isMessageLoading = false;

		if (isPush) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(adapter.getCount());
					isPush = false;
				}
			});
		}
	}

	private final BroadcastReceiver receiver_PT8_ST11 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST11", "\u00e4\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST11.ID_STRING);
			final Packet_PT8_ST11 body = new Packet_PT8_ST11(data);
			MsgDTO msg = body.getMsgDTO();

			if (msg.getRoomIndex() == roomIndex) {
				// An unknown or empty sender name triggers a profile request for that sender.
				String name = adapter.getPeopleNameMap().get(msg.getSendUcode() + "");
				if (name == null || "".equals(name)) {
					requestPT10_ST03(new Integer[] { msg.getSendUcode() });
				}

				// A nonzero index is a real message: the sender's preview is removed, any listed
				// copy with the same index is dropped so a repeat does not show twice, and the
				// message is added and stored.
				if (msg.getMsgIndex() != 0) {
					adapter.removeTempItem(msg.getSendUcode());
					for (Iterator<MsgDTO> it = adapter.getList().iterator(); it.hasNext();) {
						if (it.next().getMsgIndex() == msg.getMsgIndex()) {
							it.remove();
						}
					}
					adapter.addItem(msg);

					if (messageDB.getMessage(msg.getRoomIndex(), msg.getMsgIndex()) == null) {
						messageDB.insert(msg);
					}

					// 5: picture, 6: video
					if (msg.getChatState() == MsgDTO.STATE_IMAGE || msg.getChatState() == MsgDTO.STATE_VIDEO) {
						TokTokTokApplication.globalDown.insert(null, msg.getChatState(), msg.getRoomIndex(), msg.getMsgIndex(), msg.getMsg());
					}
				} else {
					// Index 0 is a typing preview; empty text removes the sender's preview.
					if (msg.getMsg().length() == 0) {
						adapter.removeTempItem(msg.getSendUcode());
					} else {
						adapter.setTempItem(msg);
					}
				}
				adapter.notifyDataSetChanged();

				// Counts as near the bottom when every row up to the last but one is in view. For
				// example, 50 rows, 8 on screen and the first visible at 41 gives 50 <= 50, so it
				// scrolls; otherwise a real message shows in the banner.
				if (listView.getCount() <= listView.getChildCount() + listView.getFirstVisiblePosition() + 1) {
					listView.setSelection(adapter.getCount());
					if (msg.getMsgIndex() != 0) {
						tempMsg.setVisibility(View.GONE);
					}
				} else {
					if (msg.getMsgIndex() != 0) {
						if (msg.getChatState() == MsgDTO.STATE_IMAGE) {
							tempMsg.setText(name + " : Picture");
						} else if(msg.getChatState()==MsgDTO.STATE_VIDEO){
							tempMsg.setText(name + " : Video");
						}else{
							tempMsg.setText(name + " : " + msg.getMsg());
						}
						tempMsg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Asks for the profiles of the given user codes; the reply fills names, pictures and, when
	 * empty, the title.
	 */
	private void requestPT10_ST03(Integer[] uCodes) {
		registerReceiver(receiver_PT10_ST4, new IntentFilter(Packet_PT10_ST04.ID_STRING));
		InterfacePacketBody body = new Packet_PT10_ST03(uCodes);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 3);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(ChatingRoomActivity.this);
	}

	private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT10_ST4", "\ufffd\u067c\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// Wrapped in try because several profile requests can be answered while the receiver
			// is registered only once.
			try {
				unregisterReceiver(receiver_PT10_ST4);
			} catch (Exception e) {
			}
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
			Packet_PT10_ST04 pt10_st04 = new Packet_PT10_ST04(data);
			final Packet_PT10_ST02[] profiles = pt10_st04.getProfiles();

			Log.i("!@#!@#", "QWEQWE : " + getTitlebar());

			// The title is only set while empty, which holds on a fresh start and after
			// onNewIntent clears it.
			if (getTitlebar().equals("")) {
				switch (item.getType()) {
				case Packet_PT8_ST01.TYPE_FRIEND_1:
					try {
						// In a one-to-one friend room the title is the other person: if the first
						// profile is the user's own, the second profile is used.
						if (profiles[0].getUcode() == TokTokTokApplication.uCode) {
							setTitlebar(profiles[1].getName());
						} else {
							setTitlebar(profiles[0].getName());
						}
					} catch (Exception e) {
					}
					break;
				case Packet_PT8_ST01.TYPE_FRIEND_N:
					try {
						String title;
						if (profiles[0].getUcode() == TokTokTokApplication.uCode) {
							title = profiles[1].getName();
						} else {
							title = profiles[0].getName();
						}
						// The group title is the other person's name plus the resource's XXX
						// placeholder, filled with the user count minus one; for 4 users it shows
						// 3.
						title += getString(R.string.chating_title_set).replace("XXX",(item.getUsers().length - 1) + "");
						setTitlebar(title);
					} catch (Exception e) {
					}
					break;
				case Packet_PT8_ST01.TYPE_TELE_1:
					setTitlebar(item.getSearchWord());
					break;
				case Packet_PT8_ST01.TYPE_TELE_N:
					setTitlebar(item.getSearchWord() + "-" + getString(R.string.group));
					break;
				}
			}

			PictureIndexDbAdapter db = new PictureIndexDbAdapter(
					ChatingRoomActivity.this).open();
			HashSet<Integer> nonFindPictureList = new HashSet<Integer>();

			// Each name goes into the adapter's map first. A picture address is looked up in the
			// local picture database; an empty or missing address is asked for with PT10_ST71, and
			// the owner is remembered for the reply. If the lookup throws, that profile gets a
			// name but no picture.
			for (Packet_PT10_ST02 profile : profiles) {
				adapter.getPeopleNameMap().put(profile.getUcode() + "",profile.getName());
				String address;
				try {
					address = db.getAddress(profile.getLastProfileIndex());
				} catch (Exception e) {
					continue;
				}
				if (address == null || "".equals(address)) {
					nonFindPictureList.add(profile.getLastProfileIndex());
					pictureOwners.put(profile.getLastProfileIndex(), profile.getUcode());
				} else {
					adapter.getPeoplePictureMap().put(profile.getUcode() + "",address);
				}
			}
			db.close();
			adapter.notifyDataSetChanged();
			if (nonFindPictureList.size() != 0) {
				requestPT10_ST71(nonFindPictureList.toArray(new Integer[0]));
			}
		}
	};

	/** The user code of each picture index asked for with PT10_ST71. */
	private final HashMap<Integer, Integer> pictureOwners = new HashMap<Integer, Integer>();

	private void requestPT10_ST71(Integer[] profileIndexArray) {
		registerReceiver(receiver_PT10_ST72, new IntentFilter(
				Packet_PT10_ST72.ID_STRING));
		InterfacePacketBody body = new Packet_PT10_ST71(
				profileIndexArray);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 71);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(ChatingRoomActivity.this);
	}

	private final BroadcastReceiver receiver_PT10_ST72 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT10_ST72_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// a reply naming a picture not asked for answers another screen's request: ours is yet to come
			for (Packet_PT10_ST72.Picture picture : new Packet_PT10_ST72(intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING)).getProfiles()) {
				if (!pictureOwners.containsKey(picture.getIndex()))
					return;
			}
			// Unregistered only after every picture in the reply has matched a request from this
			// screen.
			unregisterReceiver(receiver_PT10_ST72);
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
			Packet_PT10_ST72 pt10_72 = new Packet_PT10_ST72(data);
			Packet_PT10_ST72.Picture[] profilesPics = pt10_72.getProfiles();
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(
					ChatingRoomActivity.this).open();

			for (int i = 0; i < profilesPics.length; i++) {
				db.insert(profilesPics[i].getIndex(),profilesPics[i].getFileName());
				// the message list finds pictures by their owner's user code
				adapter.getPeoplePictureMap().put(pictureOwners.get(profilesPics[i].getIndex()) + "",profilesPics[i].getFileName());
			}
			db.close();

			listView.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					Log.i("QWEQWE", "QWEQWE : " + adapter.getCount());
				}
			});
		}
	};

	/**
	 * A null message is not sent; an empty string still is, and that is how a cleared box removes
	 * typing previews elsewhere.
	 */
	public void sendMessage(int messageType, int chatState, String message) {
		if (message != null) {
			InterfacePacketBody body = new Packet_PT8_ST10(
					roomIndex, chatState, messageType, message);
			PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 10);
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(ChatingRoomActivity.this);
		}
	}

	private void requestPT8_ST12(int roomIndex) {
		InterfacePacketBody body = new Packet_PT8_ST12(
				roomIndex);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 12);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(ChatingRoomActivity.this);
	}

	private final BroadcastReceiver receiver_PT8_ST44 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST44", "\ufffd\ufffd\ufffd\ufffd \u022e\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u07bd\ufffd\ufffd\ufffd");
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST44.ID_STRING);
			Packet_PT8_ST44 pt8_st44 = new Packet_PT8_ST44(data);
			SparseArray<Packet_PT8_ST44.Item> items = pt8_st44.getItems();

			for (int i = 0; i < adapter.getCount(); i++) {
				MsgDTO msg = adapter.getItem(i);

				Packet_PT8_ST44.Item changeItem = items.get(msg.getMsgIndex(),null);

				if (changeItem != null) {
					int result = changeItem.getResult();
					msg.setNonReadUser(result);
					messageDB.setBadge(msg.getRoomIndex(),msg.getMsgIndex(), result);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	private final BroadcastReceiver receiver_PT8_ST28 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST28", "\ufffd\u0538\ufffd\ufffd\ufffd\ufffd\ufffd + \ufffd\ufffd\ufffd\ufffd \ufffd\u00f0\ufffd");
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST28.ID_STRING);
			Packet_PT8_ST28 pt8_st28 = new Packet_PT8_ST28(data);
			int second = pt8_st28.getTime();
			setCountDownTimer(second * 1000);

			if (writer != null) {
				writer.endWrite();
			}
			TokTokTokApplication.dismissProgressDialog();
			TokTokTokApplication.showToast(ChatingRoomActivity.this,getString(R.string.block_already).replace("XXX", second + ""));
		}
	};

	private final BroadcastReceiver receiver_PT21_ST3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT21_ST3", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \u0123\ufffd\ufffd");
			byte[] data = intent.getByteArrayExtra(Packet_PT21_ST03.ID_STRING);
			Packet_PT21_ST03 body = new Packet_PT21_ST03(data);

			switch (body.getCode()) {
			case Packet_PT21_ST03.CODE_BLOCK_FRIEND:
				TokTokTokApplication.showToast(ChatingRoomActivity.this,R.string.send_to_block_friend);
				if (!msg.getText().toString().equals("")) {
					msg.setText("");
				}
				break;
			}
		}
	};

	/**
	 * Uploads one file in chunks. The constructor reads the whole file into memory; startWrite
	 * sends the first chunk with message index 0 at offset 0. Each PT8_ST53 reply gives the
	 * message index and the bytes received, and the next chunk is read from the same stream
	 * position and sent with them. When the received size equals the total, the file is copied to
	 * local storage and the footer is removed.
	 */
	private class DataWriter {
		private File file;
		private int roomIndex;
		private int dataType;
		private String extension;
		private View footerView;
		private ByteArrayInputStream bais;

		public DataWriter(int roomIndex, int dataType, String extension,File file) throws Exception {
			// Files at or over OBJECT_MAX_SIZE are refused with an exception whose toString is the
			// failure message that sendFile's toast shows.
			if (file.length() >= GlobalDefine.OBJECT_MAX_SIZE) {
				throw new Exception() {
					private static final long serialVersionUID = 125124125125L;
					
					@Override
					public String toString() {
						return getString(R.string.fail_folw_data);
					}
				};
			} else {
				this.file = file;
				this.roomIndex = roomIndex;
				this.dataType = dataType;
				this.extension = extension;

				footerView = LayoutInflater.from(ChatingRoomActivity.this).inflate(R.layout.footer_file_upload, null);
				switch (dataType) {
				case ChatingRoomActivity.REQUSET_IMAGE_PICK:
					((ImageView) footerView.findViewById(R.id.imageView1)).setImageResource(R.drawable.file_photo);
					break;
				case ChatingRoomActivity.REQUSET_VIDEO_PICK:
					((ImageView) footerView.findViewById(R.id.imageView1)).setImageResource(R.drawable.file_video);
					break;
				}

				InputStream in = new FileInputStream(file);
				// Reads the file in 1 MiB blocks into memory, so later chunks come from the
				// in-memory stream rather than from disk.
				byte[] buff = new byte[1024 * 1024];
				ByteArrayOutputStream bao = new ByteArrayOutputStream();

				int bytesRead;
				while ((bytesRead = in.read(buff)) != -1) {
					bao.write(buff, 0, bytesRead);
				}
				in.close();

				bais = new ByteArrayInputStream(bao.toByteArray());
			}
		}

		public void startWrite() {
			registerReceiver(receiver_PT8_ST53, new IntentFilter(Packet_PT8_ST53.ID_STRING));

			byte[] buffer = new byte[GlobalDefine.OBJECT_MAX_ONE_TIME];
			int length = bais.read(buffer, 0, buffer.length);
			// The first chunk always has message index 0 and offset 0; the server's PT8_ST53 reply
			// supplies the index used for every following chunk.
			requestPT8_ST52(roomIndex, 0, (int) file.length(), 0, dataType,length, extension, buffer);

			listView.addFooterView(footerView);
			listView.setAdapter(adapter);
			listView.setSelection(adapter.getCount());
		}

		/**
		 * Unregistering may throw when the upload has already ended, so the error is swallowed;
		 * removing the footer also hides the progress bar.
		 */
		public void endWrite() {
			try {
				unregisterReceiver(receiver_PT8_ST53);
			} catch (Exception e) {
			}
			listView.removeFooterView(footerView);
		}

		/**
		 * Copies the uploaded file into the room's folder as the message index followed by "_";
		 * for room 7 and message 120 that is FOLDER_FILE + "7/120_". If the copy fails, the
		 * partial file is deleted.
		 */
		public void copyFile(int roomIndex, int msgIndex) {
			String filePath = TokTokTokApplication.FOLDER_FILE + roomIndex + "/";
			File f = new File(filePath);
			f.mkdirs();

			File tempFile = new File(filePath + msgIndex + "_");

			try {
				tempFile.createNewFile();
				FileInputStream fis = new FileInputStream(file);
				FileOutputStream fos = new FileOutputStream(tempFile);

				BufferedInputStream bin = new BufferedInputStream(fis);
				BufferedOutputStream bout = new BufferedOutputStream(fos);

				byte[] buf = new byte[1024 * 1024];
				int length;
				while ((length = bin.read(buf, 0, buf.length)) != -1) {
					bout.write(buf, 0, length);
				}

				bout.close();
				bin.close();
				fos.close();
				fis.close();
			} catch (Exception e) {
				TokTokTokApplication.showToast(ChatingRoomActivity.this, e.toString());
				e.printStackTrace();
				tempFile.delete();
			}
		}

		// sends the next chunk each time the server reports progress, until the whole file is received
		private final BroadcastReceiver receiver_PT8_ST53 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("receiver_PT8_ST53", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
				byte[] data = intent.getByteArrayExtra(Packet_PT8_ST53.ID_STRING);
				Packet_PT8_ST53 pt8_st53 = new Packet_PT8_ST53(data);
				// Progress for other rooms is ignored. The bar shows the received share in
				// percent; 300000 of 1200000 bytes gives 25.
				if (pt8_st53.getRoomIndex() == item.getIndex()) {
					ProgressBar pb = (ProgressBar) footerView.findViewById(R.id.progressBar1);
					float floatProgress = ((float) pt8_st53.getRecSize() / pt8_st53.getTotalSize()) * 100;
					pb.setProgress((int) floatProgress);

					byte[] buffer = new byte[GlobalDefine.OBJECT_MAX_ONE_TIME];
					if (pt8_st53.getTotalSize() == pt8_st53.getRecSize()) {
						copyFile(pt8_st53.getRoomIndex(),pt8_st53.getMsgIndex());
						endWrite();
					} else {
						// The stream keeps its position between reads, so each reply sends the
						// bytes right after the previous chunk.
						int length = bais.read(buffer, 0, buffer.length);
						requestPT8_ST52(roomIndex, pt8_st53.getMsgIndex(),(int) file.length(), pt8_st53.getRecSize(),
								dataType, length, extension, buffer);
					}
				}
			}
		};

		/**
		 * Builds and sends one PT8_ST52 chunk: room, message index, total size, offset already
		 * received, data type, chunk length, extension and bytes.
		 */
		private void requestPT8_ST52(int intRoomIndex, int intMsgIndex,int intTotalSize, int intReqSize, int intType,int intSendSize, String strExeName, byte[] byteArrObject) {
			InterfacePacketBody body = new Packet_PT8_ST52(intRoomIndex, intMsgIndex,intTotalSize, intReqSize, intType,intSendSize, strExeName, byteArrObject);
			PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 52);
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(ChatingRoomActivity.this);
		}
	}

	private final BroadcastReceiver receiver_PT8_ST54 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST54", "\u00e4\ufffd\u00f9\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u05b4\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd");
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST54.ID_STRING);
			Packet_PT8_ST54 body = new Packet_PT8_ST54(data);
			personCount = body.getShowCount();
			setTitlebar();
			if (personCount > 5) {
				for (int i = 0; i < item.getUsers().length; i++) {
					adapter.removeTempItem(item.getUsers()[i]);
				}
			}
		}
	};
}
