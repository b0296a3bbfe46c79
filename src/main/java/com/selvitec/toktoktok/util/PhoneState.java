/*
 * Static helpers for device identity and phone numbers: the phone's own line number, the numbers
 * in the contacts, a stored random installation id and the GCM registration id. Numbers go through
 * modifyPhoneNum, which swaps a leading 0 for the country code in TokTokTokApplication.nationCode,
 * or the reverse, and then keeps only digits. This way the contact list and the phone's own number
 * come out in the same digit-only form.
 */
package com.selvitec.toktoktok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 휴대폰 관련  값을 알려주는 유틸이다.
 *
 *
 */
public class PhoneState {
	private static String TAG = PhoneState.class.getSimpleName(); 
	/**
	 * 내 전화번호 리턴! 추가옵션으로 국가번호 붙이고 안붙이고
	 * @param isAddNationNum 국가번호를 붙이고 싶을때 TRUE 안붙이고 싶을때 FALSE;
	 * @return 숫자만 남긴 전화번호
	 */
	public static String getPhoneNum(Context context, boolean isAddNationNum){
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// If this is null, modifyPhoneNum returns an empty string.
		String tel = telManager.getLine1Number();
		
		tel = modifyPhoneNum(tel, isAddNationNum);
		
		Log.i(TAG, "Phone num : " + tel);
		return tel;
	}
	
	/**
	 * 폰 전화번호부에서 전화번호 긁어서 리턴 
	 * @param context
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getPhoneBookList(Context context){
		ArrayList<String> list = new ArrayList<String>();

		Cursor phoneCursor = null;
		try {
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			// Queries every phone-number row, so a contact with several numbers adds one entry per
			// number.
			phoneCursor = context.getContentResolver().query(uContactsUri, null, null, null, null);
			phoneCursor.moveToFirst();

			int phoneCInx = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			while(!(phoneCursor.isAfterLast())){
				String tel = modifyPhoneNum(phoneCursor.getString(phoneCInx), true);

				list.add(tel);
				phoneCursor.moveToNext();
			}

		} catch (Exception e) {
			Log.e("getPhoneBookList", e.toString());
			e.printStackTrace();
		} finally {
			if(phoneCursor != null){
				phoneCursor.close();
			}
		}
		
		//쓸데없는 공백 제거
		for(int i = 0; i < list.size(); i++ ){
			if("".equals(list.get(i))){
				list.remove(i);
				i -= 1;
			}
		}
		return list;
	}
	
	/**
	 * 폰 번호 모디파이 TRUE로 해주면 +82같은 국가번호를 붙이고 FALSE 해주면 국가번호 뺀다. 
	 */
	public static String modifyPhoneNum(String tel, boolean isAddNationNum){
		int nationNum = TokTokTokApplication.nationCode;
		String result = "";
		try{
			// Example with nationCode 82: "010-1234-5678" becomes "8210-1234-5678" and then
			// "821012345678", while "+82 10..." only loses the plus.
			if(isAddNationNum){
				if(tel.startsWith("+")){
					tel = tel.replace("+", "");
				} else if(tel.startsWith("0")){
					tel = nationNum + tel.substring(1, tel.length());
				}
			} else {
				// Example with nationCode 82: "+821012345678" becomes "01012345678". Numbers
				// without a plus only have their non-digits stripped.
				if(tel.startsWith("+")){ 
					tel = tel.replace("+" + nationNum, "0");
				}
			}
		}catch(Exception e){
			// Any exception, such as from a null tel, gives an empty string.
			return result;
		}
		result = getOnlyNumberString(tel);
		return result;
	}
	
	private static String getOnlyNumberString(String str) {
		if (str != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < str.length(); i++)
				if (Character.isDigit(str.charAt(i)))
					sb.append(str.charAt(i));
			return sb.toString();
		}
		return "";
	}

	/**
	 * @param context
	 * @return 폰 UUID 고유값 
	 */
	public static String getUUID(Context context){
		// The id is generated once and stored under the uuid key in the DeviceInfo preferences, so
		// later calls return the same value.
		SharedPreferences prefs = context.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", "");
		if(uuid.equals("")){
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("uuid", uuid);
			editor.commit();
		}
		Log.i(TAG, "Phone uuid : " + uuid);
		return uuid;
	}
	
	/**
	 * @param context
	 * @return GcmID 값 리턴해줌 
	 */
	public static String getRegid(Context context){
    	// Returns whatever GCMRegistrar has stored for this context; this class does not register.
    	String regId = GCMRegistrar.getRegistrationId(context);
    	
    	Log.i(TAG, "Phone regId : " + regId);
    	return regId;
	}
}
