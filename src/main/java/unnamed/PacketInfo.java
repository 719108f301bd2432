package unnamed;

/**
 * Fields stay null, 0 and 0 until set; data is held by reference, not copied.
 */
public class PacketInfo {
    private byte[] data;
    private long timestamp;
    private int flags;

    /**
     * getter for packet data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * getter for packet timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * getter for packet flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * setter for packet data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
