/*
 * Mutable holder for a count, a timestamp and a size, with plain getters and setters and no
 * checks. The on-methods take text, bytes, a status, a limit, a duration, an index and a level but
 * do nothing here, so only an overriding subclass reacts to them.
 */
package unnamed;

public class MetricsHolder {
    private int count;
    private long timestamp;
    private int size;

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSize() {
        return size;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void onText(String rawText) {}

    public void onData(byte[] rawData) {}

    public void onCode(int status) {}

    public void onLimit(int limit) {}

    public void onDuration(long duration) {}

    public void onIndex(int index) {}

    public void onLevel(int level) {}
}
