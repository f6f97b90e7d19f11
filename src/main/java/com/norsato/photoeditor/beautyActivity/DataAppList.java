/*
 * Holds the fields of one listed app entry (name, package, links, banner and image, status count),
 * read and written through plain getters and setters.
 */
package com.norsato.photoeditor.beautyActivity;

public class DataAppList {
    /**
     * These six fields are package-private, so classes in this package can also set them directly.
     */
    String App_AccountLink, App_BannerImg, App_ImageLink, App_Link, App_Name, App_Package;
    private String App_Status_Count;

    public String getApp_BannerImg() {
        return App_BannerImg;
    }

    public void setApp_BannerImg(String app_BannerImg) {
        App_BannerImg = app_BannerImg;
    }

    public String getApp_Name() {
        return App_Name;
    }

    public void setApp_Name(String app_Name) {
        App_Name = app_Name;
    }

    public String getApp_Package() {
        return App_Package;
    }

    public void setApp_Package(String app_Package) {
        App_Package = app_Package;
    }

    public String getApp_Link() {
        return App_Link;
    }

    public void setApp_Link(String app_Link) {
        App_Link = app_Link;
    }

    public String getApp_ImageLink() {
        return App_ImageLink;
    }

    public void setApp_ImageLink(String app_ImageLink) {
        App_ImageLink = app_ImageLink;
    }

    public String getApp_AccountLink() {
        return App_AccountLink;
    }

    public void setApp_AccountLink(String app_AccountLink) {
        App_AccountLink = app_AccountLink;
    }

    /**
     * Unlike the other setters, this one returns the value it was given, so callers can store and
     * use it in one expression.
     */
    public String setApp_Status_Count(String new_Status_Count) {
        App_Status_Count = new_Status_Count;
        return new_Status_Count;
    }

    public String getApp_Status_Count() {
        return App_Status_Count;
    }
}
