/*
 * Mutable bean of per-block fields, each read and written through a plain getter and setter with
 * no checks. Arrays and the list are stored and handed back as the same references, so a caller
 * that changes a returned array changes the block. Unset fields read as Java defaults, except
 * index, which starts at -1.
 */
package unnamed;

import java.util.ArrayList;

public class DataBlock
{
    private byte[] buffer;
    /**
     * -1 marks a block whose index was never set, since 0 could be a value that was set.
     */
    private int index = -1;
    private String label;
    private char[] chars;
    private int type;
    private byte[] data;
    private boolean enabled;
    /**
     * Holds the full 64-bit value given to setCrc, but getCrc reads back only its low 32 bits.
     */
    private long crc = 0L;
    private FrameInfo frame;
    private long duration;
    private long time = 0L;
    private boolean ready;
    private long size;
    private int offset;
    private boolean selected;
    /**
     * Raw ArrayList with no element type, so readers must cast the elements, and nothing prevents
     * mixed types.
     */
    private ArrayList items;
    private int width;
    private int height;
    private OwnerInfo owner;
    
    public FrameInfo getFrame() {
        return this.frame;
    }
    
    public long getSize() {
        return this.size;
    }
    
    public int getType() {
        return this.type;
    }
    
    /**
     * Masks to the low 32 bits and returns them as a non-negative long. For example, a stored -1L
     * reads back as 4294967295, and 0x100000005L reads back as 5.
     */
    public long getCrc() {
        return this.crc & 0xFFFFFFFFL;
    }
    
    public byte[] getData() {
        return this.data;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public byte[] getBuffer() {
        return this.buffer;
    }
    
    /**
     * Returns the stored list itself, or null if setItems was never called.
     */
    public ArrayList getItems() {
        return this.items;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public int getOffset() {
        return this.offset;
    }
    
    public long getDuration() {
        return this.duration;
    }
    
    public char[] getChars() {
        return this.chars;
    }
    
    public long getTime() {
        return this.time;
    }
    
    public OwnerInfo getOwner() {
        return this.owner;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public boolean isReady() {
        return this.ready;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
    
    public void setFrame(final FrameInfo frame) {
        this.frame = frame;
    }
    
    public void setSize(final long size) {
        this.size = size;
    }
    
    public void setType(final int type) {
        this.type = type;
    }
    
    public void setCrc(final long crc) {
        this.crc = crc;
    }
    
    public void setData(final byte[] data) {
        this.data = data;
    }
    
    public void setHeight(final int height) {
        this.height = height;
    }
    
    public void setReady(final boolean ready) {
        this.ready = ready;
    }
    
    public void setIndex(final int index) {
        this.index = index;
    }
    
    public void setBuffer(final byte[] buffer) {
        this.buffer = buffer;
    }
    
    public void setItems(final ArrayList items) {
        this.items = items;
    }
    
    public void setWidth(final int width) {
        this.width = width;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public void setOffset(final int offset) {
        this.offset = offset;
    }
    
    public void setDuration(final long duration) {
        this.duration = duration;
    }
    
    public void setChars(final char[] chars) {
        this.chars = chars;
    }
    
    public void setTime(final long time) {
        this.time = time;
    }
    
    public void setOwner(final OwnerInfo owner) {
        this.owner = owner;
    }
    
    /**
     * The eight on...Event methods are empty here and touch no fields, so events have no effect
     * unless a subclass overrides them.
     */
    public void onFlagEvent(final boolean b) {
    }
    
    public void onChunkEvent(final byte[] array) {
    }
    
    public void onBufferEvent(final byte[] array) {
    }
    
    public void onPositionEvent(final int n) {
    }
    
    public void onIntEvent(final int n) {
    }
    
    public void onStatusEvent(final int n) {
    }
    
    public void onIndexEvent(final int n) {
    }
    
    public void onLabelEvent(final String s) {
    }
    
    /**
     * Although declared after the hooks, setSelected and setEnabled only store the flag, like the
     * other setters.
     */
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
