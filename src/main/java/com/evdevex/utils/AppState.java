/*
 * Holds process-wide static configuration, session flags, ad settings and player state that other
 * classes read and write directly; AdConfig, for instance, uses adShowCounter and adShowInterval.
 * Every field is static and none is synchronized. The class has no instance fields, so serializing
 * an instance carries none of these values, because Java does not serialize static fields.
 */
package com.evdevex.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.common.models.RegistrationUserResp;
import app.common.models.UserInfo;
import app.common.models.UserSettings;
import app.models.Artist;
import app.models.EqualizerChangeEvent;
import app.models.Song;

public class AppState implements Serializable {
    private static final long serialVersionUID = 1L;

    // API configuration
    public static String apiUrl = "http://backend.example/api.php";

    // Application-level context
    public static Context appContext;

    /**
     * Stays null until some other code assigns it.
     */
    public static UserSettings userInfo;

    public static int currentCategory = 0;

    /**
     * Starts with five empty strings and "normal" as its last argument.
     */
    public static UserInfo defaultProfile = new UserInfo("", "", "", "", "", "normal");
    /**
     * These are boxed Booleans, so assigning null and then testing one in a condition throws
     * NullPointerException.
     */
    public static Boolean isLoggedIn = false;
    public static Boolean isFirstLaunch = true;


    // Song

    public static ArrayList<Song> songListNew = new ArrayList<>();
    public static ArrayList<Song> songListFull = new ArrayList<>();

    public static ArrayList<EqualizerChangeEvent> albumList = new ArrayList<>();
    public static ArrayList<RegistrationUserResp> userList = new ArrayList<>();

    /**
     * Only lastMessageId gets "" here; userName, userEmail and userPhone start as null.
     */
    public static String userName,userEmail,userPhone,lastMessageId = "";

    public static Boolean isRepeat = false;
    public static Boolean isShuffle = false;
    public static Boolean isPlayerReady = false;
    public static Boolean soundEnabled = false;
    public static Boolean isAppOpen = false;
    public static Boolean isStreaming = true;
    public static Boolean isOfflineTrack = false;
    public static Boolean autoPlayEnabled = true;
    public static Boolean shuffleEnabled = true;
    public static Boolean nativeAdsEnabled = true;
    public static Boolean downloadsEnabled = false;
    public static Boolean syncEnabled = false;
    public static Boolean updateRequired = true;
    public static Boolean debugEnabled = false;

    // --- Numeric Values ---
    public static String timeoutSeconds = "30";
    /**
     * These counters are held as strings, so callers must parse them before doing arithmetic.
     */
    public static String coinsBalance = "0";
    public static String pointsBalance = "0";
    public static String lastUpdateToken = "";
    public static String downloadCount = "0";
    public static String cacheKey = "";
    public static String viewCount = "0";

    // --- Text Values ---
    public static String shareText = "";
    public static String supportEmail = "";
    /**
     * This string is separate from AdConfig.adNetwork, so changing one does not change the other.
     */
    public static String adNetworkName = "admob";
    public static String currentVersion = "1";
    public static String adUnitPrefix = "";
    public static String termsUrl = "";

    public static int requestTimeoutMs = 55000;
    public static int retryDelayMs = 3000;
    /**
     * AdConfig.showAdForSlot adds one on every call and never resets it.
     */
    public static int adShowCounter = 0;
    public static int maxItems = 50;
    public static int nativeAdInterval = 6;

    // --- IDs and Keys ---
    public static String consentPublisherId = "";
    /**
     * AdConfig reads its own bannerAdUnitId and interstitialAdUnitId, not these two, so editing
     * them here does not change which ad units AdConfig loads.
     */
    public static String admobBannerId = "ca-app-pub-3940256099942544/6300978111";
    public static String admobInterstitialId = "ca-app-pub-3940256099942544/1033173712";

    public static int launchCount = 0;
    /**
     * Used as the divisor in AdConfig.showAdForSlot; 5 means every fifth call shows an
     * interstitial, and 0 would make that modulo throw.
     */
    public static int adShowInterval = 5;
    public static boolean playRequested  = false;
    public static boolean isPremium     = false;

    // Update check (from the status call)
    public static String updateUrl = "";

    // Push target: "0" means none
    public static Boolean isPush = false;
    /**
     * All six are declared in one statement; each ID defaults to "0" and each name to "".
     */
    public static String categoryId = "0", categoryName = "", artistId = "0", artistName = "", albumId = "0", albumName = "";

    // Player list, the playing index and the list it came from
    public static ArrayList<Song> itemsPrimary = new ArrayList<>();
    /**
     * Indexes itemsPrimary, so check that the list is non-empty before using it, because index 0
     * does not exist in an empty list.
     */
    public static int selectedIndex = 0;
    public static String currentSourceKey = "";
    public static Boolean playing = false;
    public static Boolean playlistChanged = false;

    public static ArrayList<Artist> artistList = new ArrayList<>();
    public static Boolean showTimer = true;
}
