/*
 * Loads animated sprites from resource files and draws them. A .dat file lists part-sheet images,
 * each backed by a .bin resource holding a table of part rectangles followed by PNG data. It then
 * lists a pool of frames built from those parts, and finally named sprites that pick frames from
 * the pool by index. Every sprite read from one file shares those arrays, and each is registered
 * in the static sprites table. paint composes each frame once into a cached transparent image
 * anchored at its bottom centre, while paintDirect draws the parts straight to the target each
 * time.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * Names of .dat files already read, so loadSprite reads each file only once until clearSprites
     * empties this table.
     */
    public static Hashtable loadedNames = new Hashtable();
    /**
     * Maps a sprite id to the loaded Sprite; getSprite reads from here, and readSprites fills it
     * when no other table is given.
     */
    public static Hashtable sprites = new Hashtable();
    private static Hashtable imageTable = new Hashtable();
    public static Hashtable sharedSprites = new Hashtable();
    private static Hashtable byteTable = new Hashtable();
    /**
     * Part-sheet images, indexed by the sheet number held in byte 0 of each frame part.
     */
    private Image[] images = null;
    /**
     * Per sheet, a table of 4-byte entries: height, width, source x and source y, each read as
     * unsigned.
     */
    private byte[][] parts;
    /**
     * frames[f][p] holds six bytes for part p of frame f: sheet index, table offset low byte,
     * table offset high byte, x offset, y offset, and the transform passed to
     * TextRenderer.drawRegion.
     */
    private byte[][][] frames;
    /**
     * Per-frame cache of composed images, built lazily by paint; getSprite does not copy it, so
     * each clone builds its own.
     */
    private Image[] frameImages = null;
    private byte[] frameFlags;
    /**
     * Current frame index used by paint, paintDirect, toImage and getIcon; it must stay below
     * frameCount because each of them indexes frames with it.
     */
    public byte frame;
    public byte frameCount;
    /**
     * Flips drawing horizontally about the anchor in paint, paintDirect, getBounds and toImage.
     */
    public boolean mirrored = false;
    private Graphics scratchGraphics = null;

    Sprite() {
    }

    /**
     * Allocates empty frame slots, which readSprites then fills by index.
     */
    private Sprite(String name, byte frameCount) {
        this.frameCount = frameCount;
        this.frames = new byte[frameCount][][];
        this.frameFlags = new byte[frameCount];
    }

    /**
     * With clone false, the registered instance itself is returned, so its frame and mirror state
     * are shared by every caller. With clone true, a new Sprite shares the loaded arrays but
     * starts at frame 0, unmirrored, with an empty frame cache. The result is null when the id is
     * unknown.
     */
    public static Sprite getSprite(String name, boolean clone) {
        Sprite sprite = (Sprite) sprites.get(name);
        if (clone) {
            if (sprite == null) {
                return null;
            }
            Sprite copy = new Sprite();
            copy.images = sprite.images;
            copy.parts = sprite.parts;
            copy.frames = sprite.frames;
            copy.frameFlags = sprite.frameFlags;
            copy.frameCount = sprite.frameCount;
            return copy;
        }
        return sprite;
    }

    /**
     * The first call for a name reads /sprite/<name>.dat, which registers every sprite defined in
     * it. The result is then looked up by that same name, so it is null unless the file defines a
     * sprite with that id. readSprites handles its own exceptions, so the name is marked as read
     * even if reading stopped early.
     */
    public static Sprite loadSprite(String name, Hashtable target, boolean clone, byte variant) {
        try {
            if (loadedNames.containsKey(name)) {
                return getSprite(name, clone);
            }
            DataInputStream in = new DataInputStream(loadedNames.getClass().getResourceAsStream("/sprite/" + name + ".dat"));
            readSprites(in, null, (byte) 0);
            in.close();
            loadedNames.put(name, "");
            return getSprite(name, clone);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears the load and id tables and strips the arrays from every registered sprite, so the
     * next loadSprite rereads its file. Clones made earlier still hold their own references to the
     * old arrays.
     */
    public static void clearSprites() {
        loadedNames.clear();
        imageTable.clear();
        byteTable.clear();
        Enumeration enumeration = sprites.elements();
        while (enumeration.hasMoreElements()) {
            Sprite sprite = (Sprite) enumeration.nextElement();
            sprite.parts = null;
            sprite.frameFlags = null;
            sprite.images = null;
            sprite.frames = null;
        }
        sprites.clear();
        System.gc();
    }

    public final void setFrame(byte f) {
        this.frame = f;
    }

    /**
     * Wraps to 0 on reaching frameCount: with 4 frames, frame 3 advances to 0.
     */
    public final void nextFrame() {
        this.frame++;
        this.frame = (byte) (this.frame == this.frameCount ? 0 : this.frame);
    }

    /**
     * Draws the current frame with its anchor, the bottom centre of the composed image, at (cx,
     * cy). The first paint of a frame measures its parts, composes them onto a colour-keyed blank
     * image and caches the result in frameImages; later paints only blit that image.
     */
    public final void paint(int cx, int cy, Graphics g) {
        try {
            if (this.frameImages == null) {
                this.frameImages = new Image[this.frames.length];
            }
            if (this.frameImages[this.frame] == null) {
                byte[][] curFrame = this.frames[this.frame];
                int partCount = curFrame.length;
                byte minX = 0;
                int maxX = 0;
                byte minY = 0;
                for (int pi = 0; pi < partCount; pi++) {
                    byte pc = curFrame[pi][0];
                    // Bytes 1 and 2 form a little-endian offset into the sheet's part table, where
                    // the part's height and then its width are stored.
                    int off = curFrame[pi][1] & 0xff | ((curFrame[pi][2] & 0xff) << 8);
                    byte[] data = this.parts[pc];
                    int ph = toUnsigned(data[off++]);
                    int pw = toUnsigned(data[off]);
                    byte dx = curFrame[pi][3];
                    byte dy = curFrame[pi][4];
                    // Transforms -4 and -6 swap width and height, as getBounds also treats them,
                    // so the drawn width is the stored height.
                    if (curFrame[pi][5] == -4 || curFrame[pi][5] == -6) {
                        pw = ph;
                    }
                    if (pi == 0) {
                        minX = dx;
                        maxX = dx + pw;
                        minY = dy;
                    }
                    if (dx <= minX) {
                        minX = dx;
                    }
                    if (dx + pw >= maxX) {
                        maxX = dx + pw;
                    }
                    if (dy <= minY) {
                        minY = dy;
                    }
                }
                // Only the top extent is measured, because the image's bottom edge is the anchor
                // line; the height is -minY, and parts are expected to lie at dy <= 0. The width
                // is twice the larger side of the horizontal extent, which centres the origin.
                // With parts at dx -10 width 15 and dx -3 width 20, minX is -10 and maxX is 17;
                // their sum of 7 is positive, so the image is 34 wide with its origin at 17.
                int imageHeight = 0 - minY;
                if (minX + maxX > 0) {
                    this.frameImages[this.frame] = TextRenderer.createBlankImage(maxX << 1, imageHeight);
                } else {
                    this.frameImages[this.frame] = TextRenderer.createBlankImage((0 - minX) << 1, imageHeight);
                }
                this.scratchGraphics = this.frameImages[this.frame].getGraphics();
                // fill with the colour key, which is made transparent afterwards
                this.scratchGraphics.setColor(0xFFFF00FF);
                this.scratchGraphics.fillRect(0, 0, this.frameImages[this.frame].getWidth(),
                        this.frameImages[this.frame].getHeight());
                // Each part lands at its offset plus this origin, so a part whose dy equals minY
                // touches the top edge.
                int originX = this.frameImages[this.frame].getWidth() >> 1;
                int originY = imageHeight;
                try {
                    for (int pi2 = 0; pi2 < partCount; pi2++) {
                        byte pc2 = curFrame[pi2][0];
                        int off = curFrame[pi2][1] & 0xff | ((curFrame[pi2][2] & 0xff) << 8);
                        byte[] data = this.parts[pc2];
                        int ph = toUnsigned(data[off++]);
                        int pw = toUnsigned(data[off++]);
                        int srcX = toUnsigned(data[off++]);
                        int srcY = toUnsigned(data[off]);
                        int pDX = curFrame[pi2][3] + originX;
                        int pDY = curFrame[pi2][4] + originY;
                        TextRenderer.drawRegion(this.images[pc2], srcX, srcY, pw, ph,
                                curFrame[pi2][5], false, pDX, pDY, this.scratchGraphics);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // applyColorKey's result replaces the cache entry. If that result is null, nothing
                // is drawn this time and the frame is composed again on the next paint.
                this.frameImages[this.frame] = TextRenderer.applyColorKey(this.frameImages[this.frame], 0xFFFF00FF);
            }
            if (this.frameImages[this.frame] == null) {
                return;
            }
            // An unmirrored frame is centred on its own width, with its left edge at cx minus half
            // the width and its bottom at cy. This puts each part at (cx + dx, cy + dy), just as
            // paintDirect does.
            if (!this.mirrored) {
                g.drawImage(this.frameImages[this.frame], cx - (this.frameImages[this.frame].getWidth() >> 1),
                        cy - this.frameImages[this.frame].getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            }
            // mirrored frames are centred on the width of the first frame
            int fw;
            // Frame 0 may not be composed yet, so its width is recomputed with the same rule used
            // when composing, without building the image.
            if (this.frameImages[0] == null) {
                byte[][] firstFrame = this.frames[0];
                int partCount = firstFrame.length;
                byte minX = 0;
                int maxX = 0;
                for (int pi = 0; pi < partCount; pi++) {
                    byte pc = firstFrame[pi][0];
                    int off = firstFrame[pi][1] & 0xff | ((firstFrame[pi][2] & 0xff) << 8);
                    byte[] data = this.parts[pc];
                    int ph = toUnsigned(data[off++]);
                    int pw = toUnsigned(data[off]);
                    byte dx = firstFrame[pi][3];
                    if (firstFrame[pi][5] == -4 || firstFrame[pi][5] == -6) {
                        pw = ph;
                    }
                    if (pi == 0) {
                        minX = dx;
                        maxX = dx + pw;
                    }
                    if (dx <= minX) {
                        minX = dx;
                    }
                    if (dx + pw >= maxX) {
                        maxX = dx + pw;
                    }
                }
                if (minX + maxX > 0) {
                    fw = maxX << 1;
                } else {
                    fw = (0 - minX) << 1;
                }
            } else {
                fw = this.frameImages[0].getWidth();
            }
            // The whole cached image is passed as the region, with transform -1 and the mirror
            // flag, and placed at cx minus half of the first frame's width.
            TextRenderer.drawRegion(this.frameImages[this.frame], 0, 0,
                    this.frameImages[this.frame].getWidth(), this.frameImages[this.frame].getHeight(),
                    -1,
                    this.mirrored, cx - (fw >> 1), cy - this.frameImages[this.frame].getHeight(), g);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the current frame's parts straight onto g on every call, with no cache and no
     * colour-key pass, placing each part at (cx + dx, cy + dy).
     */
    public final void paintDirect(int cx, int cy, Graphics g) {
        byte[][] curFrame = this.frames[this.frame];
        int partCount = curFrame.length;
        try {
            for (int i = 0; i < partCount; i++) {
                byte pc = curFrame[i][0];
                int off = curFrame[i][1] & 0xFF | ((curFrame[i][2] & 0xFF) << 8);
                byte[] data = this.parts[pc];
                int ph = toUnsigned(data[off++]);
                int pw = toUnsigned(data[off++]);
                int px = toUnsigned(data[off++]);
                int py = toUnsigned(data[off]);
                int dx;
                int dy;
                // Mirroring reflects each part about cx. A part at dx 5 and width 10 with cx 100
                // covers 105 to 115 unmirrored and 85 to 95 mirrored.
                if (this.mirrored) {
                    dx = 0 - curFrame[i][3] + cx - pw;
                    dy = curFrame[i][4] + cy;
                } else {
                    dx = curFrame[i][3] + cx;
                    dy = curFrame[i][4] + cy;
                }
                TextRenderer.drawRegion(this.images[pc], px, py, pw,
                        ph, curFrame[i][5], this.mirrored, dx, dy, g);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns {minX, maxX, minY, maxY} of targetFrame relative to the anchor, with mirroring and
     * the -4/-6 width and height swap applied. A frame with no parts gives all zeros, and an
     * exception leaves the bounds gathered so far.
     */
    public final int[] getBounds(byte targetFrame) {
        int minX = 0;
        int maxX = 0;
        byte minY = 0;
        int maxY = 0;
        int[] out = new int[4];
        byte[][] curFrame = this.frames[targetFrame];
        int partCount = curFrame.length;
        try {
            for (int i = 0; i < partCount; i++) {
                int dx;
                byte dy;
                byte pc = curFrame[i][0];
                int off = curFrame[i][1] & 0xFF | ((curFrame[i][2] & 0xFF) << 8);
                byte[] data = this.parts[pc];
                int h = toUnsigned(data[off++]);
                int w = toUnsigned(data[off]);
                if (this.mirrored) {
                    dx = 0 - curFrame[i][3] - w;
                    dy = curFrame[i][4];
                } else {
                    dx = curFrame[i][3];
                    dy = curFrame[i][4];
                }
                if (curFrame[i][5] == -4 || curFrame[i][5] == -6) {
                    int ti = w;
                    w = h;
                    h = ti;
                }
                if (i == 0) {
                    minX = dx;
                    maxX = dx + w;
                    minY = dy;
                    maxY = dy + h;
                }
                if (dx <= minX) {
                    minX = dx;
                }
                if (dx + w >= maxX) {
                    maxX = dx + w;
                }
                if (dy <= minY) {
                    minY = dy;
                }
                if (dy + h >= maxY) {
                    maxY = dy + h;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        out[0] = minX;
        out[1] = maxX;
        out[2] = minY;
        out[3] = maxY;
        return out;
    }

    public final Image toImage() {
        Image rc = null;
        byte[][] curFrame = this.frames[this.frame];
        int partCount = curFrame.length;
        // Each pass replaces rc, so the result is the region cut for the last part of the current
        // frame, or null when the frame has no parts. A failing cut is printed and leaves the
        // previous value in rc.
        for (int i = 0; i < partCount; i++) {
            byte pc = curFrame[i][0];
            int off = curFrame[i][1] & 0xFF | ((curFrame[i][2] & 0xFF) << 8);
            byte[] data = this.parts[pc];
            int ph = toUnsigned(data[off++]);
            int pw = toUnsigned(data[off++]);
            int srcX = toUnsigned(data[off++]);
            int srcY = toUnsigned(data[off]);
            try {
                rc = TextRenderer.createRegionImage(this.images[pc], srcX, srcY, pw, ph, curFrame[i][5], this.mirrored);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * Returns the whole sheet image behind the first part of the current frame rather than a cut
     * of it, or null when the frame is empty.
     */
    public final Image getIcon() {
        byte[][] curFrame = this.frames[this.frame];
        if (curFrame.length > 0) {
            byte pc = curFrame[0][0];
            return this.images[pc];
        }
        return null;
    }

    /**
     * Maps a signed byte to 0..255: -56 becomes 200, and 100 stays 100.
     */
    private static int toUnsigned(int b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }

    /**
     * Reads a .dat stream in three sections: part sheets, then a pool of frames, then named
     * sprites that pick frames from the pool. Every sprite from one stream shares partImages and
     * data. Any exception is printed and ends reading, while sprites already registered are kept.
     */
    private static void readSprites(DataInputStream in, Hashtable target, byte variant) {
        try {
            byte imageCount = in.readByte();
            Image[] partImages = new Image[imageCount];
            byte[][] data = new byte[imageCount][];
            for (int i = 0; i < imageCount; i++) {
                // p is the slot this sheet fills, so sheets may be listed in any order, but each
                // slot must be below imageCount.
                byte p = in.readByte();
                String uid = in.readUTF();
                // For these listed sheet ids, a variant in the matching range picks the resource
                // named by the variant number instead.
                if (uid.equals("2_6") && variant >= 100 && variant <= 107) {
                    uid = String.valueOf(variant);
                }
                if (uid.equals("3_1") && variant >= 108 && variant <= 115) {
                    uid = String.valueOf(variant);
                }
                if (uid.equals("4_8") && variant >= 116 && variant <= 123) {
                    uid = String.valueOf(variant);
                }

                DataInputStream inputStream = new DataInputStream(
                        in.getClass().getResourceAsStream("/sprite/" + uid + ".bin")
                );
                data[p] = readPartTable(inputStream);

                // the rest of the file is the PNG data
                byte[] data2 = new byte[inputStream.available()];
                inputStream.readFully(data2);
                inputStream.close();
                partImages[p] = Image.createImage(data2, 0, data2.length);
            }

            int frameCount = toUnsigned(in.readByte());
            byte[][][] frameData = new byte[frameCount][][];
            byte[] frameFlags = new byte[frameCount];
            for (int i = 0; i < frameCount; i++) {
                // Frames are stored under their own index rather than in read order; the skipped
                // bytes sit between the x and y values.
                int frameIdx = toUnsigned(in.readByte());
                in.readByte();
                byte displayX = in.readByte();
                in.readByte();
                byte displayY = in.readByte();

                // A frame whose x and y values are both zero gets flag 1.
                frameFlags[frameIdx] = ((displayX == 0) && (displayY == 0)) ? (byte) 1 : (byte) 0;

                int partCount = toUnsigned(in.readByte());
                frameData[frameIdx] = new byte[partCount][6];
                for (int p = 0; p < partCount; p++) {
                    frameData[frameIdx][p][0] = in.readByte();
                    // part offset stored as two bytes, low byte first
                    short partOffset = (short) (in.readByte() << 2);
                    frameData[frameIdx][p][1] = (byte) partOffset;
                    frameData[frameIdx][p][2] = (byte) (partOffset >> 8);
                    frameData[frameIdx][p][3] = in.readByte();
                    frameData[frameIdx][p][4] = in.readByte();
                    frameData[frameIdx][p][5] = in.readByte();
                }
            }

            byte spriteCount = in.readByte();
            for (int i = 0; i < spriteCount; i++) {
                String sid = in.readUTF();
                byte animFrameCount = in.readByte();
                Sprite s = new Sprite(sid, animFrameCount);
                for (int j = 0; j < animFrameCount; j++) {
                    // Several sprites can point at the same frame array from the pool.
                    int idx = toUnsigned(in.readByte());
                    s.frames[j] = frameData[idx];
                    s.frameFlags[j] = frameFlags[idx];
                }
                s.images = partImages;
                s.parts = data;
                // A null target registers the sprite in the static sprites table; loadSprite
                // passes null.
                if (target == null) {
                    sprites.put(sid, s);
                } else {
                    target.put(sid, s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a count, then for each entry one skipped byte and four kept bytes (height, width,
     * source x, source y), so entry i starts at offset i * 4.
     */
    private static byte[] readPartTable(DataInputStream in) throws IOException {
        byte entryCount = in.readByte();
        byte[] table = new byte[entryCount << 2];
        for (int i = 0; i < entryCount; i++) {
            int base = i << 2;
            in.readByte();
            for (int j = base; j < (base + 4); j++) {
                table[j] = in.readByte();
            }
        }
        return table;
    }
}
