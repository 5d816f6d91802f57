/*
 * Holds a color setting in one of two forms, chosen by the constructor and recorded in mode: 1 for
 * parallel keys and values arrays, 2 for a single value, and 0 when built empty. Apart from that,
 * two static methods keep one UTF string in record 1 of the record store "/data.db". saveString
 * writes it and loadString reads it back, and each call opens and closes the store itself.
 */
package sprite.pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ColorSet {

    public int value;
    public int[] keys;
    public int[] values;
    public int mode; //trạng thái object

    public ColorSet(int in_keys[], int in_values[]) //constructor
    {
        mode = 1;
        // The given arrays are stored by reference, so later changes made through them show up
        // here.
        keys = in_keys;
        values = in_values;
    }

    public ColorSet(int in_value) {
        mode = 2;
        value = in_value;
    }

    public ColorSet() //constructor
    {
    }

    /*Lưu chuỗi (string)*/
    public static boolean saveString(String message) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(message);
            byte[] data = baos.toByteArray();
            rs = RecordStore.openRecordStore("/data.db", true);
            // Once the store holds a record, record 1 is overwritten, so only one string is kept;
            // an empty store gets its first record added instead.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            // Clearing rs keeps the catch block from closing the store a second time.
            rs = null;
            return true;
        } catch (Exception ex) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            ex.printStackTrace();
        }
        // Returns false when the string was not stored; the exception is printed, not thrown.
        return false;
    }

    /*Tải chuỗi (string)*/
    public static String loadString() {
        RecordStore rs = null;
        String message = null;
        try {
            rs = RecordStore.openRecordStore("/data.db", true);
            // An empty store leaves message null, the same result a failed read gives.
            if (rs.getNumRecords() > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));  //load từ record store data.db
                DataInputStream dis = new DataInputStream(bais);
                message = dis.readUTF();
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception ex) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            return null;
        }
        return message;
    }
}
