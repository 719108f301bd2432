package unnamed;

import kotlin.Unit;

public final class EditorRefreshFunction implements Mapper {
    public final TextImageViewHolder owner;

    public EditorRefreshFunction(TextImageViewHolder owner) {
        this.owner = owner;
    }

    /**
     * Casts the input to Unit, so any other value throws ClassCastException. Returns the holder,
     * not the refresh result.
     */
    @Override
    public final Object apply(Object obj) {
        TextImageViewHolder owner = this.owner;
        TextImageViewHolder.refresh(owner, (Unit) obj);
        return owner;
    }
}
