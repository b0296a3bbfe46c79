/*
 * Holds the settings of one chat room: number, type code, creation time, search word, chat-able
 * time, alarm code, show count, and arrays of member and message indexes. It is built only through
 * the full constructor. Every field except alarm and showCount has a setter, so those two keep
 * their constructor values. String and array getters return an empty string or an empty array in
 * place of null, and the alarm code is read back as a boolean.
 */
package com.selvitec.toktoktok.dto;

import java.io.Serializable;

/**
 * 방 정보를 담는 객체
 * <p/>
 * 행동 규약 : 생성자, setter, getter만 사용 가능 하도록 조정
 */
public class RoomInfoDTO implements InterfaceDTO, Serializable {

    /**
     * The fixed serialVersionUID keeps earlier serialized rooms readable.
     */
    private static final long serialVersionUID = 4776224561952482187L;

    private int index;
    private int type;
    private String createTime;
    private String searchWord;
    private int chatingAbleTime;

    /**
     * Boxed arrays may hold null elements; the getters replace only a null array, not null
     * elements inside it.
     */
    private Integer[] userIndexs;
    private Integer[] messageIndexs;

    private int alarm;
    private int showCount;

    public RoomInfoDTO(int index, int type, String createTime, String searchWord, int chatingAbleTime, int alarm, int showCount,
                       Integer[] userIndexs, Integer[] messageIndexs) {
        this.index = index;
        this.type = type;
        this.createTime = createTime;
        this.searchWord = searchWord;
        this.chatingAbleTime = chatingAbleTime;
        this.alarm = alarm;
        this.showCount = showCount;
        this.userIndexs = userIndexs;
        this.messageIndexs = messageIndexs;
    }

    public boolean getAlarm(){
        // Only the code 1 means on: 0, 2 and -1 all give false.
        return alarm == 1;
    }
    public int getIndex() {
        return index;
    }

    public int getShowCount(){ return showCount;}

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime == null ? "" : createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSearchWord() {
        return searchWord == null ? "" : searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public int getChatingAbleTime() {
        return chatingAbleTime;
    }

    public void setChatingAbleTime(int chatingAbleTime) {
        this.chatingAbleTime = chatingAbleTime;
    }

    public Integer[] getUsers() {
        // A null array yields a new empty array on each call, while a stored array is returned
        // itself, so changes to it change this room.
        return userIndexs == null ? new Integer[0] : userIndexs;
    }

    public void setUsers(Integer[] userIndexs) {
        this.userIndexs = userIndexs;
    }

    public Integer[] getMessages() {
        // The same null handling as getUsers applies to the message indexes.
        return messageIndexs == null ? new Integer[0] : messageIndexs;
    }

    public void setMessages(Integer[] messageIndexs) {
        this.messageIndexs = messageIndexs;
    }
}
