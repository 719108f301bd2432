/*
 * Maps a Unit stream item to the held OriginItemViewHolder, first passing both to
 * OriginItemViewHolder.Companion.selfForClick; an input that is not a Unit fails the cast.
 */
package unnamed;

import io.reactivex.functions.Function;

import kotlin.Unit;

public final class ViewModelUnitFunction implements Function {
    public final OriginItemViewHolder viewModel;

    public ViewModelUnitFunction(OriginItemViewHolder createOriginItemPresenter) {
        this.viewModel = createOriginItemPresenter;
    }

    @Override
    public final Object apply(Object obj) {
        OriginItemViewHolder.Companion.selfForClick(this.viewModel, (Unit) obj);
        return this.viewModel;
    }
}
