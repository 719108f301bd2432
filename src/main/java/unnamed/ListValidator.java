/*
 * RxJava mapping function that applies item favorites to an incoming list through
 * StoreFavoriteManager2 and passes the same list downstream.
 */
package unnamed;

import java.util.List;

import io.reactivex.functions.Function;

public final class ListValidator implements Function {

    public static final ListValidator INSTANCE = new ListValidator();

    private ListValidator() {
    }

    @Override
    public final Object apply(Object o) {
        // The unchecked cast throws ClassCastException if the upstream value is not a List.
        List list = (List) o;
        StoreFavoriteManager2.passItemFavorites(list);
        return list;
    }
}
