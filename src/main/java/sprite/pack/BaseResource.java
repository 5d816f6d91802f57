package sprite.pack;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

//resource đọc bảng offset, có thể giữ lại dữ liệu byte
public class BaseResource extends Resource {

    protected byte data[]; //Bytes
    protected int values[]; //Key
    protected boolean keepsBytes = false;

    public BaseResource() {
        keepsBytes = false;
    }

    //Phương thức load "Resource"
    public void load(DataInputStream dis)
            throws IOException {
        //Shift
        this.shift = dis.readUnsignedByte(); //giá trị bù trừ khi giải mã
        //Count -> số lượng frame hay pointer
        int count = dis.readUnsignedShort() - this.shift; //số frame

        //Init key
        this.values = new int[this.count = count];
        for (int i = 0; i < this.count; i++) {
            this.values[i] = dis.readInt() - this.shift * i; //values int dạng 32bit
        }
        //Load bytes
        if (keepsBytes) //keepBytes -> check buffer
        {
            this.data = new byte[this.values[this.count - 1]];
            dis.readFully(data);
        }
    }

    public DataInputStream openStream(int key) { //mở stream với id
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(
                    new StringBuffer().append("/").append(path).toString()));
            //nhảy đến vị trí cần đọc và bỏ qua các dữ liệu không cần đọc
            dis.skip((1 + (this.count << 2) + 3) + (this.values[key]));
            return dis;
        } catch (Exception ex) {
            return null;
        }
    }

    //giải phóng bộ đệm
    public void release(boolean forceFlush) {
        data = null;
    }

    public final void flush() {
    }

    public final Image getImage(int key, byte palette) {
        return null;
    }

    public final Image getImageTransformed(int key, byte palette, int alpha) {
        return null;
    }

    public final Image getFrame(int key) {
        return null;
    }

    public int valueAt(int key) {
        return 0;
    }

    public byte[] getData() {
        return null;
    }


}
