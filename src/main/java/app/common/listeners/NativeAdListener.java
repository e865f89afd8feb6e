package app.common.listeners;

/**
 * Native ads are not supported (see AdConfig.setNativeListener).
 */
public interface NativeAdListener {
}
