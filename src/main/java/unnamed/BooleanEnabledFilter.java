/*
 * Filter2 over a Boolean taken from TrackerHub's secondary helper. It applies only to items whose
 * options are required, and it reports blocked when the value is false.
 */
package unnamed;

import android.content.Context;

public class BooleanEnabledFilter extends Filter2<Boolean>
{
    public BooleanEnabledFilter(final Context context, final TaskExecutor taskExecutor) {
        super(TrackerHub.getInstance(context, taskExecutor).getSecondaryHelper());
    }
    
    @Override
    boolean appliesTo(final ItemState itemState) {
        return itemState.options.isRequired();
    }
    
    @Override
    boolean isBlocked(final Boolean b) {
        return !b;
    }
}
