/*
 * Shows wrapped, optionally coloured text in a framed panel and scrolls it one row at a time.
 * layout splits the text at '#' colour markers into Line runs, each starting where the previous
 * one ended. It then counts the wrapped rows and sizes the panel to show visibleLines of them. Key
 * presses only set a scroll flag; each render draws the rows from firstLine on, shifted by
 * scrollOffset, and advances the scroll animation until a whole row has moved. A fullscreen panel
 * also draws a corner arrow and a bobbing indicator.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Panel {
    private TextRenderer renderer = null;
    /**
     * Vertical spacing between drawn rows, two pixels more than the font's line height.
     */
    private int lineHeight = TextRenderer.lineHeight + 2;
    private int visibleLines;
    /**
     * Index of the top row shown; rows firstLine through firstLine + visibleLines - 1 are drawn.
     */
    private int firstLine;
    /**
     * Total number of wrapped rows counted by layout, including a final partial row.
     */
    private int lineCount;
    private Vector lines = null;
    private boolean fullscreen = false;
    public boolean showArrow = false;
    private int indent = 0;
    private boolean scrollingUp;
    private boolean scrollingDown;
    /**
     * Pixel shift applied to every row during a scroll; a positive value moves text up.
     */
    private int scrollOffset;
    /**
     * A quarter of the line height, so a scroll takes about four renders: with a line height of 12
     * the offset goes 3, 6, 9, 12.
     */
    private int scrollStep = TextRenderer.lineHeight >> 2;
    private Line currentLine = null;
    private int blinkTimer;

    public TextPanel(TextRenderer renderer, int width, int height) {
        this.renderer = renderer;
        setSize(width, height);
    }

    public TextPanel(TextRenderer renderer) {
        this.renderer = renderer;
        this.fullscreen = true;
        setSize(TextRenderer.screenWidth(), TextRenderer.screenHeight());
    }

    /**
     * Sets a 10-pixel indent and lays the title out for two visible rows. Nothing in this class
     * resets the indent, so later layout and render calls keep it.
     */
    public final void showTitled(String title, int targetIdx, int param) {
        indent = 10;
        layout(title, 2);
    }

    /**
     * Rebuilds lines from text and sizes the panel. The height is visibleLines rows plus four
     * vertical margins plus 10, capped at the screen height; when capped, visibleLines shrinks to
     * what fits. With lineHeight 14 and marginY 4, three lines need 68 pixels, and on a 50-pixel
     * screen only (50 - 10) / 14 = 2 rows are shown.
     */
    public final void layout(String text, int maxLines) {
        // Kept so the fallback below can show the unparsed text.
        final String original = new String(text);
        int lineWidth;
        if (indent == 0) {
            lineWidth = width - (marginX << 1);
        } else {
            lineWidth = width - indent - (marginX << 1);
        }
        try {
            if (lines == null) {
                lines = new Vector();
            } else {
                lines.removeAllElements();
            }
            visibleLines = maxLines;
            int totalHeight = visibleLines * lineHeight + (marginY << 2) + 10;
            if (totalHeight > TextRenderer.screenHeight()) {
                totalHeight = TextRenderer.screenHeight();
                visibleLines = (totalHeight - ((marginY << 1) + 2)) / lineHeight;
            }
            setSize(width, totalHeight);
            Line pl = null;
            try {
                int idx;
                int end;
                // "#" plus a colour letter starts a coloured run that ends at the next "#"
                for (; (idx = text.indexOf('#')) != -1; text = text.substring(end + 1, text.length())) {
                    // Text before the marker becomes a default-colour run. Each run starts at the
                    // end column and row of the previous one, so runs share rows. For "Hi #rthere#
                    // ok" the runs are "Hi " in the default colour, "there" in red, and " ok",
                    // which is added after the loop.
                    if (idx != 0) {
                        pl = new Line(this, 0x752337, text.substring(0, idx), (pl == null) ? 0 : pl.endX,
                                (pl == null) ? 0 : pl.endRow, lineWidth);
                        lines.addElement(pl);
                    }
                    final char colorCode = text.charAt(idx + 1);
                    int color = ((colorCode == 'r') ?
                            0xFF0000 :
                            ((colorCode == 'b') ?
                                    0x00AAF1 :
                                    ((colorCode == 'w') ? 0xFFFFFF : 0x752337)));
                    // If no closing '#' follows, substring throws and the catch below ends
                    // parsing. The rest of the text, without its marker, is then added in the
                    // default colour.
                    end = (text = text.substring(idx + 2, text.length())).indexOf('#');
                    pl = new Line(this, color, text.substring(0, end), (pl == null) ? 0 : pl.endX,
                            (pl == null) ? 0 : pl.endRow, lineWidth);
                    lines.addElement(pl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (text != null && text.length() > 0) {
                lines.addElement(new Line(this, 0x752337, text, (pl == null) ? 0 : pl.endX,
                        (pl == null) ? 0 : pl.endRow, lineWidth));
            }
            int rows = 0;
            Line pl2 = null;
            for (int n = 0; n < lines.size(); ++n) {
                pl2 = (Line) lines.elementAt(n);
                rows = pl2.layoutRows(rows);
            }
            // A last run that ends mid-row still occupies that row, so the row is counted.
            if (pl2 != null && pl2.endX > 0) {
                rows++;
            }
            lineCount = rows;
        } catch (Exception e2) {
            // Any failure falls back to a single default-colour run of the original text, with its
            // markers left in.
            e2.printStackTrace();
            lines = new Vector();
            lines.addElement(new Line(this, 0x752337, original, 0, 0, lineWidth));
            int rows = 0;
            Line pl2 = null;
            for (int i = 0; i < lines.size(); ++i) {
                pl2 = (Line) lines.elementAt(i);
                rows = pl2.layoutRows(rows);
            }
            if (pl2 != null && pl2.endX > 0) {
                rows++;
            }
            lineCount = rows;
        }
    }

    public final void onKey(final int keyCode) {
        // handleKey gets first refusal, and a true result consumes the key.
        if (handleKey(keyCode)) {
            return;
        }
        switch (keyCode) {
            // Key 1 moves back toward earlier rows, and keys 2 and 16 move forward, each only when
            // rows remain in that direction; render carries out the move.
            case 1: {
                if (firstLine > 0) {
                    scrollingDown = true;
                }
                break;
            }
            case 2:
            case 16: {
                if (firstLine < lineCount - visibleLines) {
                    scrollingUp = true;
                }
            }
        }
    }

    /**
     * True once the last rows are in view, and always true when all rows fit. With 5 rows and 3
     * visible, it holds from firstLine 2 on.
     */
    public final boolean isAtEnd() {
        return firstLine >= lineCount - visibleLines;
    }

    /**
     * render reads lines without a null check, so layout must run again before the next render.
     */
    public final void clearLines() {
        lines = null;
    }

    /**
     * A tap inside the panel sets keyState to 16, the same value onKey handles as a forward key;
     * the tap is never reported as consumed.
     */
    public final boolean onPointer(final int mouseX, final int mouseY) {
        if (mouseX >= left && mouseX <= left + width && mouseY >= top && mouseY <= top + height) {
            renderer.keyState = 16;
        }
        return false;
    }

    /**
     * Draws the frame, then each Line's wrapped segments whose row lies in the visible window,
     * inside a clip that is reset to the full screen afterwards.
     */
    public final void render(final Graphics g) {
        if (fullscreen) {
            drawFullFrame(left, top, width, height, g);
        } else {
            drawFrame(left, top, width, height, g);
        }
        int startX = (indent != 0) ? (left + marginX + indent) : (left + (marginX + 4));
        int startY = (indent != 0) ? (top + (marginY + marginY) + 6) : (top + marginY + 6);
        final int clipW = width - (marginX + indent) - 2;
        final int clipH = height - (marginY + marginX) - 1;
        g.setClip(startX, startY, clipW + marginX + marginX, clipH);
        final int size = lines.size();
        int x = startX;
        int y = startY - this.scrollOffset;

        for (int j = 0; j < size; ++j) {
            this.currentLine = (Line) lines.elementAt(j);
            final int segmentCount = currentLine.rows.length;
            g.setColor(currentLine.color);
            int prevX = x;
            boolean drawn = false;
            for (int k = 0; k < segmentCount; ++k) {
                // rows[k] is the wrapped row of segment k; segments outside the window are skipped
                // without moving the pen.
                if (currentLine.rows[k] >= firstLine && currentLine.rows[k] < firstLine + visibleLines) {
                    TextRenderer.drawString(currentLine.segments[k], x, y, currentLine.color, 0xFFFFFF, Graphics.TOP | Graphics.LEFT, g);
                    prevX = x;
                    x = startX;
                    y += lineHeight;
                    drawn = true;
                }
            }
            // a line ending mid-row continues on the same row after its last segment
            if (drawn && currentLine.endX > 0) {
                y -= lineHeight;
                x = prevX + TextRenderer.stringWidth(currentLine.segments[segmentCount - 1]);
            }
        }

        // The move completes once the offset reaches TextRenderer.lineHeight; firstLine then steps
        // by one and the offset returns to 0.
        if (scrollingUp) {
            scrollOffset += scrollStep;
            if (scrollOffset >= TextRenderer.lineHeight) {
                scrollOffset = 0;
                scrollingUp = false;
                ++firstLine;
            }
        } else if (scrollingDown) {
            scrollOffset -= scrollStep;
            if (scrollOffset <= -TextRenderer.lineHeight) {
                scrollOffset = 0;
                scrollingDown = false;
                --firstLine;
            }
        }
        g.setClip(0, 0, TextRenderer.screenWidth(), TextRenderer.screenHeight());
        if (fullscreen && showArrow) {
            // The arrow sits in the screen corner.
            g.drawImage(TextRenderer.uiImages[2], TextRenderer.screenWidth() - 1, TextRenderer.screenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (fullscreen) {
            // The indicator bobs by 2 px; the timer cycles 0..16, low for 8 renders and high for 9.
            if (blinkTimer < 8) {
                g.drawImage(TextRenderer.uiImages[6], left + width - 30, top + height - 10, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                g.drawImage(TextRenderer.uiImages[6], left + width - 30, top + height - 12, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        if (++blinkTimer > 16) {
            blinkTimer = 0;
        }
    }
}
