/*
 * A placement value carried by SdkConfig, with a name getter and a hashCode override.
 */
package app.config;

public final class Placement {

    public final String getName() {
        throw null;
    }

    @Override
    public int hashCode() {
        throw null;
    }
}
