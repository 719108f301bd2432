package unnamed;

/**
 * Callbacks for a widget request, the container response and a reset.
 */
public interface Listener {
    void onRequest(LayoutWidget layoutWidget);
    void onResponse(LayoutContainer layoutContainer);
    void onReset();
}
