/*
 * A one-method callback interface; implementers receive onConsentUpdate with no arguments.
 */
package app.common.listeners;

public interface ConsentListener {
    void onConsentUpdate();
}
