package sprite.pack;

//Resource chứa thông tin từng byte
public final class ByteFile extends BaseResource { //resource byte file

    public ByteFile() // Constructor
    {
        keepsBytes = true;
    }

    //cho thông tin key
    public final int valueAt(int key) {
        if (key < 0 || key >= count) {
            return -1;
        }
        return this.values[key];
    }

    public final byte[] getData() {
        return data;
    }

    public final void release(boolean forceFlush) {
        data = null; //giải phóng bộ nhớ đệm
    }
}
