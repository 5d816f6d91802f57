/*
 * Shows one dialog box at a time, held entirely in static state. show loads a text resource whose
 * lines are pages, each starting with a two-character pilot header, and wraps the page into lines
 * that fit the box. Each draw call grows the box open, slides the pilot portrait in, then prints
 * the lines with colour markers and reads the frame's key to page on or close; when shrinking ends
 * it calls the callback's update. setSource must precede show, and setCallback must precede draw.
 */
package app.medal;

import app.ui.Draw;
import sprite.pack.Resource;
import app.text.TextModel;
import app.text.TextUtils;

import javax.microedition.lcdui.Graphics;

public final class Popup {

    /**
     * Draws the frame, portrait and name and supplies the colour table; it must be set before any
     * dialog prints text or closes.
     */
    private static Screen callback;

    private static int originX, originY, boxWidth, boxHeight;
    private static int growWidth, growHeight;

    private static boolean opening;
    private static boolean fullyOpen;
    private static boolean closing;
    private static boolean active;
    private static boolean mirrored;
    private static boolean advancing;

    private static int openProgress;
    private static int slideLength = 120;
    private static int slideSteps = 3;

    private static int textColor = 0xFFFFFF;
    private static int textOffsetX;
    private static int lineGap = 10;
    private static int linesPerPage = 2;
    private static int pageBase;
    private static int firstLine = 0;
    private static int charOffset = 0;

    /**
     * Element 0 is the line count of the current page and element i + 1 is the character length of
     * line i.
     */
    private static byte[] lineLengths;
    private static String text;
    private static String[] lines;
    private static TextModel reader;

    private static int pilot, iconRow;
    private static Resource source;
    private static int dialogId;
    private static int pageIndex;

    private static int scratch;

    public static void setCallback(Screen cb) {
        callback = cb;
        reader = new TextModel();
    }


    public static boolean isActive() {
        return active;
    }

    /**
     * Hides the popup at once whatever the argument, with no closing animation and no callback.
     */
    public static void setVisible(boolean immediate) {
        active = false;
    }

    public static void setTextOffset(int dx, int dy) {
        textOffsetX = 15;
    }


    /**
     * Keeps only y and h; the box always starts at x 0 and is 360 wide, the canvas width Draw
     * clips to, and growth restarts from zero.
     */
    public static void setBounds(int x, int y, int w, int h) {
        originX = 0;
        originY = y;
        boxWidth = 360;
        boxHeight = h;
        growWidth = 0;
        growHeight = 0;
    }

    /**
     * Starts a new opening: size from zero, portrait slide from the far left.
     */
    private static void resetState() {
        growWidth = 0;
        growHeight = 0;
        active = true;
        openProgress = 0;
        opening = true;
        closing = fullyOpen = false;
    }

    public static void close() {
        fullyOpen = advancing = false;
        linesPerPage = 2;
        closing = true;
    }

