package com.velbevik.dao.model.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A journal as the server sends it, with its entries. */
public class TripDto {
    /** Server id of the journal. */
    public int id;
    /** Voyage the journal belongs to on this device. */
    @SerializedName("voyage_id")
    public int idLocal;
    public String name;
    public int privacy;
    public List<EntryDto> entries;

    /** One journal entry: a note, picture or video. */
    public static class EntryDto {
        public int id;
        public String type;
        public String text;
        public String url;
        @SerializedName("video_url")
        public String videoUrl;
        @SerializedName("file_name")
        public String fileName;
        public int width;
        public int height;
        public int duration;
        @SerializedName("user_id")
        public int userId;
        @SerializedName("author_name")
        public String authorName;
        public String place;
        @SerializedName("created_at")
        public long createdAt;
    }
}
