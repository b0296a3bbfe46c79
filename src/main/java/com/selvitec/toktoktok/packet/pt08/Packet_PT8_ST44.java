/*
 * Parses a list of (index, result) pairs, each made of two 4-byte fields, preceded by a 4-byte
 * item count. The constructor walks src item by item, and getItems rekeys the parsed items by
 * their index for lookup. getByte and getSize rebuild the count plus each item's bytes in parse
 * order.
 */
package com.selvitec.toktoktok.packet.pt08;

import android.util.SparseArray;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Packet_PT8_ST44 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST44);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST44);

    private byte[] num = new byte[4];
    private Item[] items;

    /**
     * One 8-byte pair; it reports the outer packet's type ids, so it carries no type of its own.
     */
    public class Item implements InterfacePacketBody{
        private byte[] index = new byte[4];
        private byte[] result = new byte[4];

        public Item(byte[] src){
            int startPos = 0;
            int endPos = 0;

            startPos = endPos;
            endPos += index.length;
            index = Arrays.copyOfRange(src,startPos,endPos);

            startPos = endPos;
            endPos += result.length;
            result = Arrays.copyOfRange(src,startPos,endPos);
        }

        public int getIndex(){ return TelepathyPacketUtil.byteToInt(index);}
        public int getResult(){ return TelepathyPacketUtil.byteToInt(result);}

        @Override
        public byte[] getByte() {
            return TelepathyPacketUtil.getTotalByte(index,result);
        }

        @Override
        public int getSize() {
            return index.length+result.length;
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

    public Packet_PT8_ST44(byte[] src){
        int startPos = 0;
        int endPos = 0;
        startPos = endPos;
        endPos += num.length;
        num = Arrays.copyOfRange(src,startPos,endPos);

        int count = TelepathyPacketUtil.byteToInt(num);
        // Each item takes 8 bytes, so the count may not exceed the bytes after the count divided
        // by 8. With 20 source bytes, 16 remain, and at most 2 items pass.
        if (count < 0 || count > Math.max(0, src.length - endPos) / 8) {
            throw new IllegalArgumentException("invalid item count: " + count);
        }
        items = new Item[count];

        for(int i=0; i<count; i++){
            // Each item reads the first 8 bytes of the remainder starting at endPos, and advancing
            // endPos by the item's size puts the next item right after it.
            items[i] = new Item(Arrays.copyOfRange(src,endPos,src.length));
            endPos += items[i].getSize();
        }
    }

    public SparseArray<Item> getItems(){
        SparseArray<Item> itemArr= new SparseArray<>();
        for(int i=0; i < items.length; i++){
            // SparseArray.put replaces an existing key, so when two items share an index only the
            // later one is kept.
            itemArr.put(items[i].getIndex(),items[i]);
        }

        return itemArr;
    }

    @Override
    public byte[] getByte() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            baos.write(num);
            for(Item i : items){
                baos.write(i.getByte());
            }
        }catch(Exception e){

        }
        return baos.toByteArray();
    }

    @Override
    public int getSize() {
        int size = 0;
        size += num.length;

        for(Item i : items){
            size += i.getSize();
        }

        return size;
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
