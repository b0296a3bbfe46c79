/*
 * Hosts a single fragment in R.id.fragment and chooses it from an integer type passed in the
 * launching intent. It also keeps an optional RoomInfoDTO from the same intent. Both values are
 * stored in public fields, so code that holds this activity can read them. The type constants fall
 * into groups: registration (0 to 3), chat room settings (10 to 13), notice (21), alarms (31 and
 * 32) and password (35).
 */
package com.selvitec.toktoktok;

import android.os.Bundle;

import com.selvitec.toktoktok.dto.RoomInfoDTO;
import com.selvitec.toktoktok.fragment.AlarmPickFragment;
import com.selvitec.toktoktok.fragment.AlarmSettingFragment;
import com.selvitec.toktoktok.fragment.BackgroundSettingFragment;
import com.selvitec.toktoktok.fragment.BlockFriendManagerFragment;
import com.selvitec.toktoktok.fragment.JoinMemberListFragment;
import com.selvitec.toktoktok.fragment.NoticeFragment;
import com.selvitec.toktoktok.fragment.PasswordSettingFragment;
import com.selvitec.toktoktok.fragment.RegInfoInputFragment;
import com.selvitec.toktoktok.fragment.RegNumInputFragment;
import com.selvitec.toktoktok.fragment.RegPhoneInputFragment;
import com.selvitec.toktoktok.fragment.SetChatingFragment;
import com.selvitec.toktoktok2.R;

public class ShowFragmentActivity extends DefaultActivity {

	/**
	 * Key for the serializable RoomInfoDTO extra; without it, item is null.
	 */
	public static final String INTENT_KEY_ITEM = "ShowFragmentActivity";
	/**
	 * Key for the screen type; without it, type is -1, which matches no case and leaves the
	 * container empty.
	 */
	public static final String INTENT_KEY_TYPE = "TYPE_KEY";

	// 최초 회원 가입
	public static final int TYPE_REGISTRATION = 0;
	// 기기 변경
	public static final int TYPE_DEVICE_CHANGE = 1;
	// 문자 발송 완료
	public static final int TYPE_COMPLETE_SMS = 2;
	// 재등록 확인창
	public static final int TYPE_REGISTRATION_CONFIRM = 3;
	// 채팅방 설정 창
	public static final int TYPE_SET_CHATING = 10;
	// 채팅방 배경 프레그먼트
	public static final int TYPE_SET_CHATING_BACKGROUND = 11;
	// 채팅방 인원 프레그먼트
	public static final int TYPE_PERSON_LIST = 12;
	// 차단 친구 관리 프레그먼트
	public static final int TYPE_BLOCK_PERSON_LIST = 13;
	// 공지사항
	public static final int TYPE_NOTICE = 21;
	// 알람 메인 프레그먼트
	public static final int TYPE_SET_ALARM_SETTING = 31;
	// 알람 설정 프레그먼트
	public static final int TYPE_ALARM_PICK = 32;
	
	// 패스워드 설정 프레그먼트
	public static final int TYPE_SET_PASSWORD_SETTING = 35;
	
	// 전달받은 객체 저장
	public RoomInfoDTO item;
	public int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// The cast throws ClassCastException if the extra holds a serializable object of another
		// class.
		item = (RoomInfoDTO) getIntent().getSerializableExtra(INTENT_KEY_ITEM);
		type = getIntent().getIntExtra(INTENT_KEY_TYPE, -1);

		// 상태에 따라 변경
		switch (type) {
		// replace runs on every onCreate, so when the activity is recreated, any fragment the
		// system restored is swapped for a fresh instance.
		case TYPE_REGISTRATION:
			// First registration and the re-registration confirmation (type 3) use the same
			// fragment and differ only in the flag, false here and true there.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, RegPhoneInputFragment.getInstance(false)).commit();
			break;
		case TYPE_DEVICE_CHANGE:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, RegNumInputFragment.getInstance()).commit();
			break;
		// After the SMS step, the flow moves on to entering the member's details.
		case TYPE_COMPLETE_SMS:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new RegInfoInputFragment()).commit();
			break;
		case TYPE_REGISTRATION_CONFIRM:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, RegPhoneInputFragment.getInstance(true)).commit();
			break;
		case TYPE_SET_CHATING:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new SetChatingFragment()).commit();
			break;
		case TYPE_SET_CHATING_BACKGROUND:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new BackgroundSettingFragment()).commit();
			break;
		case TYPE_PERSON_LIST:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new JoinMemberListFragment()).commit();
			break;
		case TYPE_BLOCK_PERSON_LIST:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new BlockFriendManagerFragment()).commit();
			break;
		case TYPE_NOTICE:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new NoticeFragment()).commit();
			break;
		case TYPE_SET_ALARM_SETTING:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new AlarmSettingFragment()).commit();
			break;
		case TYPE_ALARM_PICK:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new AlarmPickFragment()).commit();
			break;
		case TYPE_SET_PASSWORD_SETTING:
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new PasswordSettingFragment()).commit();
			break;
		}
	}
	
}
