// Stand-in for the survey SDK's reward settings: a type only; this stand-in reads nothing from it.
package e.c.c;

public class f_2 {
}
