// Stand-in for the survey SDK's adapter type: a type only; this stand-in calls nothing on it.
package e.c.c;

public interface a {
}
