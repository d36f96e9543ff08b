/* Stand-in for a Meiqia SDK model class (com.meiqia.meiqiasdk.model), which no registry serves:
   a folder of images as the photo-folder popup lists it (name, cover image path, image count). */
package com.meiqia.meiqiasdk.model;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {
    /** Folder name shown in the list. */
    public String name;
    /** Path of the image shown as the folder's thumbnail. */
    public String path;

    private final List<String> images = new ArrayList<String>();

    public ImageFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public void addImage(String imagePath) {
        images.add(imagePath);
    }

    public int getImageCount() {
        return images.size();
    }
}