    public static void draw(Graphics g) {
        if (!active) {
            return;
        }

        int totalW = boxWidth;
        int totalH = boxHeight;

        // Each frame adds a fifth of the full size; with a height of 100 the height goes 20, 40,
        // 60, 80, 100, and only the sixth frame passes 100, clamps and marks the box fully open.
        if (opening) {
            fullyOpen = false;
            growWidth += totalW / 5;
            if (growWidth > totalW) {
                growWidth = totalW;
            }
            if ((growHeight += totalH / 5) > totalH) {
                growHeight = totalH;
                fullyOpen = true;
                opening = false;
            }
        } else if (closing) {
            fullyOpen = false;
            if ((growWidth -= totalW / 5) < 0) {
                growWidth = 0;
            }
            if ((growHeight -= totalH / 5) < 0) {
                growHeight = 0;
                closing = false;
                active = false;
                callback.update();
            }
        }

        int drawX = originX + boxWidth / 2 - growWidth / 2;
        int drawY = originY + boxHeight / 2 - growHeight / 2;
        byte slidIn = 0;

        if (fullyOpen) {

            // The portrait is drawn before the offset advances: at 120, 80 and 40 px left, then in
            // place on the fourth open frame, where progress passes 120, is clamped and slidIn
            // lets the text show.
            callback.drawPilot( g, pilot, iconRow, mirrored, drawX - (slideLength - openProgress), drawY);

            if ((openProgress += (slideLength / slideSteps)) > slideLength) {
                openProgress = slideLength;
                slidIn = 1;
            }
            callback.drawPilotName(g, pilot, mirrored, drawX, drawY);
        }

        callback.drawFramedBox(g, drawX, drawY, growWidth, growHeight);

        if (fullyOpen && slidIn != 0) {
            // Centres the block of lines vertically; with 2 lines, font height f and gap 10 the
            // block is 2f + 10 high.
            int textH = linesPerPage * Draw.fontHeight + (linesPerPage - 1) * lineGap;
            int textTop = drawY + (boxHeight - textH) / 2;

            for (int i = 0; i < linesPerPage && firstLine + i < lineLengths[0]; i++) {
                int col = textColor;
                int y = textTop + (Draw.fontHeight + lineGap) * i;
                int x = drawX + textOffsetX;
                String sc = lines[firstLine + i];
                String collected = "";
                int pos = sc.indexOf("|");
                char colorChar = ' ';
                String delim = "|";

                // "|" followed by one character switches the colour of the text that follows
                while (pos >= 0) {
                    // Each segment is drawn in the colour set by the previous marker: for
                    // "ab|rcd", "ab" uses the default and "cd" the colour mapped to r.
                    setColorForChar(col, colorChar);
                    if (pos > 0) {
                        String seg = sc.substring(0, pos);
                        TextUtils.drawText(seg, x, y, 20, true);

                        collected += seg;
                        x += Draw.font.stringWidth(seg);
                    }
                    colorChar = pos + 1 < sc.length() ? sc.charAt(pos + 1) : ' ';
                    sc = sc.substring(Math.min(pos + 2, sc.length()), sc.length());
                    pos = sc.indexOf(delim);
                }

                setColorForChar(col, colorChar);
                TextUtils.drawText(sc, x, y, 20, true);
                collected += sc;
            }

            boolean changedPage;
            // Draw.keyCode is the key taken for this frame. -7 closes and falls into default, so
            // no page change follows; -5, -6 and 53 turn the page, and a true result, meaning no
            // page is left, closes the box.
            switch (Draw.keyCode) {


                case -7:
                    close();

                default:
                    changedPage = false;
                    break;
                case -5:
                case -6:
                case 53:
                    changedPage = advancePage();
                    break;
            }
            if (changedPage) {
                close();
            }

        }
    }


    public static void setSource(Resource resource) {
        source = resource;
    }


    public static void setType(int n) {
        linesPerPage = 1;
    }

    public static int state() {
        return 0;
    }

    public static int choice() {
        return dialogId;
    }

    /**
     * Each reader line is a page: its first two characters are the pilot digit and portrait row
     * digit, or "aa" for no portrait, and the rest is the text. A failed load is only printed.
     */
    public static void show(int id) {
        dialogId = id;

        scratch = 0;

        try {
            if (reader == null) {
                reader = new TextModel();
            }

            reader.load(source.openStream(id));
        } catch (Exception e) {
            e.printStackTrace();
        }


        pageBase = 0;
        pageIndex = 0;
        firstLine = 0;
        charOffset = 0;

        String line0 = reader.getLine(pageIndex);
        text = line0.substring(2);

        // The wrap width leaves textOffsetX on both sides; with the 360 box and offset 15 lines
        // get 330 px.
        lineLengths = splitText(text, boxWidth - (textOffsetX << 1), 1);
        lines = new String[lineLengths[0]];
        splitLines();

        String head = reader.getLine(pageIndex);
        if (head.substring(0, 2).equals("aa")) {
            pilot = -1;
            iconRow = -1;
        } else {
            pilot = Integer.parseInt(reader.getLine(pageIndex).substring(0, 1));
            iconRow = Integer.parseInt(reader.getLine(pageIndex).substring(1, 2));
        }

        mirrored = false;
        resetState();
    }

