package app.event.listener;

/**
 * Marks a class that listens to the app's events; it declares no methods.
 */
public interface EventListener {
}
