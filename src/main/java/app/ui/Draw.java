package app.ui;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import game.GameEngine;
import app.STA;

public final class Draw extends Canvas implements Runnable {

    /*Khai báo font*/
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight(); //font height
    /*Khai báo phím*/
    public static int keyCode; //phím của khung trước
    public static int keyHeld; //phím nhấn
    public static int releasedKey; //phím nhả
    public static int idle; //số khung từ lần nhấn phím cuối
    private static int currentKey; //phím hiện tại
    /*Khai báo đối tượng controller*/
    private static GameEngine controller;
    public static int heldKeyBits; //phím giữ
    private static int pressedKeyBits; //các phím được nhấn trong khung này
    private static int releasedKeyBits; //các phím đã nhả
    private static boolean isStopped; //trạng thái dừng
    private static boolean isPaused; //trạng thái tạm dừng
    private static boolean pauseEnabled; //cho phép màn hình tạm dừng
    public static Graphics graphics; //đồ họa
    private static Sprite spriteNullAnchor; //sprite
    private static Image spriteNull; //ảnh sprite
    public static int timeEslapse = 100;
    private static Random rand; //random
    private static int[] sinTable; //bảng sin
    public static int[] tanTable; //bảng tan
    private static byte[] saveData;

    public Draw() {
        controller = new GameEngine(this); //khởi tạo đối tượng controller!
        //cho các phím trạng thái đều vào trạng thái null
        keyCode = 268435455;
        keyHeld = 268435455;
        releasedKey = 268435455;
        currentKey = 268435455;
        idle = 0;
        Draw.heldKeyBits = 0;
        Draw.pressedKeyBits = 0;
        Draw.releasedKeyBits = 0;
        Draw.isStopped = false;
        /*Ấn full screen*/
        setFullScreenMode(true);
        //khởi tạo đối tượng Random!
        rand = new Random(System.currentTimeMillis());
        setPauseEnabled(true);
        getWidth(); //lấy ra chiều rộng
        getHeight();//lấy ra chiều cao

    }

    public static void stop() //thực hiện dừng
    {
        isStopped = true;
    }

