package com.selvitec.toktoktok.util;

/**
 * 한글 초성 검색.
 * A Hangul syllable U+AC00..U+D7A3 is (initial * 21 + medial) * 28 + final above U+AC00, so its
 * initial consonant is (c - U+AC00) / 588.
 */
public class SoundSearcher {
	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	/**
	 * 588 syllables share each initial. For example, '홍' is U+D64D, and (0xD64D - 0xAC00) / 588 =
	 * 10829 / 588 = 18, which is 'ㅎ'.
	 */
	private static final int INITIAL_UNIT = 21 * 28;

	/** The 19 initial consonants as compatibility jamo, in syllable order. */
	private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
			'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	public static boolean isKorean(char c) {
		return c >= HANGUL_BEGIN && c <= HANGUL_END;
	}

	public static boolean isEnglish(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	private static boolean isInitialSound(char c) {
		for (char i : INITIAL_SOUND) {
			if (i == c) {
				return true;
			}
		}
		return false;
	}

	private static char getInitialSound(char c) {
		// Valid only for c within U+AC00..U+D7A3; any other char gives an index out of range, so
		// callers check isKorean first.
		return INITIAL_SOUND[(c - HANGUL_BEGIN) / INITIAL_UNIT];
	}

	/**
	 * The section of a name: the initial consonant of a Hangul syllable, an upper-case Latin
	 * letter, or '#' for anything else.
	 */
	public static char getInitialSound(String value) {
		if (value == null || value.length() == 0) {
			return '#';
		}
		char c = value.charAt(0);
		if (isKorean(c)) {
			return getInitialSound(c);
		} else if (isEnglish(c)) {
			// Lower-case and upper-case Latin letters fall into the same section.
			return Character.toUpperCase(c);
		}
		return '#';
	}

	/**
	 * True when search stands in value as one run of characters. A search character that is an
	 * initial consonant matches any syllable that starts with it, e.g. "ㅎㄱ" in "홍길동".
	 */
	public static boolean matchString(String value, String search) {
		// Negative when search is longer than value, so the loop never runs and the result is
		// false. An empty search matches at i = 0. A null argument throws.
		int length = value.length() - search.length();
		for (int i = 0; i <= length; i++) {
			int j = 0;
			for (; j < search.length(); j++) {
				char s = search.charAt(j);
				char v = value.charAt(i + j);
				// A jamo in search matches a syllable by its initial. Anything else, including a
				// full syllable in search, must be the same char.
				if (isInitialSound(s) && isKorean(v)) {
					if (getInitialSound(v) != s) {
						break;
					}
				} else if (s != v) {
					break;
				}
			}
			if (j == search.length()) {
				return true;
			}
		}
		return false;
	}
}
