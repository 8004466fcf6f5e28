package unnamed;

import java.util.Vector;

/**
 * One colour run of a TextPanel, wrapped to the line width. The run starts startX pixels into
 * startRow, where the run before it ended; each piece of it stands on its own row.
 */
public final class Line {
    public String[] segments;
    public int[] rows;
    public int color;
    /**
     * The width used on the last row, or 0 when the run filled its last row exactly.
     */
    public int endX;
    /**
     * The row the next run starts on.
     */
    public int endRow;
    private int startRow;

    public Line(TextPanel panel, int color, String text, int startX, int startRow, int lineWidth) {
        this.color = color;
        this.startRow = startRow;
        Vector pieces = new Vector();
        int x = startX;
        int row = startRow;
        int begin = 0;
        for (int i = 0; i < text.length(); i++) {
            // Measures the piece from begin through character i, starting at x on the current row.
            if (x + TextRenderer.stringWidth(text.substring(begin, i + 1)) <= lineWidth) {
                continue;
            }
            // The row is full before character i: break after the last space of the piece, or
            // at i; a character wider than a whole row stands alone.
            int end = text.lastIndexOf(' ', i - 1) + 1;
            if (end <= begin) {
                // When a run starts mid-row and its first character does not fit, the piece is
                // empty and that character moves to the next row.
                end = (i == begin && x == 0) ? i + 1 : i;
            }
            pieces.addElement(text.substring(begin, end));
            begin = end;
            x = 0;
            row++;
            // The loop's i++ resumes at end.
            i = end - 1;
        }
        if (begin < text.length()) {
            pieces.addElement(text.substring(begin));
            x += TextRenderer.stringWidth(text.substring(begin));
        }
        segments = new String[pieces.size()];
        pieces.copyInto(segments);
        rows = new int[segments.length];
        for (int k = 0; k < rows.length; k++) {
            rows[k] = startRow + k;
        }
        // A last piece that fills its row exactly sends the next run to a new row at x 0.
        if (x >= lineWidth) {
            x = 0;
            row++;
        }
        endX = x;
        endRow = row;
    }

    /**
     * The rows filled so far, with the ones this run fills.
     */
    public final int layoutRows(int rowsSoFar) {
        // A run from row 2 with endRow 4 adds 2 rows.
        return rowsSoFar + endRow - startRow;
    }
}
