/*
 * One node in a doubly linked list of timed lyric lines. Each node holds a start time, an end
 * time, its text and links to its neighbours. The setters link nodes without checking that
 * previous and next agree, so whoever builds the list must set both directions. getFirst and
 * getLast walk the links to the ends, and toString prints the whole list starting from its head.
 */
package lyrics;

public class LyricLine {
    private long startTime; //开始时间
    private long endTime;  //结束时间
    private LyricLine previous;
    private LyricLine next;
    private String text;

    public LyricLine getLast() {
        LyricLine result;
        // The loop has an empty body and stops on the node whose next is null. This takes time in
        // proportion to the list length.
        for (result = this; result.getNext() != null; result = result.getNext()) ;
        return result;
    }

    public long getEndTime() {
        return endTime;
    }

    public LyricLine getFirst() {
        LyricLine result;
        for (result = this; result.getPrevious() != null; result = result.getPrevious()) ;
        return result;
    }

    public LyricLine getNext() {
        return next;
    }

    public LyricLine getPrevious() {
        return previous;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }

    public boolean isAlone() {
        return previous == null && next == null;
    }

    public boolean isFirst() {
        return previous == null;
    }

    public boolean isLast() {
        return next == null;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNext(LyricLine next) {
        this.next = next;
    }

    public void setPrevious(LyricLine previous) {
        this.previous = previous;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setText(String text) {
        // Only one trailing newline is removed: "la\n" becomes "la" and "la\n\n" becomes "la\n". A
        // null text throws NullPointerException.
        this.text = text.endsWith("\n")?text.substring(0, text.length()-1):text;
    }

    @Override
    public String toString() {
        // The output always starts from the head, whichever node it is called on, and prints one
        // "start - end - text" row per node.
        LyricLine head = getFirst();
        StringBuilder sb = new StringBuilder();
        do {
            sb.append(head.getStartTime()).append(" - ").append(head.getEndTime()).append(" - ").append(head.getText()).append("\n");
        } while ((head = head.getNext()) != null);
        return sb.toString();
    }
}
