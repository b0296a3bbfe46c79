package com.selvitec.toktoktok.dto;

/**
 * One notice of the notice list XML. shown is the row's expand flag and starts false, so rows
 * start collapsed.
 */
public class NoticeDTO implements InterfaceDTO {
	/**
	 * Only written here; the class has no getter for it, so nothing reads the flag back.
	 */
	private boolean result;
	private String num;
	private String title;
	private String writer;
	private String content;
	private String date;
	/**
	 * Every newly built notice starts collapsed; only setShown(true) expands it.
	 */
	private boolean shown = false;

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
