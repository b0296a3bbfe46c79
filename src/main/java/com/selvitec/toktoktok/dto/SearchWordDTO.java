package com.selvitec.toktoktok.dto;

/**
 * One registered telepathy search word with its gender and age filters. ageTo is an exclusive
 * upper bound, 0 meaning no limit.
 */
public class SearchWordDTO implements InterfaceDTO {
	private String searchWord;
	private int gender;
	private int ageFrom;
	private int ageTo;

	/**
	 * Values are stored as given. Nothing here checks the gender code or that ageFrom stays below
	 * a nonzero ageTo.
	 */
	public SearchWordDTO(String searchWord, int gender, int ageFrom, int ageTo) {
		this.searchWord = searchWord;
		this.gender = gender;
		this.ageFrom = ageFrom;
		this.ageTo = ageTo;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public int getGender() {
		return gender;
	}

	public int getAgeFrom() {
		return ageFrom;
	}

	public int getAgeTo() {
		return ageTo;
	}
}
