package unnamed;

import com.quavetia.stuckyi.data.local.NewContentPrefs;

/**
 * Sets the @Inject fields of NewContentBadgeHelper, one static method a field,
 * as NewContentBadgeHelperFactory calls them.
 */
public final class NewContentBadgeHelperInjector {
    private NewContentBadgeHelperInjector() {
    }

    public static void injectNewContentPrefs(NewContentBadgeHelper instance, NewContentPrefs newContentPrefs) {
        instance.newContentPrefs = newContentPrefs;
    }
}
