package com.selvitec.toktoktok.dto;

/**
 * 정보 객체들이 구현하는 표시용 인터페이스
 * 실질적인 기능은 없다.
 *
 */
public interface InterfaceDTO {
}
