package com.dalvevio.msegatey.PagerAdapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a message list: a message, or an "Adview" placeholder whose message is "Adview".
 */
public final class PostListNews implements Parcelable {
    public String message;
    public String author;
    public String objectId;
    public String categoryName;
    public int categoryId;
    public int favorite;
    public int isNew;
    public int stars;
    public int usersRate;
    public int status;
    public int flag;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public PostListNews(Parcel in) {
        message = in.readString();
        author = in.readString();
        objectId = in.readString();
        categoryName = in.readString();
        categoryId = in.readInt();
        favorite = in.readInt();
        isNew = in.readInt();
        stars = in.readInt();
        usersRate = in.readInt();
        status = in.readInt();
        flag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(message);
        out.writeString(author);
        out.writeString(objectId);
        out.writeString(categoryName);
        out.writeInt(categoryId);
        out.writeInt(favorite);
        out.writeInt(isNew);
        out.writeInt(stars);
        out.writeInt(usersRate);
        out.writeInt(status);
        out.writeInt(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostListNews> CREATOR = new Creator<PostListNews>() {
        @Override
        public PostListNews createFromParcel(Parcel in) {
            return new PostListNews(in);
        }

        @Override
        public PostListNews[] newArray(int size) {
            return new PostListNews[size];
        }
    };
}
