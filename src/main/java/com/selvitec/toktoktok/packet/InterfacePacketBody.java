/*
 * Numeric codes for each main packet type (PTn) and its sub-types (PTn_STm), plus the size rule
 * for message bodies. A body's wire type is main * 1000 + sub, built by
 * TelepathyPacketUtil.getIntPacketType and split back by PacketHeader.getStringPacketType.
 * Sub-type values repeat across main types, so a sub-type identifies a message only together with
 * its main type.
 */
package com.selvitec.toktoktok.packet;

/**
 * Interface constants are implicitly public static final, so implementing classes such as
 * Packet_PT1_ST1 use PT1 and PT1_ST1 unqualified.
 */
public interface InterfacePacketBody extends InterfacePacket{
	/**
	 * Main type 1 gives the pt01 codes, e.g. PT1 with PT1_ST3 combines to 1003.
	 */
	public static final int PT1 = 1;

	public static final int PT1_ST1 = 1;
	public static final int PT1_ST2 = 2;
	public static final int PT1_ST3 = 3;
	public static final int PT1_ST4 = 4;
	public static final int PT1_ST5 = 5;
	
	public static final int PT1_ST7 = 7;
	public static final int PT1_ST8 = 8;

	/**
	 * Main type 2 sub-types come in groups (1–5, 10–12, 20–22, 30–31); PT2 with PT2_ST31 combines
	 * to 2031.
	 */
	public static final int PT2 = 2; // 회원가입 및 갱신
	public static final int PT2_ST1 = 1;
	public static final int PT2_ST2 = 2;
	public static final int PT2_ST3 = 3;
	public static final int PT2_ST4 = 4;
	public static final int PT2_ST5 = 5;

	public static final int PT2_ST10 = 10;
	public static final int PT2_ST11 = 11;
	public static final int PT2_ST12 = 12;
	
	public static final int PT2_ST20 = 20;
	public static final int PT2_ST21 = 21;
	public static final int PT2_ST22 = 22;
	
	public static final int PT2_ST30 = 30;
	public static final int PT2_ST31 = 31;
	
	public static final int PT7 = 7;
	public static final int PT7_ST1 = 1;

	/**
	 * The main type sits above the thousands, so it may exceed one digit: PT12 with PT12_ST2 gives
	 * 12002.
	 */
	public static final int PT12 = 12;
	public static final int PT12_ST1 = 1;
	public static final int PT12_ST2 = 2;

	/**
	 * PT5 sub-types 10 to 12 combine to 5010 through 5012.
	 */
	public static final int PT5 = 5; //keyescape
	public static final int PT5_ST1 = 1;
	public static final int PT5_ST2 = 2;
	public static final int PT5_ST10 = 10;
	public static final int PT5_ST11 = 11;
	public static final int PT5_ST12 = 12;
	
	public static final int PT6 = 6; // gcm

	public static final int PT6_ST1 = 1;
	public static final int PT6_ST2 = 2;
	public static final int PT6_ST3 = 3;
	public static final int PT6_ST4 = 4;
	public static final int PT6_ST5 = 5;
	public static final int PT6_ST6 = 6;
	public static final int PT6_ST7 = 7;
	public static final int PT6_ST8 = 8;
	
	public static final int PT6_ST10 = 10;
	public static final int PT6_ST11 = 11;
	public static final int PT6_ST12 = 12;
	
	/**
	 * Sub-types 100 and 101 still stay below 1000, so 6 * 1000 + 101 = 6101 splits back to 6 and
	 * 101; a sub-type of 1000 or more would spill into the main type.
	 */
	public static final int PT6_ST100 = 100;
	public static final int PT6_ST101 = 101;
	
	/**
	 * Main type 8 has the widest sub-type range, 1 to 56, giving codes up to 8056.
	 */
	public static final int PT8 = 8;
	public static final int PT8_ST1 = 1;
	public static final int PT8_ST2 = 2;
	public static final int PT8_ST4 = 4;
	
	public static final int PT8_ST5 = 5;
	public static final int PT8_ST6 = 6;
	public static final int PT8_ST7 = 7;

	public static final int PT8_ST10 = 10;
	public static final int PT8_ST11 = 11;
	public static final int PT8_ST12 = 12;
	public static final int PT8_ST13 = 13;
	public static final int PT8_ST14 = 14;

	public static final int PT8_ST23 = 23;
	public static final int PT8_ST24 = 24;
	public static final int PT8_ST25 = 25;
	public static final int PT8_ST26 = 26;
	public static final int PT8_ST27 = 27;
	public static final int PT8_ST28 = 28;
	
	public static final int PT8_ST31 = 31;
	public static final int PT8_ST32 = 32;
	public static final int PT8_ST33 = 33;
	public static final int PT8_ST34 = 34;
	public static final int PT8_ST35 = 35;
	public static final int PT8_ST36 = 36;
	public static final int PT8_ST37 = 37;
	public static final int PT8_ST38 = 38;

	public static final int PT8_ST39 = 39;
	public static final int PT8_ST40 = 40;
	public static final int PT8_ST41 = 41;
	public static final int PT8_ST42 = 42;
	public static final int PT8_ST43 = 43;
	public static final int PT8_ST44 = 44;
	
	public static final int PT8_ST50 = 50;
	public static final int PT8_ST51 = 51;
	public static final int PT8_ST52 = 52;
	public static final int PT8_ST53 = 53;
	public static final int PT8_ST54 = 54;
	public static final int PT8_ST55 = 55;
	public static final int PT8_ST56 = 56;
	
	/**
	 * PT10 sub-types run from 2 to 72, combined 10002 to 10072.
	 */
	public static final int PT10 = 10;
	public static final int PT10_ST2 = 2;
	public static final int PT10_ST3 = 3;
	public static final int PT10_ST4 = 4;
	public static final int PT10_ST10 = 10;
	public static final int PT10_ST11 = 11;
	public static final int PT10_ST20 = 20;
	public static final int PT10_ST21 = 21;
	public static final int PT10_ST30 = 30;
	public static final int PT10_ST31 = 31;
	public static final int PT10_ST40 = 40;
	public static final int PT10_ST42 = 42;
	public static final int PT10_ST43 = 43;
	public static final int PT10_ST44 = 44;
	public static final int PT10_ST50 = 50;
	public static final int PT10_ST51 = 51;
	public static final int PT10_ST58 = 58;
	public static final int PT10_ST59 = 59;
	public static final int PT10_ST71 = 71;
	public static final int PT10_ST72 = 72;
	
	public static final int PT11 = 11; // 문자내용
	public static final int PT11_ST1 = 1;
	public static final int PT11_ST2 = 2;
	public static final int PT11_ST3 = 3;
	public static final int PT11_ST4 = 4;

	/**
	 * PT21 is the largest main type listed; its codes are 21001 to 21003.
	 */
	public static final int PT21 = 21; // 코스트
	public static final int PT21_ST1 = 1;
	public static final int PT21_ST2 = 2;
	public static final int PT21_ST3 = 3;

	
	/**
	 * For the pt01 bodies this equals getByte().length, e.g. 703 for Packet_PT1_ST1 and 0 for the
	 * empty ones.
	 */
	public int getSize(); //헤더를 제외한 바디 크기 
}
