// Stand-in for the survey SDK's survey events: the kinds the app tells apart. No survey is ever
// offered, so this stand-in never sends any of them.
package com.pollfish.internal;

import e.c.c.h_2;

public abstract class u0 implements n1 {

    /** An event about a survey. */
    public static final class c_2 extends u0 {
        public h_2 a;
    }

    /** An event about a survey. */
    public static final class e_2 extends u0 {
        public h_2 a;
    }

    public static final class d_2 extends u0 {
        public static final d_2 a = new d_2();
    }

    public static final class f_2 extends u0 {
        public static final f_2 a = new f_2();
    }

    public static final class g_2 extends u0 {
        public static final g_2 a = new g_2();
    }

    public static final class b extends u0 {
        public static final b a = new b();
    }

    public static final class a extends u0 {
        public static final a a = new a();
    }
}
