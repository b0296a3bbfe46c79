/*
 * Empty chat room value type that only carries the InterfaceDTO marker.
 */
package com.selvitec.toktoktok.dto;

public class ChatingRoomDTO implements InterfaceDTO {
}
