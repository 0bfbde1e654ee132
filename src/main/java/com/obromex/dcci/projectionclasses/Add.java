package com.obromex.dcci.projectionclasses;

/**
 * One ad banner or logo. ImageUrl is the full image address and SiteUrl the page it opens;
 * fields the parser was not given stay null, and ImageCount stays 0.
 */
public class Add {
    private String CategoryId;
    private String ImageUrl;
    private String SiteUrl;
    private String ImageId;
    private int ImageCount;

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public String getSiteUrl() {
        return SiteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        SiteUrl = siteUrl;
    }

    public void setImageId(String imageId) {
        ImageId = imageId;
    }

    public void setImageCount(int imageCount) {
        ImageCount = imageCount;
    }
}
