/*
 * Fetches the notice list XML by HTTP POST and turns it into NoticeDTO objects with a pull parser.
 * Each item start tag begins a new DTO, the known child tags fill its fields, and the matching end
 * tag adds it to the list. Any exception is logged and the list built so far is returned, so
 * callers get a partial or empty list instead of an error. The client's connection manager is shut
 * down in every case.
 */
package com.selvitec.toktoktok.util;

import android.util.Log;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.dto.NoticeDTO;

import java.util.ArrayList;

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
 * 공지사항 XML을 파싱하여 NoticeDTO 객체 list로 반환함.
 *
 */
public class NoticeParser {

	private static final String TAG = "NoticeParser";
	
	// parsing 할 url 지정(URL적기)
	private static final String XML_URL = "http://" + GlobalDefine.host("app-server.example") + "/xml/noticeList.cnb?type=android";
	
	public NoticeParser() {
		
	}
	

	public ArrayList<NoticeDTO> parsingData() {
		NoticeDTO noticeDTO = null;
		ArrayList<NoticeDTO> noticeList = new ArrayList<NoticeDTO>();
		
		// Created outside the try so the finally block can shut it down.
		HttpClient client = new DefaultHttpClient();
		try {
			// xml pull parser 생성
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			
	        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	        HttpPost postMethod = new HttpPost(XML_URL);
	        HttpResponse response = client.execute(postMethod);
	        HttpEntity entity = response.getEntity();
	        // A non-200 status is only logged, and parsing still runs on whatever body came back.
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
	                
	                // 시작태그가 item이면 NoticeDTO객체 생성
	                if("item".equals(name)) {
	                	// Fields set by the tags that follow go into this DTO until the next item
	                	// tag replaces it.
	                	noticeDTO = new NoticeDTO();
	                	
	                } else if ("result".equals(name)) {
	                	// Only the exact text true gives true; any other text, including TRUE,
	                	// sets false.
	                	noticeDTO.setResult((parser.nextText()).equals("true") ? true:false);
	                	
	                } else if ("NUM".equals(name)) {
	                	// nextText leaves the parser on this field's end tag, so the next() at the
	                	// bottom of the loop moves past it and the END_TAG case never sees field
	                	// names.
	                	noticeDTO.setNum(parser.nextText());
	                	
	                } else if ("TITLE".equals(name)) {
	                	noticeDTO.setTitle(parser.nextText());
	                	
	                } else if ("WRITER".equals(name)) {
	                	noticeDTO.setWriter(parser.nextText());
	                	
	                } else if ("CONTENT".equals(name)) {
	                	noticeDTO.setContent(parser.nextText());
	                	
	                } else if ("REG_DATE".equals(name)) {
	                	noticeDTO.setDate(parser.nextText());
	                }
	                
	                break;

	            case XmlPullParser.END_TAG:
	                name = parser.getName();
	                
	                if("item".equals(name)) {
	                	// The current DTO is added once for each closing item tag.
	                	noticeList.add(noticeDTO);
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
		
		
		// Empty when the request or parsing fails before the first item closes.
		return noticeList;
	}
}
