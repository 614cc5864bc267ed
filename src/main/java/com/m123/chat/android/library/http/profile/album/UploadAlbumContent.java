/*
 * Uploads an image or video to a user's album through an authenticated request, sending userId,
 * albumStatus_Id and type as decimal strings. One SaxContentsHandler instance serves as the
 * reader's content handler and is also what getSaxHandler returns. Its content list becomes the
 * result only when errorCode is 0.
 */
package com.m123.chat.android.library.http.profile.album;

import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.http.core.LoggedRequest;
import com.m123.chat.android.library.http.saxHandler.SaxContentsHandler;
import com.m123.chat.android.library.http.saxHandler.SaxHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * This web service permit a user to upload an image or video
 */
public class UploadAlbumContent extends LoggedRequest {

    private static final String HTTP_FUNCTION = "content/album/upload";

    private SaxContentsHandler saxHandler = new SaxContentsHandler();

    /**
     * Keeps the initial empty list when errorCode is non-zero, because afterParsing then skips the
     * copy.
     */
    private List<Content> contents = new ArrayList<Content>();


    public UploadAlbumContent(String configurationId, String identifier, int userId,  int albumStatus_Id, int type) {

        super(HTTP_FUNCTION, identifier, configurationId);

        addArguments("userId", Integer.toString(userId));
        addArguments("albumStatus_Id", Integer.toString(albumStatus_Id));
        addArguments("type", Integer.toString(type));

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
