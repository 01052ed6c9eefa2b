// Stand-in for FlycoTabLayout (com.flyco.tablayout; not served by any registry): what one tab
// shows, its title and its icons when selected and when not.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
