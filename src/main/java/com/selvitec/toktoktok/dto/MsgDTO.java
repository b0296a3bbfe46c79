/*
 * Holds one chat message as a serializable record: room number, sender code and picture index,
 * message number, send time, state and type codes, two unread counts, length and text. Callers
 * build it with the no-argument constructor and setters, or with one of the two full constructors,
 * which differ only in whether the show flag is passed in or set to true. The text and send-time
 * getters return an empty string in place of null, so readers need no null checks. The numeric
 * fields get no such default and stay zero until set.
 */
package com.selvitec.toktoktok.dto;

import java.io.Serializable;

public class MsgDTO implements InterfaceDTO , Serializable{

    /**
     * The fixed serialVersionUID keeps instances serialized earlier readable; changing it makes
     * Java reject those streams when deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Codes meant for chatType; neither the constructors nor setChatType check that the stored
     * value is one of them.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    /**
     * Codes meant for chatState; as with the type codes, any int is stored unchecked.
     */
    public static final int STATE_PROGRESS = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_INPUT = 2;
    public static final int STATE_OUTPUT = 3;
    public static final int STATE_IMAGE = 5;
    public static final int STATE_VIDEO = 6;
    public static final int STATE_CONTACT = 7;
    public static final int STATE_VOICEMAIL = 8;
    public static final int STATE_LOCATION = 9;

    public static final int STATE_ETC = 100;

    /**
     * The no-argument constructor and the ten-argument constructor set this to true, so it becomes
     * false only through the eleven-argument constructor or setShow.
     */
    private boolean isShow;
    private int roomIndex;
    private int msgIndex;
    private int sendUcode;
    /** 보낸 유저의 사진 정보 인덱스 */
    private int sendUserPicture;
    private String sendTime;
    private int chatState;
    private int chatType;
    private int nonReadUser;
    private int nonReadMe;
    private int chatLength;
    private String msg;

    /**
     * Every number starts at 0 and both strings at null, which getMsg and getSendTime turn into
     * empty strings.
     */
    public MsgDTO(){
        isShow = true;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public MsgDTO(int roomIndex,int sendUcode, int msgIndex, String sendTime,
                  int chatState, int chatType, int nonReadUser, int nonReadMe,
                  int chatLength, String msg) {
        this.roomIndex = roomIndex;
        this.sendUcode = sendUcode;
        this.msgIndex = msgIndex;
        this.sendTime = sendTime;
        this.chatState = chatState;
        this.chatType = chatType;
        this.nonReadUser = nonReadUser;
        this.nonReadMe = nonReadMe;
        this.chatLength = chatLength;
        this.msg = msg;
        this.isShow = true;
    }

    /**
     * Same field order as the ten-argument constructor, with the show flag taken as a last
     * argument instead of forced to true.
     */
    public MsgDTO(int roomIndex,int sendUcode, int msgIndex, String sendTime,
                  int chatState, int chatType, int nonReadUser, int nonReadMe,
                  int chatLength, String msg, boolean isShow) {
        this.roomIndex = roomIndex;
        this.sendUcode = sendUcode;
        this.msgIndex = msgIndex;
        this.sendTime = sendTime;
        this.chatState = chatState;
        this.chatType = chatType;
        this.nonReadUser = nonReadUser;
        this.nonReadMe = nonReadMe;
        this.chatLength = chatLength;
        this.msg = msg;
        this.isShow = isShow;
    }

    public int getRoomIndex() {
        return roomIndex;
    }
    public void setRoomIndex(int roomIndex) {
        this.roomIndex = roomIndex;
    }
    public int getSendUcode() {
        return sendUcode;
    }

    /**
     * No constructor takes the picture index, so it stays 0 until this setter is called.
     */
    public void setSendUserPicture(int sendUserPicture) {
        this.sendUserPicture = sendUserPicture;
    }

    public int getSendUserPicture() {
        return sendUserPicture;
    }

    public void setSendUcode(int sendUcode) {
        this.sendUcode = sendUcode;
    }
    public int getMsgIndex() {
        return msgIndex;
    }
    public void setMsgIndex(int msgIndex) {
        this.msgIndex = msgIndex;
    }
    public String getSendTime() {
        // A null send time comes back as an empty string.
        return sendTime == null ? "" : sendTime;
    }
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
    public int getChatState() {
        return chatState;
    }
    public void setChatState(int chatState) {
        this.chatState = chatState;
    }
    public int getChatType() {
        return chatType;
    }
    public int getNonReadUser() {
        return nonReadUser;
    }
    public void setNonReadUser(int nonReadUser) {
        this.nonReadUser = nonReadUser;
    }
    public int getNonReadMe() {
        return nonReadMe;
    }
    public void setNonReadMe(int nonReadMe) {
        this.nonReadMe = nonReadMe;
    }
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }
    public int getChatLength() {
        return chatLength;
    }
    public void setChatLength(int chatLength) {
        this.chatLength = chatLength;
    }
    public String getMsg() {
        // A null text comes back as an empty string, for example on an object built with the
        // no-argument constructor.
        return msg == null ? "" : msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
