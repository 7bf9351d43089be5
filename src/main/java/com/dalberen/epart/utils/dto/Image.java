/*
 * Holds one image's id together with a thumbnail URL and a source URL, each filled from its
 * capitalised JSON key through the annotated setters.
 */
package com.dalberen.epart.utils.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Image {
    @JsonIgnoreProperties
    private int ImageId;
    private String ThumbUrl;
    private String SourceUrl;

    public int getImageId() {
        return ImageId;
    }

    @JsonProperty("ImageId")
    public void setImageId(int imageId) {
        ImageId = imageId;
    }

    /**
     * The accessor names carry an Image prefix, but the setter below is bound to the shorter
     * "ThumbUrl" key, so Java names and JSON keys differ here and in the SourceUrl pair.
     */
    public String getImageThumbUrl() {
        return ThumbUrl;
    }

    @JsonProperty("ThumbUrl")
    public void setImageThumbUrl(String imageThumbUrl) {
        ThumbUrl = imageThumbUrl;
    }

    public String getImageSourceUrl() {
        return SourceUrl;
    }

    @JsonProperty("SourceUrl")
    public void setImageSourceUrl(String imageSourceUrl) {
        SourceUrl = imageSourceUrl;
    }
}
