/*
 * Encodes and decodes a chunk of object data tied to a room and message. A 37-byte header (room
 * index, message index, total size, requested size, one-byte type, send size, 16-byte name) is
 * followed by sendSize bytes of payload. The value constructor fills the header from ints and
 * copies the payload, and the byte[] constructor reads the same layout back. getByte emits the
 * fields in that same order, so the three must change together.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST52 implements InterfacePacketBody {
    public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST52);
    public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST52);

    /**
     * These codes fit in the one-byte type field; the constructor stores whatever intType it is
     * given without checking it against them.
     */
    public static final int OBJECT_TYPE_IMAGE = 0x05;
    public static final int OBJECT_TYPE_VIDEO = 0x06;
    public static final int OBJECT_TYPE_ETC = 0x07;
    public static final int OBJECT_TYPE_VOICE_MAIL = 0x08;

    private byte[] roomIndex = new byte[4];
    private byte[] msgIndex = new byte[4];
    private byte[] totalSize = new byte[4];
    private byte[] reqSize = new byte[4];
    private byte[] type = new byte[1];
    private byte[] sendSize = new byte[4];
    private byte[] exeName = new byte[16];

    private byte[] object;

    public Packet_PT8_ST52(int intRoomIndex, int intMsgIndex, int intTotalSize, int intReqSize, int intType, int intSendSize, String strExeName, byte[] byteArrObject) {
        TelepathyPacketUtil.intToByte(intRoomIndex, roomIndex);
        TelepathyPacketUtil.intToByte(intMsgIndex, msgIndex);
        TelepathyPacketUtil.intToByte(intTotalSize, totalSize);
        TelepathyPacketUtil.intToByte(intReqSize, reqSize);
        type[0] = (byte) intType;
        TelepathyPacketUtil.intToByte(intSendSize, sendSize);

        exeName = TelepathyPacketUtil.stringToByte(strExeName, exeName);
        // copyOfRange takes exactly intSendSize bytes: a longer array is cut, a shorter one is
        // padded with zeros, and a negative size throws IllegalArgumentException. So when
        // construction succeeds, the payload length equals the value written into sendSize.
        object = Arrays.copyOfRange(byteArrObject, 0, intSendSize);
    }

    public Packet_PT8_ST52(byte[] src) {
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += roomIndex.length;
        roomIndex = Arrays.copyOfRange(src, startPos, endPos);

        startPos = endPos;
        endPos += msgIndex.length;
        msgIndex = Arrays.copyOfRange(src, startPos, endPos);

        startPos = endPos;
        endPos += totalSize.length;
        totalSize = Arrays.copyOfRange(src, startPos, endPos);

        startPos = endPos;
        endPos += reqSize.length;
        reqSize = Arrays.copyOfRange(src, startPos, endPos);

        startPos = endPos;
        endPos += type.length;
        type = Arrays.copyOfRange(src, startPos, endPos);

        startPos = endPos;
        endPos += sendSize.length;
        sendSize = Arrays.copyOfRange(src, startPos, endPos);

        startPos = endPos;
        endPos += exeName.length;
        exeName = Arrays.copyOfRange(src, startPos, endPos);

        int intObjectLength = TelepathyPacketUtil.byteToInt(sendSize);
        // The payload length comes from the sendSize field and must fit in what is left after the
        // 37-byte header. With 137 source bytes, 100 remain, so 100 passes and 101 throws.
        if (intObjectLength < 0 || intObjectLength > Math.max(0, src.length - endPos)) {
            throw new IllegalArgumentException("invalid object length: " + intObjectLength);
        }

        startPos = endPos;
        endPos += intObjectLength;
        object = Arrays.copyOfRange(src, startPos, endPos);

    }


    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(roomIndex, msgIndex, totalSize, reqSize, type, sendSize, exeName, object);
    }

    @Override
    public int getSize() {
        return roomIndex.length + msgIndex.length + totalSize.length + reqSize.length + type.length + sendSize.length + exeName.length + object.length;
    }

    @Override
    public int getIntPacketType() {
        return ID_INT;
    }

    @Override
    public String getStringPacketType() {
        return ID_STRING;
    }
}
