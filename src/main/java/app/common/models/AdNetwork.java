/*
 * An enum of five ad network constants, one of them a combined pair.
 */
package app.common.models;

public enum AdNetwork {
    ADMOB, UNITY, APPODEAL, UNITY_APPODEAL, FACEBOOK
}
