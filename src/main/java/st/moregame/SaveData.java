/*
 * Keeps a 14-byte buffer in step with record 1 of a record store. load() must run first: it fills
 * the buffer from the record, or adds a zeroed record when the store is empty, so that record 1
 * exists and data is set. read() and write() then pack small little-endian fields into the buffer
 * by a spec value. commit() writes the whole buffer back to record 1. Errors are printed, not
 * thrown.
 */
package st.moregame;

import javax.microedition.rms.RecordStore;

public final class SaveData {
    private static byte[] data;

    public static void commit() {
        try {
            RecordStore rs; 
            if ((rs = RecordStore.openRecordStore("plane_CH_ID=7v1.7QQ", true)) == null) {
                return;
            }
            rs.setRecord(1, data, 0, data.length);
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void load() {
        try {
            RecordStore rs; 
            if ((rs = RecordStore.openRecordStore("plane_CH_ID=7v1.7QQ", true)) == null) {
                return;
            }
            if (rs.getNumRecords() == 0) {
                data = null;
                // A new store gets 14 zero bytes, so every field reads 0 until written.
                data = new byte[14];
                rs.addRecord(data, 0, 14);
            } else {
                data = null;
                data = rs.getRecord(1);
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } 
    }

    // spec: low 4 bits = field size in bytes, remaining bits = base offset; index selects the slot
    public static int read(int spec, int index) {
        int value = 0;
        int size = spec & 15;
        // Example: spec 0x32 gives size 2 and base 3, so index 1 starts at byte 5 and reads bytes
        // 5 and 6.
        int offset = (spec >> 4) + index * size;
        if (offset >= 14) {
            return 0;
        }
        int pos = offset;
        // Bytes past index 13 are dropped, so a field that runs off the end reads only its leading
        // bytes.
        for (int i = 0; pos < 14 && i < size; i++, pos++) {
            value |= (255 & data[pos]) << (i << 3);
        }
        if (size <= 1) {
            // Values are sign-extended: a 1-byte field holding 0xFF returns -1, and 0xFF,0x7F at
            // size 2 returns 32767.
            return (byte) value;
        }
        if (size <= 2) {
            return (short) value;
        }
        return value;
    }

    public static void write(int value, int spec, int index) {
        int size = spec & 15;
        int offset = (spec >> 4) + index * size;
        if (offset >= 14) {
            return;
        }
        int pos = offset;
        // Stores the lowest byte first, matching read; bytes of the value past the buffer's end
        // are lost.
        for (int i = 0; pos < 14 && i < size; i++, pos++) {
            data[pos] = (byte) (value & 255);
            value >>= 8;
        }
    }
}
