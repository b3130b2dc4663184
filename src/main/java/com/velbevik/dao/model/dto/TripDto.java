package com.velbevik.dao.model.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A journal as the server sends it, with its entries. */
public class TripDto {
    /** Server id of the journal. */
    public int id;
    /** Local id (Z_PK) the journal has on the device that made it. */
    @SerializedName("id_local")
    public int idLocal;
    @SerializedName("voyage_id")
    public int voyageId;
    public String name;
    /** "private", "friends" or "public". */
    public String privacy;
    public List<EntryDto> entries;

    /** One journal entry: a note, picture or video. */
    public static class EntryDto {
        public int id;
        public String type;
        public String text;
        public String url;
        @SerializedName("video_url")
        public String videoUrl;
        @SerializedName("image_file_name")
        public String fileName;
        public int width;
        public int height;
        public int duration;
        @SerializedName("user_id")
        public int userId;
        @SerializedName("author_name")
        public String authorName;
        public String place;
        /** "yyyy-MM-dd HH:mm:ss" (GMT). */
        @SerializedName("created_at")
        public String createdAt;
    }
}
