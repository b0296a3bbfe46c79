/*
 * Checks the Korean-aware name search: an initial consonant in the query matches any syllable that
 * starts with it, the query must match one contiguous run of the name, and names are grouped into
 * sections by their first sound.
 */
package com.selvitec.toktoktok.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundSearcherTest {

	@Test
	public void initialConsonantsMatchTheSyllablesTheyStart() {
		assertTrue(SoundSearcher.matchString("홍길동", "ㅎㄱ"));
		// Initial consonants and whole syllables can be mixed in one query.
		assertTrue(SoundSearcher.matchString("홍길동", "ㄱ동"));
		assertTrue(SoundSearcher.matchString("홍길동", "길"));
		assertFalse(SoundSearcher.matchString("홍길동", "ㄴ"));
		// a tense consonant is a consonant of its own
		assertFalse(SoundSearcher.matchString("까치", "ㄱ"));
		assertTrue(SoundSearcher.matchString("까치", "ㄲㅊ"));
	}

	@Test
	public void searchIsOneRunOfCharacters() {
		assertTrue(SoundSearcher.matchString("Tom", "om"));
		assertFalse(SoundSearcher.matchString("Tom", "Tm"));
		// ㅎ then ㄷ skips the middle syllable 길, so it fails just as Tm does.
		assertFalse(SoundSearcher.matchString("홍길동", "ㅎㄷ"));
		assertFalse(SoundSearcher.matchString("Tom", "Tomas"));
	}

	@Test
	public void sectionsGroupNamesByFirstSound() {
		assertEquals('ㅎ', SoundSearcher.getInitialSound("홍길동"));
		assertEquals('ㅎ', SoundSearcher.getInitialSound("하나"));
		assertEquals('ㄲ', SoundSearcher.getInitialSound("까치"));
		// English initials come back upper-case, and a leading digit falls into the '#' section.
		assertEquals('T', SoundSearcher.getInitialSound("tom"));
		assertEquals('#', SoundSearcher.getInitialSound("7eleven"));
		assertTrue(SoundSearcher.isKorean('가') && SoundSearcher.isKorean('힣'));
		// Only composed syllables count as Korean; a bare consonant does not.
		assertFalse(SoundSearcher.isKorean('ㄱ'));
		assertTrue(SoundSearcher.isEnglish('z') && !SoundSearcher.isEnglish('1'));
	}
}
