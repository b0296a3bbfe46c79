/*
 * Holds one country entry as read by LocalUtil and builds its display label from the English and
 * native names; the nation code and number are returned unchanged.
 */
package com.selvitec.toktoktok.localization;

import java.util.Locale;

public class LocalDTO {
	private String engName;
	private String nativeName;
	private String nationCode;
	private String nationNum;
	
	public LocalDTO(String engName, String nativeName, String nationCode, String nationNum){
		this.engName = engName;
		this.nativeName = nativeName;
		this.nationCode = nationCode;
		this.nationNum = nationNum;
	}
	
	/**
	 * Names equal after lower-casing in the default locale give just engName, e.g. "Japan"/"japan"
	 * gives "Japan", while "Germany"/"Deutschland" gives "Germany(Deutschland)"; a null name
	 * throws.
	 */
	public String getName(){
		return engName.toLowerCase(Locale.getDefault()).equals(nativeName.toLowerCase(Locale.getDefault())) ? engName : 
			new StringBuilder(engName).append("(").append(nativeName).append(")").toString();
	}
	
	public String getNationCode(){
		return nationCode;
	}
	
	public String getNationNum(){
		return nationNum;
	}
}
