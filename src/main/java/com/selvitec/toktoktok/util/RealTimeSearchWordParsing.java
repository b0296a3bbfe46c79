/*
 * Downloads the real-time search word XML by HTTP POST and builds a list of RealTimeSearchWordDTO
 * objects from it. Any start tag whose name contains R opens a new DTO, the K, S and V tags fill
 * its keyword, sensitization and value, and the matching end tag adds it to the list. Failures are
 * passed to the caller: a non-200 status or any parse error throws, while the finally block still
 * shuts down the HTTP client.
 */
package com.selvitec.toktoktok.util;

import android.util.Log;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.dto.RealTimeSearchWordDTO;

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
 * 실시간 검색어 값을 XML로 파싱하여 ArrayList<RealTimeSearchWordDTO> 객체 list로 반환함.
 *
 */
public class RealTimeSearchWordParsing {

	private static final String TAG = "RealTimeSearchWordParsing";
	
	// parsing 할 url 지정(URL적기)
	private static final String XML_URL = "http://" + GlobalDefine.host("search-server.example") + "/realtime_search.xml";
	
	public RealTimeSearchWordParsing() {
		
	}
	

	/**
	 * Throws instead of returning a partial list, so callers must handle the exception.
	 */
	public ArrayList<RealTimeSearchWordDTO> parsingData() throws Exception {
		RealTimeSearchWordDTO realTimeSearchWordDTO = null;
		ArrayList<RealTimeSearchWordDTO> wordList = new ArrayList<RealTimeSearchWordDTO>();
		
		// xml pull parser 생성
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		
		HttpClient client = new DefaultHttpClient();
		try {
        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost postMethod = new HttpPost(XML_URL);
        HttpResponse response = client.execute(postMethod);
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() != 200) {
            Log.e(TAG, "POST ERROR!!!");
            // Thrown inside the try, so the connection manager is still shut down before the
            // exception leaves.
            throw new Exception("POST ERROR!!!");
        }
        
        // url에서 xml 파싱할 준비
		parser.setInput(entity.getContent(), "UTF-8");
		
		int eventType = parser.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
            case XmlPullParser.START_TAG:
            	String name = parser.getName();
                
                // 시작태그가 RRR~ 이면 객체 생성
                if(name.contains("R")) {
                	realTimeSearchWordDTO = new RealTimeSearchWordDTO();
                	
                } else if (name.equals("K")) {
                	// nextText moves the parser to this field's end tag, so the END_TAG case never
                	// sees the K, S or V names.
                	realTimeSearchWordDTO.setKeyword(parser.nextText());
                	
                } else if (name.equals("S")) {
                	realTimeSearchWordDTO.setSensitization(parser.nextText());
                	
                } else if (name.equals("V")) {
                	realTimeSearchWordDTO.setValue(parser.nextText());
                	
                }
                break;

            case XmlPullParser.END_TAG:
                name = parser.getName();
                
                // Uses the same test as the start tag, so each R-named element adds its DTO once
                // when it closes.
                if(name.contains("R")) {
                	wordList.add(realTimeSearchWordDTO);
                }
                
                break;
            }
			eventType = parser.next();
		}
		
		// Returned from inside the try, so the finally block runs before the list reaches the
		// caller.
		return wordList;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
