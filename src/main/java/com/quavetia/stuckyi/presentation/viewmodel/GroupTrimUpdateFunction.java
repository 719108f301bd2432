/*
 * RxJava mapper that forwards each Pair item to StickerTrimViewModel.wrapFilterToKuruTrims,
 * together with five captured values: a list, a GroupTrim, its Source, a StickerTrimViewModel and
 * a Long. It then emits the captured GroupTrim.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import io.reactivex.functions.Function;
import com.quavetia.stuckyi.media.model.GroupTrim;

import java.util.List;

import kotlin.Pair;


public final class GroupTrimUpdateFunction implements Function {

    public final List list;
    public final GroupTrim groupTrim;
    public final GroupTrim.Source source;
    public final StickerTrimViewModel viewModel;
    /**
     * This is a boxed Long, so it may hold null. It is passed on here without being unboxed.
     */
    public final Long value;

    public GroupTrimUpdateFunction(List list, GroupTrim groupTrim, GroupTrim.Source source, StickerTrimViewModel stickerTrimViewModel, Long value) {
        this.list = list;
        this.groupTrim = groupTrim;
        this.source = source;
        viewModel = stickerTrimViewModel;
        this.value = value;
    }

    @Override
    public final Object apply(Object obj) {
        Pair pair = (Pair) obj;
        StickerTrimViewModel.wrapFilterToKuruTrims(list, groupTrim, source, viewModel, value, pair);
        return groupTrim;
    }
}
