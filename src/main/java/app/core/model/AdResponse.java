/*
 * Gson maps the ad settings reply onto these nested classes using the @SerializedName keys. The
 * top level holds a success flag and a data object. Data groups the network name, the ad ids, the
 * notification app id, poll info, a popup list and a survey. Every field is private with only a
 * getter, so the objects stay read-only after parsing. Keys absent from the JSON leave object
 * fields null.
 */
package app.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The backend's ad settings: network and ids, notification app id, update poll, popups, survey.
 */
public class AdResponse {
    /**
     * A primitive, so a reply without this key parses as false rather than null.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("data")
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("ad_network")
        private String adNetwork;
        /**
         * Nested object; it is null when the key is absent, so each getter on Data can return
         * null.
         */
        @SerializedName("ad_ids")
        private AdIds adIds;
        @SerializedName("notification")
        private Notification notification;
        @SerializedName("poll_info")
        private PollInfo pollInfo;
        /**
         * Gson builds this from a JSON array: null if the key is missing, empty if the array is
         * empty.
         */
        @SerializedName("popups")
        private List<Popup> popups;
        @SerializedName("survey")
        private Survey survey;

        public String getAdNetwork() {
            return adNetwork;
        }

        public AdIds getAdIds() {
            return adIds;
        }

        public Notification getNotification() {
            return notification;
        }

        public PollInfo getPollInfo() {
            return pollInfo;
        }

        public List<Popup> getPopups() {
            return popups;
        }

        public Survey getSurvey() {
            return survey;
        }
    }

    /**
     * All ids are plain strings taken as sent; an id missing from the reply stays null.
     */
    public static class AdIds {
        @SerializedName("admob_banner_id")
        private String admobBannerId;
        @SerializedName("admob_interstitial_id")
        private String admobInterstitialId;
        @SerializedName("unity_game_id")
        private String unityGameId;
        @SerializedName("app_key")
        private String appKey;
        @SerializedName("facebook_banner_id")
        private String facebookBannerId;
        @SerializedName("facebook_interstitial_id")
        private String facebookInterstitialId;
        /**
         * Kept as text, not a number, so a caller needing an interval has to parse it, and a
         * non-numeric value fails only at that point.
         */
        @SerializedName("ad_interval")
        private String adInterval;

        public String getAdmobBannerId() {
            return admobBannerId;
        }

        public String getAdmobInterstitialId() {
            return admobInterstitialId;
        }

        public String getUnityGameId() {
            return unityGameId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getFacebookBannerId() {
            return facebookBannerId;
        }

        public String getFacebookInterstitialId() {
            return facebookInterstitialId;
        }

        public String getAdInterval() {
            return adInterval;
        }
    }

    public static class Notification {
        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }
    }

    public static class PollInfo {
        @SerializedName("status")
        private String status;
        /**
         * count, cancelable and status are strings too; any numeric or boolean meaning has to be
         * parsed by the reader.
         */
        @SerializedName("count")
        private String count;
        @SerializedName("message")
        private String message;
        @SerializedName("url")
        private String url;
        @SerializedName("cancelable")
        private String cancelable;

        public String getStatus() {
            return status;
        }

        public String getCount() {
            return count;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public String getCancelable() {
            return cancelable;
        }
    }

    public static class Popup {
        /**
         * Text, like the other flags here, not a JSON boolean.
         */
        @SerializedName("closable")
        private String closable;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("description")
        private String description;
        @SerializedName("link")
        private String link;

        public String getClosable() {
            return closable;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * Both values are strings; a missing survey object makes getSurvey return null.
     */
    public static class Survey {
        @SerializedName("status")
        private String status;
        @SerializedName("api_key")
        private String apiKey;

        public String getStatus() {
            return status;
        }

        public String getApiKey() {
            return apiKey;
        }
    }
}
