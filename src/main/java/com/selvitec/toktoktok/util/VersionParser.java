/*
 * Decides whether an update is needed. It fetches the version XML by HTTP POST, takes the text of
 * the last VERSION tag, parses it as an integer and compares it with this package's versionCode.
 * It returns true only when the server's number is strictly greater, and a failed request or parse
 * leads to false.
 */
package com.selvitec.toktoktok.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.selvitec.toktoktok.GlobalDefine;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 규정 버전과 현재버전을 비교하여 현재버전이 낮으면 TRUE 높으면 FALSE를 보냄 
 *
 */
public class VersionParser {

	private static final String TAG = "VersionParser";
	
	// parsing 할 url 지정(URL적기)
	private static final String XML_URL = "http://" + GlobalDefine.host("app-server.example") + "/xml/appVersion.cnb?type=android";
	
	public VersionParser() {
		
	}
	

	public boolean parsingData(Context context) {
		// Stays empty if the request fails or no VERSION tag is found, so parseInt below fails and
		// the method returns false.
		String newVersionString = "";
		HttpClient client = new DefaultHttpClient();
		try {
			// xml pull parser 생성
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			
	        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	        HttpPost postMethod = new HttpPost(XML_URL);
	        HttpResponse response = client.execute(postMethod);
	        HttpEntity entity = response.getEntity();
	        if (response.getStatusLine().getStatusCode() != 200) {
	            Log.e(TAG, "POST ERROR!!!");
	        }
	        
	        // url에서 xml 파싱할 준비
			parser.setInput(entity.getContent(), "UTF-8");
			
			int eventType = parser.next();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				switch(eventType) {
	            case XmlPullParser.START_TAG:
	                name = parser.getName();
	                
	                // Each VERSION tag overwrites the one before, so the last one in the document
	                // wins.
	                if ("VERSION".equals(name)) {
	                	newVersionString = parser.nextText();	                	
	                }
	                
	                break;
	            }
				eventType = parser.next();
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		//버전을 숫자로 바꿔서 해결하자.
		PackageInfo pInfo = null;
		int new_version_code = 0;
		int old_version_code = 0;

		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			old_version_code = pInfo.versionCode;
			// Compared with versionCode, so the server must send an integer build number, not a
			// dotted name such as 1.2.
			new_version_code = Integer.parseInt(newVersionString); 

		} catch (Exception e) {
			// new_version_code is still 0 here, so setting old to 0 makes the comparison false,
			// and any failure means no update is reported.
			old_version_code = 0;
		}
				
		// Example: server 15 with installed 14 gives true; server 14 or lower gives false.
		if (new_version_code > old_version_code){
			return true;
		} else{
			return false;
		}
	}
}
