package com.velbevik.dao.model.dto;

import com.google.gson.annotations.SerializedName;

/** The user's journal settings on the server. */
public class SettingsDto {
    @SerializedName("journal_id")
    public int journalId;
    @SerializedName("journal_privacy")
    public int privacy;
    @SerializedName("journal_name")
    public String name;
}
