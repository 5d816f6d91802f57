package sprite.pack;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import lib.mobile.draw.ImageDraw;
import app.sound.SoundPlayer;
import game.GameEngine;

//cache của resource ảnh

public final class ImageCache extends Resource {

    private byte[] data; //dữ liệu ảnh
    private int[] offsets; //thông tin key
    //tình trạng
    private boolean ready;
    private boolean paused;
    private short cacheSize = 0; //kích thước cache
    private Image[] cachedImages;
    private short[] cachedKeys;
    private short[] lastUsed;
    private byte[] cachedPalettes;
    private int[] cachedAlphas;

    protected ImageCache() // constructor
    {
        ready = false;
        paused = false;
    }

    protected final void loadWithSize(DataInputStream dis, int size)
            throws IOException {

        int shift = 0;
        cacheSize = (short) size; //kích thước memory cache cho
        shift = dis.readUnsignedByte(); //shift

        this.shift = shift; //shift
        this.count = dis.readUnsignedShort() - this.shift; //count

        if (cacheSize < 0) { //nếu cache size <0 => lấy cache size là số lượng các tấm ảnh
            cacheSize = (short) (count - 1);
        }
        //dữ liệu offset
        this.offsets = new int[this.count]; //init key
        for (int i = 0; i < this.count; i++) {
            this.offsets[i] = dis.readInt() - this.shift * i;
        }
        //đọc dữ liệu ảnh
        this.data = new byte[this.offsets[this.count - 1]];
        dis.readFully(data);
        for (int i = 0; i < data.length; i++) {
            //trừ giá trị shift khỏi từng byte
            data[i] -= shift;
        }
        if (cacheSize > 0) {
            cachedImages = new Image[cacheSize]; //Init image cache
            cachedKeys = new short[cacheSize]; //Init các key cache
            lastUsed = new short[cacheSize]; //init last used
            cachedPalettes = new byte[cacheSize]; //Init các kiểu ảnh cache
            cachedAlphas = new int[cacheSize]; //Init tỉ lệ cache
            flush(); //đưa cache về trạng thái rỗng
        }
    }

    //loại resource này không mở stream
    public final DataInputStream openStream(int id) {
        return null;
    }

    //giải phóng
    public final void release(boolean forceFlush) {
        if (forceFlush) {
            flush();
        }
        this.data = null;
        this.offsets = null;
    }

    //xóa cache: key = -1, thứ tự dùng theo vị trí, tỉ lệ 100
    public final void flush() {
        for (short i = 0; i < cacheSize; i++) {
            cachedKeys[i] = -1;
            lastUsed[i] = i;
            cachedPalettes[i] = -1;
            cachedAlphas[i] = 100;
            cachedImages[i] = null;
        }
    }

    //get image với frame id cụ thể
    public final Image getFrame(int id) {
        return lookupImage(id, (byte) -1, 100);
    }

    //lấy ảnh với key và kiểu
    public final Image getImage(int key, byte palette) {
        return lookupImage(key, palette, 100);
    }

    //lấy ảnh với key, kiểu và tham số biến đổi
    public final Image getImageTransformed(int key, byte palette, int alpha) {
        return lookupImage(key, palette, alpha);
    }

    //tìm kiếm image theo key, palette và tham số biến đổi, ô ít dùng nhất bị thay thế
    private Image lookupImage(int key, byte palette, int alpha) {
        this.current = null;
        if (this.cacheSize > 0) { //có dùng cache
            short cacheId; //vị trí trong cache
            //tìm ảnh đã có trong cache
            for (cacheId = 0; cacheId < this.cacheSize; cacheId++) {
                if ((this.cachedKeys[cacheId] == key) && (this.cachedPalettes[cacheId] == palette) && (this.cachedAlphas[cacheId] == alpha)) {
                    break;
                }
            }
            //nếu không tìm thấy thì tạo ảnh vào ô ít dùng nhất
            if (cacheId >= this.cacheSize) {
                short slot = 0; //ô sẽ thay
                for (short l = 0; l < this.cacheSize; l++) {
                    if (this.lastUsed[l] == 0) {
                        slot = l;
                        break;
                    }
                }
                this.cachedImages[slot] = decodeImage(key, palette, alpha);
                this.cachedKeys[slot] = (short) key;
                this.cachedPalettes[slot] = palette;
                this.cachedAlphas[slot] = alpha;
                cacheId = slot;
            }


            //cập nhật thứ tự sử dụng
            short usedRank = lastUsed[cacheId];
            lastUsed[cacheId] = this.cacheSize;
            for (short l = 0; l < this.cacheSize; l++) {
                if (lastUsed[l] > usedRank) {
                    lastUsed[l]--;
                }
            }
            this.current = this.cachedImages[cacheId];
        } else {
            this.current = decodeImage(key, palette, alpha);
        }
        this.sheet = this.current;
        return this.current;
    }

    private Image decodeImage(int id, byte palette, int alpha) {
        Image result = null; //result giá trị null => Image
        try {
            int startOffset = this.offsets[id];
            int frameSize;
            if ((frameSize = this.offsets[id + 1] - this.offsets[id]) == 0) {
                return null;
            }
            if (palette < 0) {
                result = Image.createImage(data, startOffset, frameSize); //<-- data cache của image!
            } else {
                try {
                    //tách bytes của ảnh
                    byte[] imgBytes;
                    System.arraycopy(data, startOffset, imgBytes = new byte[frameSize], 0, frameSize);
                    //chuyển ảnh xám hoặc đổi màu theo bảng màu
                    if (palette == 100) {
                        result = SoundPlayer.toGrayImage(imgBytes);
                    } else {
                        ColorSet set = GameEngine.palettes[palette];
                        switch (set.mode) {
                            case 0:
                                result = SoundPlayer.replaceColorImage(imgBytes, 0, set.value);
                                break;
                            case 1:
                                result = SoundPlayer.remapPalette(imgBytes, set.keys, set.values);
                                break;
                            case 2:
                                result = SoundPlayer.tintImage(imgBytes, set.value);
                                break;

                        }
                    }
                } catch (Exception ex) {
                    //lỗi thì dùng ảnh gốc
                    return getFrame(id);
                }
            }
            if (alpha != 100) {
                result = ImageDraw.transform(result, alpha);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    //ko dùng đến hàm
    public final int valueAt(int id) {
        return 0;
    }

    public final byte[] getData() {
        return null;
    }
}
