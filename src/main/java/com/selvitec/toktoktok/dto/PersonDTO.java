/*
 * Holds one user's profile: user code, gender, age, name, status and intro text, friend and block
 * flags, and parallel arrays of profile picture indexes and file paths. The full constructor sizes
 * the path array from the index array, so each position in one matches the same position in the
 * other. Paths are then filled one at a time through setProfileUrls. The position-based accessors
 * check bounds and fall back to 0, an empty string or no change, and compareTo orders people by
 * name.
 */
package com.selvitec.toktoktok.dto;

import java.io.Serializable;

/**
 *
 * 정보를 담고 있는 놈
 * 행동 규약 : 생성자, setter, getter만 사용 가능 하도록 조정
 *
 */
public class PersonDTO implements Serializable, InterfaceDTO , Comparable<PersonDTO> {

    /**
     * Gender codes; setGender stores any int without checking it against these.
     */
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMAN = 2;

    private static final long serialVersionUID = 1L;

    /**
     * 유저 코드 번호
     */
    private int uCode;

    private int gender;

    private int age;

    /**
     * 프로필 사진 인덱스
     */
    private int[] profileIndex;

    /**
     * 파일 경로 String 배열 , 파일 인덱스와 1:1 매칭
     */
    private String[] profileUrls;

    private String name;

    private String stateMsg;

    private String introMsg;

    private boolean isFriend;

    private boolean isBlock;


    public PersonDTO() {
    }

    public PersonDTO(int uCode, int gender, int age, int[] profileIndex, String name, String stateMsg,
                     String introMsg, boolean isFriend, boolean isBlock) {
        this.uCode =uCode;
        this.gender = gender;
        this.age = age;
        // The caller's array is kept as is, not copied, and must be non-null because its length is
        // read on the next line.
        this.profileIndex = profileIndex;
        // All path slots start as null, so an in-range position whose path was never set returns
        // null, not an empty string.
        this.profileUrls = new String[profileIndex.length];
        this.name = name;
        this.stateMsg = stateMsg;
        this.introMsg = introMsg;
        this.isFriend = isFriend;
        this.isBlock = isBlock;
    }

    public int getuCode() {
        return uCode;
    }

    public void setuCode(int uCode) {
        this.uCode = uCode;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getProfileIndex(int position) {
        // With profileIndex {7, 9}, position 1 gives 9, while position 2 or -1 gives 0.
        return position >= 0 && position < profileIndex.length ? profileIndex[position] : 0;
    }

    public int getLastProfileIndex(){
        // With {7, 9} this gives 9; an empty array gives 0.
        return profileIndex.length == 0 ? 0 : profileIndex[profileIndex.length - 1];
    }

    public int[] getProfileIndexArray() {
        // Returns the stored array itself, so writes through it change this object.
        return profileIndex;
    }

    public void setProfileIndex(int[] profileIndex) {
        // Only the index array is replaced. The path array keeps its old length, so positions keep
        // matching only when the new array is as long as the old one.
        this.profileIndex = profileIndex;
    }

    public String getProfileUrls(int index) {
        return index >= 0 && index < profileUrls.length ? profileUrls[index] : "";
    }

    public void setProfileUrls(int index, String url) {
        // An index outside the path array is ignored silently.
        if(index >= 0 && index < profileUrls.length) this.profileUrls[index] = url;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStateMsg() {
        return stateMsg == null ? "" : stateMsg;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }

    public String getIntroMsg() {
        return introMsg == null ? "" : introMsg;
    }

    public void setIntroMsg(String introMsg) {
        this.introMsg = introMsg;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    @Override
    public int compareTo(PersonDTO other) {
        // Uses getName, so a null name compares as an empty string and sorts before any other
        // name. The order is case-sensitive String order, so "Z" comes before "a".
        return this.getName().compareTo(other.getName());
    }
}
