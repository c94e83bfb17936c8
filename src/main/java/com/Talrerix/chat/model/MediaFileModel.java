/*
 * Gson shape of the media upload reply: a list of field name and URL pairs.
 */
package com.Talrerix.chat.model;

import java.util.List;

public class MediaFileModel {
    public List<FileItem> files;

    public static class FileItem {
        public String fieldName, url;
    }
}
