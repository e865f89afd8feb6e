// Stand-in for the survey SDK's availability listener: a() = no survey available, b(..) = a
// survey is available (this stand-in never has one).
package e.c.c;

public interface d_2 {
    void a();

    void b(h_2 survey);
}
