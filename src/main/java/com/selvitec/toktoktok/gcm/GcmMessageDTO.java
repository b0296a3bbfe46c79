package com.selvitec.toktoktok.gcm;

/**
 * One stored push message: its row id, the date it arrived and its raw text.
 */
public class GcmMessageDTO {
	private String id;
	/**
	 * The arrival date is kept as text, in the form it is stored.
	 */
	private String date;
	private String text;

	public GcmMessageDTO(String id, String date, String text) {
		this.id = id;
		this.date = date;
		this.text = text;
	}
}
