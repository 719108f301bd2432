/*
 * RxJava mapping step that casts each value to Unit and passes it, with the stored
 * BackgroundImportViewHolder, to the companion's selectClickMapper. It returns that holder, so
 * downstream receives the holder rather than the Unit.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class StickerRefresher implements Function {
    public final BackgroundImportViewHolder viewHolder;

    public StickerRefresher(BackgroundImportViewHolder backgroundImportViewHolder) {
        this.viewHolder = backgroundImportViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        BackgroundImportViewHolder backgroundImportViewHolder = this.viewHolder;
        BackgroundImportViewHolder.Companion.selectClickMapper(backgroundImportViewHolder, (Unit) obj);
        return backgroundImportViewHolder;
    }
}
