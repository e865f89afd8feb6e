// Stand-in for the survey SDK's extra parameters: a type only; this stand-in reads nothing from it.
package e.c.c;

public class g_2 {
}
