// Stand-in for the survey SDK's event handler type: a type only; this stand-in calls nothing on it.
package e.c.c;

public interface b {
}
