package com.selvitec.toktoktok.dto;

import java.io.Serializable;

/**
 *
 * 채팅방 목록 정보를 담고 있는 놈
 * 행동 규약 : 생성자, setter, getter만 사용 가능 하도록 조정
 * 			-> 예외적으로 toString 을 재정의해서 사용
 */
public class RoomListDTO implements Serializable, InterfaceDTO, Comparable<RoomListDTO> {

	/**
	 * Changing this value makes previously serialized list entries unreadable.
	 */
	private static final long serialVersionUID = 2L;

	private int index;
	private int type;
	private int firstUcode;
	private String createTime;
	private String title;
	private String lastMsg;
	private String searchWord;
	private int nonReadNum;
	
	private int age;
	private int gender;
	private int alarm;
	
	public RoomListDTO(){}
	
	public RoomListDTO(int index, int type, int firstUcode, String createTime, String title, String lastMsg, String searchWord ,int nonReadNum
			,int age, int gender, int alarm) {
		this.index = index;
		this.type = type;
		this.firstUcode = firstUcode;
		this.createTime = createTime;
		this.title = title;
		this.lastMsg = lastMsg;
		this.searchWord = searchWord;
		this.nonReadNum = nonReadNum;
		this.age = age;
		this.gender = gender;
		this.alarm = alarm;
	}
	
	public int getAge() {
		return age;
	}
	public int getGender() {
		return gender;
	}
	/**
	 * Any nonzero value counts as alarm on, which differs from RoomInfoDTO's check for exactly 1.
	 */
	public boolean getAlarm(){
		return alarm != 0;
	}
	
	@Override
	public String toString() {
		// Prints only the title and search word, and prints null fields as the text "null" rather
		// than an empty string.
		StringBuffer sb = new StringBuffer("");
		sb.append("title : "+ title);
		sb.append("    searchWord : " + searchWord);
		return sb.toString();
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getFirstUcode() {
		return firstUcode;
	}
	public void setFirstUcode(int firstUcode) {
		this.firstUcode = firstUcode;
	}
	public String getCreateTime() {
		return createTime == null ? "" : createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getTitle() {
		return title == null ? "" : title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLastMsg() {
		return lastMsg == null ? "" : lastMsg;
	}
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}
	public String getSearchWord() {
		return searchWord == null ? "" : searchWord;
	}
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
	public int getNonReadNum() {
		return nonReadNum;
	}
	public void setNonReadNum(int nonReadNum) {
		this.nonReadNum = nonReadNum;
	}

	/** 생성 시간 역순(최신 순)으로 정렬 */
	@Override
	public int compareTo(RoomListDTO other) {
		// The operands are swapped to get descending order, for example "2024" before "2023". This
		// ordering is correct only if the timestamps sort as plain strings; a null createTime sorts
		// as an empty string and therefore comes last.
		return other.getCreateTime().compareTo(getCreateTime());
	}
}
