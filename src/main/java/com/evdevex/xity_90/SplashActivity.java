/*
 * Shows a splash screen, fetches ad settings into the static AdConfig and AppState fields in the
 * background, and then chooses the next screen. A logged-in session goes through a
 * StatusCheckTask. Its callback either reports a rejection, opens an update page, or opens the
 * database and moves on. Other sessions move on after a fixed delay. The ad fetch runs on its own,
 * so the next screen can open before the ad settings arrive. Error dialogs for network and server
 * failures offer a retry that runs the status check again.
 */
package com.evdevex.xity_90;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;

import app.core.api.ApiClient;
import app.core.listener.ServiceListener;
import app.core.model.AdResponse;
import app.common.models.AdNetwork;
import app.core.task.StatusCheckTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * All three helpers are created in onCreate. checkVersion uses networkHelper and dataLoader,
     * so it must not run before onCreate has set them.
     */
    Preferences session;
    NetworkHelper networkHelper;
    DataLoader dataLoader;

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Exit finishes the activity.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this, R.style.ThemeDialog);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setCancelable(false);
        // Titles are compared as localized text, so callers must pass the same string resources.
        // For example, the server_error title gets a Try again button, while error_unauth_access
        // gets only Exit.
        if (title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.server_error))) {
            alertDialogBuilder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    checkVersion();
                }
            });
        }

        alertDialogBuilder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        alertDialogBuilder.show();
    }

    private void loadAdConfig() {
        // The call is queued asynchronously, and Retrofit on Android delivers its callbacks on the
        // main thread. The package name is passed as a literal, not read from getPackageName().
        ApiClient.getService().getAdSettings("com.evdevex.xity_90").enqueue(new Callback<AdResponse>() {
            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                // Settings change only when the HTTP call succeeds and the body reports success.
                // Otherwise the static fields keep their earlier values.
                if (response.isSuccessful()) {
                    AdResponse adConfig = response.body();
                    Log.d("Orwin", new Gson().toJson(adConfig));
                    if (adConfig.isSuccess()) {
                        String platform = adConfig.getData().getAdNetwork();
                        Log.d("Orwin", "ADNetwork : " + platform);

                        // Network names match without regard to case, so "AdMob" selects ADMOB. An
                        // unknown name leaves adNetwork unchanged, but the interval below is still
                        // read.
                        if (platform.equalsIgnoreCase("admob")) {
                            AdConfig.adNetwork = AdNetwork.ADMOB;
                            AdConfig.bannerAdUnitId = adConfig.getData().getAdIds().getAdmobBannerId();
                            AdConfig.interstitialAdUnitId = adConfig.getData().getAdIds().getAdmobInterstitialId();
                            Log.d("Orwin", AdConfig.interstitialAdUnitId);

                        } else if (platform.equalsIgnoreCase("unity")) {
                            AdConfig.adNetwork = AdNetwork.UNITY;
                            AdConfig.unityGameId = adConfig.getData().getAdIds().getUnityGameId();

                        } else if (platform.equalsIgnoreCase("appodeal")) {
                            AdConfig.adNetwork = AdNetwork.APPODEAL;
                            AdConfig.appodealKey = adConfig.getData().getAdIds().getAppKey();

                        } else if (platform.equalsIgnoreCase("unity_appodeal")) {
                            AdConfig.adNetwork = AdNetwork.UNITY_APPODEAL;
                            AdConfig.unityGameId = adConfig.getData().getAdIds().getUnityGameId();
                            AdConfig.appodealKey = adConfig.getData().getAdIds().getAppKey();
                        } else if (platform.equalsIgnoreCase("facebook")) {
                            AdConfig.adNetwork = AdNetwork.FACEBOOK;
                            AdConfig.appodealKey = adConfig.getData().getAdIds().getAppKey();
                            AdConfig.facebookBannerId = adConfig.getData().getAdIds().getFacebookBannerId();
                            AdConfig.facebookInterstitialId = adConfig.getData().getAdIds().getFacebookInterstitialId();
                        }

                        // The interval arrives as text. For example, "5" sets adShowInterval to 5,
                        // while "five" throws NumberFormatException, which is caught, so the
                        // previous interval stays.
                        String ADCount = adConfig.getData().getAdIds().getAdInterval();
                        try {
                            AppState.adShowInterval = Integer.parseInt(ADCount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Log.d("Orwin", "AdCount : " + AppState.adShowCounter);

                    }
                }
            }
        });
    }

    /**
     * Push targets are checked in the order category, artist, album, and the first id that is not
     * "0" wins. For example, with isPush true, categoryId "0" and artistId "12", the artist list
     * opens with id "12". Each id is dereferenced, so none may be null while isPush is true.
     */
    private void openNextScreen() {
        Intent intent;
        if (AppState.isPush && !AppState.categoryId.equals("0")) {
            intent = new Intent(this, SongByCatActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.categories));
            intent.putExtra("id", AppState.categoryId);
            intent.putExtra("name", AppState.categoryName);
        } else if (AppState.isPush && !AppState.artistId.equals("0")) {
            intent = new Intent(this, SongByCatActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.artist));
            intent.putExtra("id", AppState.artistId);
            intent.putExtra("name", AppState.artistName);
        } else if (AppState.isPush && !AppState.albumId.equals("0")) {
            intent = new Intent(this, SongByCatActivity.class);
            intent.putExtra("isPush", true);
            intent.putExtra("type", getString(R.string.albums));
            intent.putExtra("id", AppState.albumId);
            intent.putExtra("name", AppState.albumName);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Together with finish() below, this keeps the splash screen out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sets only the fullscreen flag, which hides the status bar.
     */
    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Runs on start for logged-in users and again from the dialogs' Try again button. With no
     * network it shows the no-connection dialog, and that dialog offers a retry.
     */
    public void checkVersion() {
        if (networkHelper.isNetworkAvailable()) {
            new StatusCheckTask(this, new ServiceListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String result, String status, String message) {
                    // Any result other than "1" shows the server error dialog, which includes a
                    // retry.
                    if (result.equals("1")) {
                        // "-1" and "-2" in status are the two rejection codes; any other value
                        // counts as accepted and continues to the version test.
                        if (status.equals("-1") || status.equals("-2")) {
                            // "-1" is handed to the helper's auth error handling. "-2" shows a
                            // dialog whose title gets no retry button, so the user can only exit.
                            if (status.equals("-1")) {
                                networkHelper.showAuthError(message);
                            } else {
                                showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // The version code is compared as text. For example, an installed code
                            // of 42 becomes "42", which matches a currentVersion of "42" but not
                            // "042".
                            String curver = "";
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                curver = String.valueOf(pInfo.versionCode);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            // A forced update applies only when the installed version differs
                            if (AppState.updateRequired && !AppState.currentVersion.equals(curver)) {
                                networkHelper.openUpdatePage(AppState.updateUrl);
                            } else {
                                // The database is opened only on this path, right before the next
                                // screen is started.
                                dataLoader.openDatabase();
                                openNextScreen();
                            }
                        }

                    } else {
                        showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }
            }).execute();
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.error_connect_net_tryagain));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();

        networkHelper = new NetworkHelper(this);
        session = new Preferences(this);
        dataLoader = new DataLoader(this);
        loadAdConfig();
        // A logged-in session must pass the status check first. Otherwise the app waits 3000 ms
        // and routes directly.
        if (session.isLoggedIn()) {
            checkVersion();
        } else {
            // The isFinishing check skips navigation if the activity is already closing when the
            // delay ends. The Handler posts to the looper of the thread running onCreate, which is
            // the main thread.
            new Handler().postDelayed(() -> { if (!isFinishing()) openNextScreen(); }, 3000);
        }
    }

}
