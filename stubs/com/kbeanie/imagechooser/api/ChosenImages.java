/*
 * Stand-in for kbeanie's image-chooser-library ChosenImages (not served here), the result of a
 * multiple pick, which this stand-in never makes.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