    // Cuts the text into lines and keeps every line's colour markers paired
    private static void splitLines() {
        int totalLen = text.length();
        int acc = 0;

        // Line i starts at the sum of the earlier lengths and runs lineLengths[i + 1] characters;
        // the last line takes whatever text remains.
        for (int i = 0; i < lineLengths[0]; i++) {
            if (i != 0) {
                acc += lineLengths[i];
            }
            int end;
            if (1 + i >= lineLengths[0]) {
                end = totalLen;
            } else {
                end = acc + lineLengths[i + 1];
            }
            lines[i] = text.substring(acc, end);
        }

        for (int i = 0; i < lines.length; i++) {
            String s = lines[i];
            int count = 0;
            int from = 0;
            String mark = "|";

            while (s.indexOf(mark, from) >= 0) {
                count++;
                from = s.indexOf(mark, from) + 1;
            }

            // A line with an odd number of "|" gets one appended and the next line gets one
            // prepended, which then enters that line's own count.
            if (count % 2 == 1) {
                if (i < lines.length - 1) {
                    lines[i] = lines[i] + "|";
                    lines[i + 1] = "|" + lines[i + 1];
                } else {
                    lines[i] = lines[i] + "|";
                }
            }
        }
    }

    /**
     * Moves the window by linesPerPage lines; past the last line the next reader line becomes the
     * page. Returns true only when no reader line is left.
     */
    private static boolean advancePage() {
        int shift = 1;
        while (shift <= linesPerPage) {
            if (firstLine + shift < lineLengths[0]) {
                charOffset += lineLengths[firstLine + shift];
            }
            shift++;
        }
        if ((firstLine += linesPerPage) >= lineLengths[0]) {

            pageIndex++;
            if (pageIndex >= reader.getLineCount()) {
                return true;
            }

            text = reader.getLine(pageIndex).substring(2);
            int prevPilot = pilot;
            if (reader.getLine(pageIndex).substring(0, 2).equals("aa")) {
                pilot = -1;
                iconRow = -1;
            } else {
                pilot = Integer.parseInt(reader.getLine(pageIndex).substring(0, 1));
                iconRow = Integer.parseInt(reader.getLine(pageIndex).substring(1, 2));
            }

            mirrored = false;

            charOffset = 0;
            lineLengths = splitText(text, boxWidth - (textOffsetX << 1), 1);
            firstLine = 0;
            lines = new String[lineLengths[0]];
            splitLines();

            // The open animation restarts only for a new pilot; with the same pilot openProgress
            // is still full, so the new text shows at once.
            if (prevPilot != pilot) {
                resetState();
            }
        }
        return false;
    }

    /**
     * Sets the default colour, then the colour at ch's position in the callback's channel names; a
     * missing table or an unmatched character keeps the default.
     */
    private static void setColorForChar(int defaultColor, char ch) {
        Draw.graphics.setColor(defaultColor);

        if (callback.getChannelNames() == null || callback.getChannelColors() == null) {
            return;
        }

        int i = 0;
        while (true) {
            if (i >= callback.getChannelNames().length) {
                return;
            }

            if (ch == callback.getChannelNames()[i]) {
                Draw.graphics.setColor(callback.getChannelColors()[i]);
                return;
            }
            i++;
        }
    }

    // Returns the length of each line that fits maxWidth; element 0 holds the line count
    private static byte[] splitText(String s, int maxWidth, int ignored) {
        int total = s.length();
        int block = 1;
        int acc = 0;
        int idx = 0;
        // Room for the count plus at most one line per character; counts and lengths are kept as
        // bytes, so the code relies on them staying below 128.
        byte[] res = new byte[total + 2];

        while (true) {
            // When the rest fits in block characters it becomes the last line; if three characters
            // fit, "abcdefg" gives {3, 3, 3, 1}.
            if (total <= acc + block) {
                if (total - acc != 0) {
                    idx++;
                    res[idx] = (byte) (total - acc);
                }
                res[0] = (byte) idx;
                return res;
            }

            // A line grows while one more character still fits; when it would not, the line is
            // cut, and a listed closing punctuation mark that would start the next line stays on
            // this one, so that line may run one character past maxWidth.
            if (Draw.font.stringWidth(s.substring(acc, acc + block + 1)) > maxWidth) {
                int next = acc + block;
                if (next < total && ".,;。，；？！?!、)]}>）'`”".indexOf(s.charAt(next)) >= 0) {
                    block++;
                }
                idx++;
                res[idx] = (byte) block;
                acc += block;
                block = 1;
            } else {
                block++;
            }
        }
    }

}
