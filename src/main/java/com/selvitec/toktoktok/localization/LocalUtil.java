/*
 * Reads the asset localdb.txt into a static list of LocalDTO and serves entries by position or by
 * nation code. Each tab-separated line needs at least four fields: English name, native name,
 * nation code, nation number. When the code is not the country of any locale the device offers,
 * the English name replaces the native one, so getName then shows only the English name. The
 * instance methods all read the static list, so they depend on getInstance having filled it.
 */
package com.selvitec.toktoktok.localization;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class LocalUtil {
	
		private LocalUtil() {}
		private static ArrayList<LocalDTO> list;
		private static LocalUtil localUtil;
	
		public static LocalUtil getInstance(Context context) throws IOException{
			
			// Loading runs again whenever either static is still null, e.g. when the asset could
			// not be opened on an earlier call.
			if(localUtil == null || list == null){
				localUtil = new LocalUtil();
				
				InputStream is = context.getAssets().open("localdb.txt");
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				
				list = new ArrayList<LocalDTO>();
				String temp;
				String[] tempArr;
				
				Locale[] locale = Locale.getAvailableLocales();
				Set<String> set = new HashSet<String>();
				
				for (Locale i : locale)
					set.add(i.getCountry());
				
				try {
				while ((temp = br.readLine())!=null){
					tempArr = temp.split(Pattern.quote("\t"));
					// Field 2 is matched against the locale country set after trimming; a line
					// with fewer than four fields throws, and the reader is still closed by the
					// finally block.
					if(set.contains(tempArr[2].trim()))
						list.add(new LocalDTO(tempArr[0].trim(),tempArr[1].trim(),tempArr[2].trim(),tempArr[3].trim()));
					else
						list.add(new LocalDTO(tempArr[0].trim(),tempArr[0].trim(),tempArr[2].trim(),tempArr[3].trim()));
				}
				} finally {
					br.close();
				}
			}
			return localUtil;
		}
		
		public ArrayList<LocalDTO> getList(){
			return list;
		}
		
		public LocalDTO getItem(int position){
			return list.get(position);
		}
		
		public int size(){
			return list.size();
		}
		
		/**
		 * Linear scan in file order; the first matching code wins, and null comes back when no
		 * entry matches.
		 */
		public LocalDTO getItem(String nationCode){
			for(LocalDTO i : list)
				if(i.getNationCode().equals(nationCode))
					return i;
			return null;
		}
}
