/*
 * Two callbacks, each given the int position of a tab.
 */
package eiga.mimasu.videoplayer.TabLayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
