package base.lib.core.callback;

/**
 * Marker for screens of the program editor family (ManualProgramFragment); it declares no
 * callbacks.
 */
public interface Callback {
}