    public final synchronized void run() {
        try {
            //lặp đến khi dừng, mỗi khung 70ms
            while (!isStopped) {
                long timeToMatch = System.currentTimeMillis() + 70L;
                repaint(); //hành động repaint
                while (timeToMatch > System.currentTimeMillis()) {
                    try {
                        // trong lúc đợi sleep
                        Thread.sleep(10L);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) { //nếu có exception!
        }
        STA.instance.notifyDestroyed();
    }

    public final void showNotify() {
        //khi không có màn hình tạm dừng thì tiếp tục ngay (bật lại âm thanh)
        if (isPaused && !pauseEnabled) {
            isPaused = false;
            if (controller != null) {
                GameEngine.releaseScreen();
            }
        }
    }

    public static void setPauseEnabled(boolean b) //bật/tắt màn hình tạm dừng
    {
        pauseEnabled = b;
        isPaused = false;
    }

    public final void hideNotify() {
        //nếu đã tạm dừng => return
        if (isPaused) {
            return;
        }
        //set trạng thái tạm dừng
        isPaused = true;
        if (controller != null) {
            GameEngine.releaseCache();
        }
    } //end of hidenotify

    protected final void keyPressed(int keyCode) {
        currentKey = keyCode; //current key
        keyHeld = keyCode;
        idle = 0; //idle = 0
        int pressedCode; //case phím nhấn
        if (((pressedCode = GameEngine.keyToDigit(keyCode)) > -1)) {
            pressedKeyBits |= 1 << pressedCode;
            heldKeyBits |= 1 << pressedCode;
        }
    }

    protected final void keyReleased(int keyCode) {
        releasedKey = keyCode;
        int releasedCode;
        if ((releasedCode = GameEngine.keyToDigit(keyCode)) > -1) {
            releasedKeyBits |= 1 << releasedCode;
        }
    }

    public final void paint(Graphics g) {
        graphics = g;
        /*Nếu sprite = null => tạo sprite và ảnh rỗng*/
        if (spriteNullAnchor == null) {
            spriteNull = Image.createImage(10, 10);
            spriteNullAnchor = new Sprite(spriteNull);
        }
        graphics.setClip(0, 0, 360, 640);
        graphics.setFont(font);
        /*Các xử lý khi pause và resume*/
        if (isPaused && pauseEnabled) //khi tạm dừng game
        {
            paintPaused();
            //nhấn phím -6 để tiếp tục
            if (currentKey == -6) {
                isPaused = false;
                if (controller != null) {
                    GameEngine.releaseScreen();
                }
            }
            currentKey = 268435455;
            releasedKey = 268435455;
            keyHeld = 268435455;
            return;
        }

        controller.processScreenChange();
        keyCode = currentKey;
        currentKey = 268435455;
        for (int i = 0; i < 20; i++) {
            pressedKeyBits &= ~(1 << i);
        }
        controller.paintScreen(graphics);

        idle++;
        if (releasedKey != 268435455) {
            releasedKey = 268435455;
            keyHeld = 268435455;
        }
        int i = 0;
        while (i < 20) {
            if ((releasedKeyBits >> i & 1) > 0) {
                releasedKeyBits &= ~(1 << i);
                heldKeyBits &= ~(1 << i);
            }
            i++;
        }
        graphics = null;
    }

    public static void fillBackground(int color) {
        Draw.graphics.setColor(color);
        Draw.graphics.fillRect(0, 0, 360, 640);
    }

    public static void drawRegion(Image img, int drawingX, int drawingY, int clipX, int clipY, int clipW, int clipH) {
        int currentClipX = Draw.graphics.getClipX();
        int currentClipY = Draw.graphics.getClipY();
        int oldW = Draw.graphics.getClipWidth();
        int oldH = Draw.graphics.getClipHeight();
        Draw.graphics.clipRect(drawingX, drawingY, clipW, clipH);
        Draw.graphics.drawImage(img, drawingX - clipX, drawingY - clipY, Graphics.LEFT | Graphics.TOP);
        Draw.graphics.setClip(currentClipX, currentClipY, oldW, oldH);
    }

    // draw SPRITE NULL ANCHOR
    public static void drawTransformed(Image img, int drawX, int drawY, int anchor, int type) {
        if (type == 0) {
            //vẽ ảnh
            graphics.drawImage(img, drawX, drawY, anchor); //phương thức vẽ
            return;
        }
        // biến tạm
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // type >= 4 thì ảnh bị xoay nên đổi chiều rộng và chiều cao
        int left = drawX;
        int top = drawY;
        switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
            case Graphics.HCENTER:
                left = drawX - (type >= 4 ? (imgH >> 1) : (imgW >> 1));
                break;
            case Graphics.RIGHT:
                left = drawX - (type >= 4 ? imgH : imgW);
                break;
        }
        switch ((anchor & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM))) {
            case Graphics.VCENTER:
                top = drawY - (type >= 4 ? (imgW >> 1) : (imgH >> 1));
                break;
            case Graphics.BOTTOM:
                top = drawY - (type >= 4 ? imgW : imgH);
                break;
        }
        //vẽ sprite từ dữ liệu trên!
        spriteNullAnchor.setImage(img, imgW, imgH);
        spriteNullAnchor.setTransform(type);
        spriteNullAnchor.setPosition(left, top);
        spriteNullAnchor.paint(graphics);
        //trả lại mặc định cho ảnh và kiểu vẽ
        spriteNullAnchor.setImage(spriteNull, 10, 10);
        spriteNullAnchor.setTransform(Sprite.TRANS_NONE);

    }

    public static void drawNSprite(Image image, int drawX, int drawY, int type) {
        drawTransformed(image, drawX, drawY, Graphics.LEFT | Graphics.TOP, type);
    }

    public static void drawMirrored(Image image, int drawX, int drawY, int anchor) {
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        int left = drawX;
        int top = drawY;
        spriteNullAnchor.setImage(image, imgW, imgH);
        switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
            case Graphics.HCENTER:
                left = drawX - (imgW >> 1);
                break;
            case Graphics.RIGHT:
                left = drawX - imgW;
                break;
        }
        switch ((anchor & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM))) {
            case Graphics.VCENTER:
                top = drawY - (imgH >> 1);
                break;
            case Graphics.BOTTOM:
                top = drawY - imgH;
                break;
        }
        spriteNullAnchor.setTransform(Sprite.TRANS_MIRROR);
        spriteNullAnchor.setPosition(left, top);
        spriteNullAnchor.paint(graphics);
        spriteNullAnchor.setImage(spriteNull, 10, 10);
        spriteNullAnchor.setTransform(Sprite.TRANS_NONE);
    }

    public static void drawFlipped(Image image, int drawX, int drawY, int anchor) {
        int imgW = image.getWidth();
        int imgH = image.getHeight();
        int left = drawX;
        int top = drawY;
        spriteNullAnchor.setImage(image, imgW, imgH);
        switch (anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
            case Graphics.HCENTER:
                left = drawX - (imgW >> 1);
                break;
            case Graphics.RIGHT:
                left = drawX - imgW;
                break;
        }
        switch ((anchor & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM))) {
            case Graphics.VCENTER:
                top = drawY - (imgH >> 1);
                break;
            case Graphics.BOTTOM:
                top = drawY - imgH;
                break;
        }
        spriteNullAnchor.setTransform(Sprite.TRANS_MIRROR_ROT180);
        spriteNullAnchor.setPosition(left, top);
        spriteNullAnchor.paint(graphics);
        spriteNullAnchor.setImage(spriteNull, 10, 10);
        spriteNullAnchor.setTransform(Sprite.TRANS_NONE);
    }

    //random Int trong đoạn [begin, end]
    public static int randomInt(int begin, int end) {
        int randomInt = Math.abs(rand.nextInt()); //trả về giá trị tuyệt đối - absolute
        return randomInt % (end - begin + 1) + begin;
    }

    //load bảng sin và bảng tan
    public static void loadTables(DataInputStream ds) {
        try {
            sinTable = new int[91];
            tanTable = new int[91];
            for (int i = 0; i < 91; i++) {
                sinTable[i] = ds.readUnsignedShort();
            }
            for (int j = 0; j < 90; j++) {
                tanTable[j] = ds.readUnsignedShort();
            }
            tanTable[90] = 2147483647;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    //sine theo góc độ
    public static int sin(int angle) {
        int quadrant = angle / 90;
        switch (quadrant) {
            case 0:
                return sinTable[angle];
            case 1:
                return sinTable[180 - angle];
            case 2:
                return -sinTable[angle - 180];
            case 3:
                return -sinTable[360 - angle];
        }
        return 0;
    }

    public static int cos(int angle) {
        int quadrant = angle / 90;
        switch (quadrant) {
            case 0:
                return sinTable[90 - angle];
            case 1:
                return -sinTable[angle - 90];
            case 2:
                return -sinTable[270 - angle];
            case 3:
                return sinTable[angle - 270];
        }
        return 0;
    }

    // hàm căn bậc 2
    public static final long sqrtInt(long value) {
        long g2 = 0L;
        long remainder = 0L;
        int i = 0;
        while (i < 32) {
            g2 <<= 1;
            remainder = (remainder << 2) + (value >>> 62);
            value <<= 2;
            long tg2 = (g2 << 1) + 1L;
            if (tg2 <= remainder) {
                remainder -= tg2;
                g2++;
            }
            i++;
        }
        return (int) g2;
    }

    public static int wrapIncrement(int value, int maxValue, boolean cycle) {
        if (++value >= maxValue) {
            value = (cycle ? 0 : (maxValue - 1));
        }
        return value;
    }

    public static int wrapDecrement(int value, int maxValue, boolean cycle) {
        if (--value < 0) {
            value = (cycle ? (maxValue - 1) : 0);
        }
        return value;
    }
    //save/load record lưu trữ của record store!

    public static void commit() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("plane_CH_ID=7v1.7", true)) != null) {
                rs.setRecord(1, saveData, 0, saveData.length);
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void loadRecord() {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore("plane_CH_ID=7v1.7", true)) != null) {
                if (rs.getNumRecords() == 0) //nếu chưa có record
                {
                    saveData = null; //data =  null
                    saveData = new byte[162];
                    rs.addRecord(saveData, 0, 162);
                } else {
                    saveData = null;
                    saveData = rs.getRecord(1);
                }
                if (rs != null) { //nếu record store != null
                    rs.closeRecordStore();
                } //đóng đoạn!
            }
        } catch (Exception ex) {
        }
    }

    /*Lấy ra giá trị từ thông số phức hợp mã hóa như 0x12*/
    public static int loadInt(int id, int index) {
        int value = 0;
        int size = id & 0x0f; //số byte của giá trị
        int keyByteIdx = id >> 4; //lấy chỉ số byte
        int idx = keyByteIdx + (index * size); //set biến idx
        if (idx >= 162) //nếu vượt quá dữ liệu lưu
        {
            return 0; //trả về 0
        }
        for (int j = idx, i = 0; j < 162 && i < size; ++i, ++j) {
            value |= (saveData[j] & 0xFF) << (i << 3);
        }
        if (size <= 1) {
            return (byte) value;
        }
        if (size <= 2) {
            return (short) value;
        }
        return value; //trả về giá trị
    }

    // đặt cờ tại byte 1
    public static void setFlag(byte id, int flagNumBytes) {
        saveData[1] = 1;
    }

    public static void saveInt(int value, int id, int index) {
        int size = id & 0x0f;
        int keyByteIdx = id >> 4;
        int idx = keyByteIdx + (index * size);
        if (idx >= 162) {
            return;
        }
        for (int j = idx, i = 0; j < 162 && i < size; ++i, ++j) {
            saveData[j] = (byte) (value & 255);
            value >>= 8;
        }
    }

    /*Âm lượng 0..100 mà các màn hình đọc và đặt (lưu ở ô 49)*/
    public static int volume;
    /*Vùng chạm: mỗi vùng {mã phím, x, y, rộng, cao}, giữ đến khi xóa*/
    private static int[][] touchAreas = new int[64][5];
    private static int touchCount;
    private static int touchedKey = 268435455; //phím của vùng đang chạm

    //đăng ký vùng chạm: chạm vào vùng = nhấn phím code; cùng mã thì cập nhật vùng cũ
    public static void addTouchArea(int code, int x, int y, int w, int h) {
        int i = 0;
        while (i < touchCount && touchAreas[i][0] != code) {
            i++;
        }
        if (i == touchAreas.length) {
            return;
        }
        if (i == touchCount) {
            touchCount++;
        }
        int[] area = touchAreas[i];
        area[0] = code;
        area[1] = x;
        area[2] = y;
        area[3] = w;
        area[4] = h;
    }

    //bỏ vùng chạm có mã code
    public static void resetHitArea(int code) {
        for (int i = 0; i < touchCount; i++) {
            if (touchAreas[i][0] == code) {
                int[] area = touchAreas[i];
                touchCount--;
                touchAreas[i] = touchAreas[touchCount];
                touchAreas[touchCount] = area;
                return;
            }
        }
    }

    //xóa mọi vùng chạm
    public static void reset() {
        touchCount = 0;
    }

    //lớp 0 = toàn màn hình: bỏ dịch gốc tọa độ, vùng cắt 360x640
    public static void setLayer(int layer) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, 360, 640);
    }

    //chạm: vùng nhỏ nhất chứa điểm chạm thắng, rồi như nhấn phím đó
    protected final void pointerPressed(int x, int y) {
        int best = -1;
        for (int i = 0; i < touchCount; i++) {
            int[] a = touchAreas[i];
            if (x >= a[1] && y >= a[2] && x < a[1] + a[3] && y < a[2] + a[4]
                    && (best < 0 || a[3] * a[4] < touchAreas[best][3] * touchAreas[best][4])) {
                best = i;
            }
        }
        if (best >= 0) {
            touchedKey = touchAreas[best][0];
            keyPressed(touchedKey);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (touchedKey != 268435455) {
            keyReleased(touchedKey);
            touchedKey = 268435455;
        }
    }

    //màn hình tạm dừng sau hideNotify: phím -6 hoặc chạm để tiếp tục
    private static void paintPaused() {
        fillBackground(0);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u6e38\u620f\u6682\u505c", 180, 320, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString("\u7ee7\u7eed", 0, 640, Graphics.LEFT | Graphics.BOTTOM);
        reset();
        addTouchArea(-6, 0, 0, 360, 640);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
