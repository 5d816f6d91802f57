package sprite.pack;

import java.io.DataInputStream;
import java.io.IOException;

//resource lưu riêng từng frame riêng
public final class FrameFile extends BaseResource {

    public FrameFile() // constructor
     {
        keepsBytes = false;
    }

    public final void load(DataInputStream dis)
            throws IOException {
        int count = dis.readUnsignedShort(); //số frame
        super.load(dis);
        this.count = count + 1; //số frame + 1

    }

    //mở file riêng của frame: "/" + path + "_" + id với id đủ 3 chữ số
    public final DataInputStream openStream(int id) {
        DataInputStream ds = null;
        try {
            ds = new DataInputStream("".getClass().getResourceAsStream(
                    new StringBuffer().append("/").append(path).append("_").append((id < 10) ?
                            new StringBuffer().append("00").append(id).toString() : (id < 100) ?
                    new StringBuffer().append("0").append(id).toString() : "" + id).toString()));
            return ds;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
