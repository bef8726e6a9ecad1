/*
 * Pairs a title with a cursor into a LyricLine list. findLine moves the cursor toward the line
 * that covers a playback time, so repeated calls at nearby times only step a short way.
 */
package lyrics;

public class Lyrics {
    private final String title;
    private LyricLine current;

    public Lyrics(String title, LyricLine currentline) {
        this.title = title;
        this.current = currentline;
    }

    /**
     * The offset is added to every start and end time, so a positive offset makes each line match
     * later. For example, with offset 200 the line [0,1000) matches times 200 to 1199. When the
     * search fails, the cursor stays at the first or last node it reached, and the next call
     * starts from there.
     */
    public LyricLine findLine(long time, int offset) {
        if (current == null) {
            return null;
        }
        // Times before the current line walk backward. Example: with lines [0,1000) and
        // [1000,2000), the cursor on the second line and time 500, the walk steps to the first
        // line, finds 0 ≤ 500 < 1000, and returns it with the cursor now on the first line.
        if (time < current.getStartTime() + ((long) offset)) {
            while (!current.isFirst()) {
                current = current.getPrevious();
                if (time >= current.getStartTime() + ((long) offset)) {
                    if (time < current.getEndTime() + ((long) offset)) {
                        return current;
                    }
                }
            }
            return null;
        } else if (time <= current.getEndTime() + ((long) offset)) {
            return current;
        } else {
            while (!current.isLast()) {
                current = current.getNext();
                if (time >= current.getStartTime() + ((long) offset)) {
                    if (time < current.getEndTime() + ((long) offset)) {
                        return current;
                    }
                }
            }
            return null;
        }
    }

    public String getTitle() {
        return this.title;
    }

    /** The line the cursor is on (any line of the list; getFirst() reaches the head). */
    public LyricLine getCurrent() {
        return current;
    }
}
