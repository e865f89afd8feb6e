/*
 * A user-information type referenced by SdkConfig, exposing an id getter.
 */
package app.config;

public final class UserInfo {

    public final String getId() {
        throw null;
    }
}
