package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lb.country.Language;
import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An online subtitle search: the video it is for, the keyword, the wanted languages and the
 * client name the subtitle service knows the app by. The setters return the request so it can be
 * built in one expression.
 */
public class SubtitleRequest implements Parcelable {

    private MediaItem mediaItem;
    private String keyword;
    private String clientName;
    private ArrayList<String> languages = new ArrayList<>();

    public SubtitleRequest() {
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public SubtitleRequest setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }

    public SubtitleRequest setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public String getClientName() {
        return clientName;
    }

    public SubtitleRequest setClientName(String clientName) {
        this.clientName = clientName;
        return this;
    }

    /**
     * The language codes to search in.
     */
    public List<String> getLanguages() {
        return languages;
    }

    public SubtitleRequest setLanguages(List<?> languages) {
        this.languages = new ArrayList<>();
        if (languages != null) {
            for (Object language : languages) {
                // The dialogs pass Language objects, whose string form is the display name.
                this.languages.add(language instanceof Language ? ((Language) language).getCode() : String.valueOf(language));
            }
        }
        return this;
    }

    /**
     * Requests are the same search when the video, keyword and languages match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SubtitleRequest)) {
            return false;
        }
        SubtitleRequest other = (SubtitleRequest) o;
        return Objects.equals(mediaItem, other.mediaItem) && TextUtils.equals(keyword, other.keyword)
                && languages.equals(other.languages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaItem, keyword, languages);
    }

    protected SubtitleRequest(Parcel in) {
        mediaItem = in.readParcelable(MediaItem.class.getClassLoader());
        keyword = in.readString();
        clientName = in.readString();
        languages = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaItem, flags);
        dest.writeString(keyword);
        dest.writeString(clientName);
        dest.writeStringList(languages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubtitleRequest> CREATOR = new Creator<SubtitleRequest>() {
        @Override
        public SubtitleRequest createFromParcel(Parcel in) {
            return new SubtitleRequest(in);
        }

        @Override
        public SubtitleRequest[] newArray(int size) {
            return new SubtitleRequest[size];
        }
    };
}
