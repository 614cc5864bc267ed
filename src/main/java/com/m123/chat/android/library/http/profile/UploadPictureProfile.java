/*
 * Uploads a profile picture through an authenticated request and keeps the content entries the
 * server reports back. beforeParsing sets the shared SaxContentsHandler as the reader's handler,
 * and afterParsing copies its contents only when errorCode is 0.
 */
package com.m123.chat.android.library.http.profile;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxContentsHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * This web service permit to upload a image for profile picture
 */
public class UploadPictureProfile extends LoggedRequest {

    private static final String HTTP_FUNCTION = "profile/content/upload";

    private SaxContentsHandler saxHandler = new SaxContentsHandler();

    /**
     * Starts empty, so getContents returns an empty list, not null, when errorCode is non-zero.
     */
    private List<Content> contents = new ArrayList<Content>();


    public UploadPictureProfile(String configurationId, String identifier){

        // The constructor takes configurationId first but passes identifier first to the base
        // class.
        super(HTTP_FUNCTION, identifier, configurationId);

    }


    @Override
    protected  void beforeParsing(XMLReader xr) {

        xr.setContentHandler(saxHandler);

    }

    @Override
    protected void afterParsing() {

        if (errorCode == 0) {
            contents = saxHandler.getContents();
        }


    }

    @Override
    protected SaxHandler getSaxHandler() {
        return saxHandler;
    }

    public List<Content> getContents() {
        return contents;
    }


}
