/*
 * Maps each Unit emitted by an RxJava stream to the stored view holder: it passes the Unit and the
 * holder to DownloadItemViewHolder.mapUnitToHolder, then emits that same holder.
 */
package unnamed;

import kotlin.Unit;
import io.reactivex.functions.Function;

public final class DownloadItemClickFunction implements Function {

    public final DownloadItemViewHolder holder;

    public DownloadItemClickFunction(DownloadItemViewHolder downloadItemViewHolder) {
        this.holder = downloadItemViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        DownloadItemViewHolder this_run = this.holder;
        // The cast throws ClassCastException if the upstream emits anything other than a Unit.
        DownloadItemViewHolder.mapUnitToHolder(this_run, (Unit) obj);
        return this_run;
    }
}
