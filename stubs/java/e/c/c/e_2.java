// Stand-in for the survey SDK's style settings: where the survey indicator sits.
package e.c.c;

public enum e_2 {
    TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
}
