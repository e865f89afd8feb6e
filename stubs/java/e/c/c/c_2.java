// Stand-in for the survey SDK's analytics type: a type only; this stand-in calls nothing on it.
package e.c.c;

public interface c_2 {
}
