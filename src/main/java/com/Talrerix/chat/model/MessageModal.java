/*
 * Chat message record mapped by Gson, with the JSON "_id" key read into id.
 */
package com.Talrerix.chat.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageModal {
    @SerializedName("_id")
    public String id = "";
    /**
     * Strings default to empty and lists to empty lists, so fields absent from the JSON keep these
     * values; only dateTime starts as null.
     */
    public String dateHeader = "", message = "", sender = "", receiver = "", userId = "", userName = "";
    public String dateTime, dateTimestamp = "", msgFile = "", replyMessage = "", replyName = "", firebaseToken = "";
    public boolean isDateHeader, isRead, isDeleted;
    public int messStatus, msgContentType, messAudioDuration;
    public List<String> images = new ArrayList<>(), audios = new ArrayList<>(), videos = new ArrayList<>(),
            pdfs = new ArrayList<>(), apks = new ArrayList<>(), replyImages = new ArrayList<>();
}
