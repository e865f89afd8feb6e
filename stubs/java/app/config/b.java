// Stand-in for the survey SDK's callback type: a type only; this stand-in calls nothing on it.
package app.config;

public interface b {
}
