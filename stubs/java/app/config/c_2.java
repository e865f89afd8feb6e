// Stand-in for the survey SDK's environment: there is just the one.
package app.config;

public enum c_2 {
    DEFAULT
}
