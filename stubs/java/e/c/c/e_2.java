// Stand-in for the survey SDK's style settings: where the survey indicator sits.
package e.c.c;

public enum e_2 {
    MIDDLE_RIGHT
}
