package cn.lightsky.infiniteindicator;

/**
 * Part of the InfiniteIndicator replacement: one banner page, a title, an image URL and the
 * listener of a tap on it.
 */
public class e {

    private final String title;
    private final String url;
    final d listener;

    public e(String title, String url, d listener) {
        this.title = title;
        this.url = url;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    /** the image URL */
    public String getUrl() {
        return url;
    }
}
