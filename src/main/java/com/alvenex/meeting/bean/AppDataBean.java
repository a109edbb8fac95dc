/*
 * Holds the server's answer listing the apps a device may open (ApiService.queryAppsByDeviceId);
 * each DataBean carries a name, a url and an icon URL and can travel in a Parcel between
 * components.
 */
package com.alvenex.meeting.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The apps that a device may open.
 */
public class AppDataBean extends BaseResponse {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Parcelable {
        private String name;
        private String url;
        private String iconUrl;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        /**
         * Reads the fields in the order that writeToParcel writes them, name, url, iconUrl;
         * changing one order without the other mixes the fields up.
         */
        protected DataBean(Parcel in) {
            name = in.readString();
            url = in.readString();
            iconUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(iconUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets Android rebuild a DataBean, or an array of them, from a Parcel.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
