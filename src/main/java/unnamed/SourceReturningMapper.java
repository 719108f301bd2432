package unnamed;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class SourceReturningMapper implements Function {

    public SourceReturningMapper(Single rxSingle) {
        source = rxSingle;
    }

    // Hands the value to the helper and yields the source itself.
    @Override
    public final Object apply(Object obj) throws Exception {
        Single source = this.source;
        // The helper's result is dropped; apply always returns the stored source.
        RxRoomHelper.access$2200(source, obj);
        return source;
    }

    public final Single source;
}
