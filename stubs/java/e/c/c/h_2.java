// Stand-in for the survey SDK's survey description: seven values; no survey is ever offered, so none is made by the stand-in.
package e.c.c;

public class h_2 {

    private final String a;
    private final String b;
    private final String c;
    private final String d;
    private final String e;
    private final String f;
    private final String g;

    /** Arguments in the order d, f, g, e, b, c, a of the getters. */
    public h_2(String d, String f, String g, String e, String b, String c, String a) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    public String c() {
        return c;
    }

    public String d() {
        return d;
    }

    public String e() {
        return e;
    }

    public String f() {
        return f;
    }

    public String g() {
        return g;
    }
}
