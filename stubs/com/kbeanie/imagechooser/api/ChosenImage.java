/*
 * Stand-in for kbeanie's image-chooser-library ChosenImage (not served here): the app's own copy
 * of a picked image.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;

    ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
