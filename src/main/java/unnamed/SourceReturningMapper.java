package unnamed;

public final class SourceReturningMapper implements Mapper {

    public SourceReturningMapper(RxSingle rxSingle) {
        source = rxSingle;
    }

    // Hands the value to the helper and yields the source itself.
    @Override
    public final Object apply(Object obj) throws Throwable {
        RxSingle source = this.source;
        // The helper's result is dropped; apply always returns the stored source.
        RxRoomHelper.access$2200(source, obj);
        return source;
    }

    public final RxSingle source;
}
