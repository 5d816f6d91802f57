package sprite.pack;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

//abstract class
public abstract class Resource {

    protected String path; //đường dẫn
    protected int shift = 0; //giá trị bù trừ khi giải mã
    protected int count = 0; //số key
    public Image current;
    //tên khác của current mà các màn hình dùng
    public Image sheet;

    //load 1 class resource cụ thể theo byte đầu tiên của file
    public static Resource load(String path, int count) {

        Resource obj = null;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream("/" + path));
            switch (dis.readByte()) //đọc byte đầu tiên -> xác định loại resource
            {
                case 0:
                    //load image cache
                    ImageCache img = new ImageCache();
                    //load đường dẫn
                    img.path = path;
                    //count là kích thước cache
                    img.loadWithSize(dis, count);
                    obj = img;
                    break;

                case 1:
                    //các frame lưu thành file riêng
                    FrameFile frameFile = new FrameFile();
                    frameFile.path = path;
                    //tải dữ liệu trong file
                    frameFile.load(dis);
                    obj = frameFile;

                    break;
                case 3:
                    BaseResource baseObj = new BaseResource();
                    baseObj.path = path;
                    baseObj.load(dis);
                    obj = baseObj;
                    break;

                case 5: // byte file
                    ByteFile byteFile = new ByteFile();
                    byteFile.path = path;
                    byteFile.load(dis);
                    obj = byteFile;

                    break;
            }
            try {
                dis.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                dis.close();
            } catch (Exception e) {
            }
            return null;
        }
        return obj;
    }

    //các phương thức của Abstract Class Resource
    public abstract void release(boolean forceFlush);

    public abstract void flush();

    public abstract Image getImage(int key, byte palette);

    public abstract Image getImageTransformed(int key, byte palette, int alpha);

    public abstract Image getFrame(int id);

    //số mục (số offset trừ offset kết thúc)
    public final int size() {
        return count - 1;
    }

    //ảnh số id (một tham số), như getFrame(id)
    public final Image get(int id) {
        return getFrame(id);
    }

    //tên khác của get(id) mà các màn hình dùng
    public final Image getImage(int id) {
        return getFrame(id);
    }

    //ảnh số id qua bảng màu và độ trong suốt (%)
    public final Image getFrame(int id, byte palette, int alpha) {
        return getImageTransformed(id, palette, alpha);
    }

    //tên khác của flush() mà các màn hình dùng
    public final void clear() {
        flush();
    }

    public abstract DataInputStream openStream(int id);

    public abstract int valueAt(int key);

    public abstract byte[] getData();
}
