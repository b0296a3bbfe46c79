package com.selvitec.toktoktok.dto;

/**
 * One entry of the real-time search word XML: the keyword, its rise or fall, and its value.
 */
public class RealTimeSearchWordDTO implements InterfaceDTO {
	private String keyword;
	/**
	 * Kept as the text the XML gives for the rise or fall, with no conversion.
	 */
	private String sensitization;
	private String value;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSensitization(String sensitization) {
		this.sensitization = sensitization;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
