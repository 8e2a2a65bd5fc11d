// Stand-in for Umeng share's UMWeb: a link to share with its title and description.
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title = "";
    private String description = "";

    public UMWeb(String url) {
        this.url = url;
    }

    /**
     * thumb is dropped here and by setThumb; Umeng's UMWeb keeps it as the link's thumbnail.
     */
    public UMWeb(String url, String title, String description, UMImage thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // A shared link goes out as text, so no thumbnail is sent.
    public void setThumb(UMImage thumb) {
    }
}
