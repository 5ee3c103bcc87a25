package cn.lightsky.infiniteindicator;

/**
 * Part of the InfiniteIndicator replacement: the listener of a tap on a banner page.
 */
public interface d {

    /** a tap on the page at position (its index in the list given to the indicator) */
    void a(int position, e page);
}
