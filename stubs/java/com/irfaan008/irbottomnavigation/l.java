// Stand-in for SpaceNavigationView's click listener.
package com.irfaan008.irbottomnavigation;

public interface l {

    /** An item was tapped that was not selected. */
    void a(int itemIndex, String itemName);

    /** The centre button was tapped. */
    void b();

    /** The selected item was tapped again. */
    void c(int itemIndex, String itemName);
}
