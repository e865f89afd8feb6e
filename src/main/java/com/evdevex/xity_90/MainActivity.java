/*
 * Main screen of a music player app. It hosts a navigation drawer whose items either swap content
 * fragments into one container or open other activities. On creation it starts an asynchronous
 * fetch of remote ad settings and then runs either an online status check or an offline start. The
 * settings response fills the ad network fields on adController, initialises OneSignal, and shows
 * an update dialog, a random promotional popup, or neither, plus an optional survey. The update
 * dialog keeps its message, URL and forceUpdate flag in fields so onResume can show it again.
 * navigationView, slidingPanel, currentDialog and startupManager are inherited fields and are used
 * only after super.onCreate.
 */
package com.evdevex.xity_90;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.ConsentManager;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;

import com.google.gson.Gson;
import app.core.api.ApiClient;
import app.common.listeners.ConsentListener;
import app.core.listener.ServiceListener;
import app.common.models.AdNetwork;
import app.core.model.AdResponse;
import app.core.task.StatusCheckTask;
import app.ui.DashboardFragment;
import app.ui.DownloadFragment;
import app.ui.LatestFragment;
import app.ui.SongsFragment;
import app.survey.SurveyManager;
import app.config.SdkConfig;

import e.c.c.d_2;
import e.c.c.e_2;
import e.c.c.h_2;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.EventListener;
import java.util.List;
import java.util.Random;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Support fragment manager, assigned in onCreate and shared by showFragment and onBackPressed,
     * so neither may run before onCreate.
     */
    FragmentManager fragmentManager;
    NetworkHelper dataHelper;
    ConsentManager consentManager;
    /**
     * Saved by showUpdateDialog together with updateUrl so onResume can rebuild the same dialog.
     */
    private String updateMessage;
    private String updateUrl;
    /**
     * Parsed from the poll info count in loadAdConfig; the update dialog appears only when it is
     * above 3, and onResume checks it again.
     */
    int pollCount;
    private boolean forceUpdate;
    /**
     * Filled asynchronously by loadAdConfig; ad calls made before the response arrives see
     * whatever defaults AdConfig starts with.
     */
    private AdConfig adController = new AdConfig();

    /**
     * Requests an ad for slot 0 tagged "back" before the confirmation appears. Exit finishes the
     * activity; cancel has an empty listener, so the button only closes the dialog.
     */
    private void showExitDialog(){
        adController.showAdForSlot(this, 0, "back");
        AlertDialog.Builder builder;
        // The ThemeDialog style is applied only on Lollipop and above; older devices get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        else
            builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Requests ad settings for this package through Retrofit, whose Android callbacks arrive on
     * the main thread, so the UI calls below are allowed. A network failure is ignored and leaves
     * all ad settings unchanged.
     */
    private void loadAdConfig(){
        Call<AdResponse> call = ApiClient.getService().getAdSettings("com.evdevex.xity_90");
        call.enqueue(new Callback<AdResponse>() {
            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                if (response.isSuccessful()) {
                    AdResponse adResponse = response.body();
                    Log.d("Velkor", new Gson().toJson(adResponse));
                    // A non-2xx response or a false success flag skips every step below, including
                    // notifications, popups and surveys.
                    if (adResponse.isSuccess()) {
                        //Ad Settings Found
                        String adNetwork = adResponse.getData().getAdNetwork();
                        Log.d("Velkor","ADNetwork : "+adNetwork);
                        // Networks are matched case-insensitively. An unknown name leaves
                        // adController.adNetwork as it was, but the interval, notifications,
                        // popups and survey are still processed.
                        if (adNetwork.equalsIgnoreCase("admob")) {
                            adController.adNetwork = AdNetwork.ADMOB;
                            adController.bannerAdUnitId = adResponse.getData().getAdIds().getAdmobBannerId();
                            adController.interstitialAdUnitId = adResponse.getData().getAdIds().getAdmobInterstitialId();
                            Log.d("Velkor",adController.interstitialAdUnitId);
                        } else if (adNetwork.equalsIgnoreCase("unity")) {
                            adController.adNetwork = AdNetwork.UNITY;
                            adController.unityGameId = adResponse.getData().getAdIds().getUnityGameId();
                        } else if (adNetwork.equalsIgnoreCase("appodeal")) {
                            adController.adNetwork = AdNetwork.APPODEAL;
                            adController.appodealKey = adResponse.getData().getAdIds().getAppKey();
                        } else if (adNetwork.equalsIgnoreCase("unity_appodeal")) {
                            adController.adNetwork = AdNetwork.UNITY_APPODEAL;
                            adController.unityGameId = adResponse.getData().getAdIds().getUnityGameId();
                            adController.appodealKey = adResponse.getData().getAdIds().getAppKey();
                        }else if(adNetwork.equalsIgnoreCase("facebook")){
                            // The facebook case also copies the app key into appodealKey, along
                            // with the two Facebook unit ids.
                            adController.adNetwork = AdNetwork.FACEBOOK;
                            adController.appodealKey = adResponse.getData().getAdIds().getAppKey();
                            adController.facebookBannerId = adResponse.getData().getAdIds().getFacebookBannerId();
                            adController.facebookInterstitialId = adResponse.getData().getAdIds().getFacebookInterstitialId();
                        }
                        String adInterval = adResponse.getData().getAdIds().getAdInterval();

                        // A non-numeric interval keeps the previous AppState.adShowInterval; for
                        // example "3" sets it to 3.
                        try {
                            AppState.adShowInterval = Integer.parseInt(adInterval);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                        Log.d("Velkor","AdCount : "+AppState.adShowCounter);
                        //Initialize OneSignal With AppId
                        initNotifications(adResponse.getData().getNotification().getAppId());
                        // First interstitial attempt, made as soon as the configuration has been
                        // applied; onResume makes the same call with the same false argument.
                        adController.showInterstitial(MainActivity.this, false);

                       //Poll Info

                        AdResponse.PollInfo pollInfo = adResponse.getData().getPollInfo();
                        // Only an active poll (status "1") with a count above 3 replaces the popup
                        // with the update dialog: count "5" shows the dialog, count "2" falls
                        // through to a random popup. A missing poll or any other status also goes
                        // to the popup.
                        if(pollInfo!=null && pollInfo.getStatus().equals("1")){
                            pollCount = Integer.parseInt(pollInfo.getCount());
                            if(pollCount>3){
                                showUpdateDialog(
                                        pollInfo.getMessage(),
                                        pollInfo.getUrl(),
                                        pollInfo.getCancelable()
                                );
                            }else {
                                List<AdResponse.Popup> popups = adResponse.getData().getPopups();
                                boolean show = (popups != null) && (popups.size() > 0);
                                if (show) {
                                    Random rand = new Random();
                                    // nextInt(size) returns 0 to size-1, so a list of 3 popups
                                    // gives index 0, 1 or 2; a null or empty list shows nothing.
                                    int n = rand.nextInt(popups.size());
                                    showCustomPopup(popups.get(n));
                                }
                            }
                        }else{
                            List<AdResponse.Popup> popups = adResponse.getData().getPopups();
                            boolean show = (popups != null) && (popups.size() > 0);
                            if(show){
                                Random rand = new Random();
                                int n = rand.nextInt(popups.size());
                                showCustomPopup(popups.get(n));
                            }
                        }
                        // The survey check runs independently of the poll and popup branch, so a
                        // survey can start alongside either dialog.
                        if(adResponse.getData().getSurvey()!=null){
                            if(adResponse.getData().getSurvey().getStatus().equals("1")){
                                showPollFish(adResponse.getData().getSurvey().getApiKey());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the survey configuration from the server key and attaches a listener whose two
     * callbacks only write log lines. It enables test mode and passes e_2.MIDDLE_RIGHT as the
     * style before handing the config to SurveyManager.start.
     */
    private void showPollFish(String apiKey){
        Log.d("Velkor","Poll Fish "+apiKey);
        SdkConfig.Builder builder = new SdkConfig.Builder(apiKey);
        builder.setListener(new d_2() {
            @Override
            public void a() {
                Log.d("Velkor","Poll Fish not vailabel");
            }

            @Override
            public void b(h_2 result) {
                Log.d("Velkor","Poll Fish AVailabel");
            }
        });
        builder.setTestMode(true);
        builder.setStyleConfig(e_2.MIDDLE_RIGHT);
        SurveyManager.start(this, builder.build());
    }

    /**
     * The dashboard title makes showFragment replace the container instead of stacking, so the
     * dashboard becomes the base with no back-stack entry; the home item is then highlighted.
     */
    private void showDashboard() {
        String title = getResources().getString(R.string.dashboard);
        showFragment(new DashboardFragment(), title, fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * The whole body is wrapped in one try block, so any failure while inflating or building the
     * popup is only logged and no popup appears.
     */
    private void showCustomPopup(AdResponse.Popup popup) {
       try {
           LayoutInflater inflater = LayoutInflater.from(this);
           View view = inflater.inflate(R.layout.custom_popup, null);

           // Create the alert dialog object via builder
           AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();

           // This line is necessary to remove the default dialog background
           alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

           // This sets our custom layout to be used in dialog
           alertDialog.setView(view);


           //link views
           Button yes = view.findViewById(R.id.yes);
           Button no = view.findViewById(R.id.close);
           TextView description = view.findViewById(R.id.description);
           AppCompatImageView appCompatImageView = view.findViewById(R.id.image);

           // A closable value other than "1" removes the close button, leaving only the action
           // button.
           if (!popup.getClosable().equals("1")) {
               no.setVisibility(View.GONE);
           }
           // Glide loads the remote image asynchronously and shows the placeholder drawable until
           // it arrives.
           Glide.with(this)
                   .load(popup.getImageUrl())
                   .centerCrop()
                   .placeholder(R.drawable.placeholder)
                   .into(appCompatImageView);
           description.setText(popup.getDescription());
           // The dialog is dismissed before the link opens; if no app can handle the link, the
           // exception is only logged and the dialog stays closed.
           yes.setOnClickListener(v -> {
               alertDialog.dismiss();
               try {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(popup.getLink())));
               } catch (ActivityNotFoundException anfe) {
                   anfe.printStackTrace();
               }
           });
           no.setOnClickListener(v -> alertDialog.dismiss());
           alertDialog.show();
       }catch (Exception e){
           e.printStackTrace();
       }

    }

    /**
     * setCancelable(false) stops back presses and outside touches from dismissing the dialog, so
     * it closes only through its buttons.
     */
    private void showUpdateDialog(String message,String url,String cancelable) {
        updateMessage = message;
        updateUrl = url;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The update button closes the dialog and opens the URL. forceUpdate keeps the value set
        // below, so a forced update shows again when the user returns.
        builder.setPositiveButton(getString(R.string.update), (dialog, id) -> {
            dialog.cancel();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        });
        // When cancelable is "1" the dialog gets a cancel button and forceUpdate is cleared. Any
        // other value leaves only the update button and sets forceUpdate, so onResume shows the
        // dialog again.
        if (cancelable.equals("1")) {
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.cancel();
            });
            forceUpdate = false;
        } else {
            forceUpdate = true;
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Turns on verbose OneSignal log output while keeping in-app visual alerts off. It initialises
     * with the application context before appId is passed to v1, an order the SDK needs before an
     * app id is accepted.
     */
    private void initNotifications(String appId) {
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal Initialization
        OneSignal.initWithContext(
                getApplicationContext());
        OneSignal.v1(appId);
    }

    /**
     * Runs StatusCheckTask and reacts in onEnd. Status "-2" shows maintenance, "-1" shows an
     * unauthorised-access error, and any other status goes to the version check and then to
     * consent and online startup.
     */
    public void checkAppStatus() {
        StatusCheckTask serv = new StatusCheckTask(MainActivity.this, new ServiceListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd(String result, String status, String message) {
                if (status.equals("-1") || status.equals("-2")) {
                    if(status.equals("-2")) {
                        dataHelper.showMaintenance(message);
                    }else{
                        dataHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    }
                } else {
                    String versionCode = "";
                    try {
                        // versionCode is converted to a string so it can be compared with the
                        // string AppState.currentVersion.
                        versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // When the flag is set, the installed versionCode must equal
                    // AppState.currentVersion. Otherwise only the update screen is shown and
                    // online startup is skipped.
                    if(AppState.updateRequired) {
                        if (!AppState.currentVersion.equals(versionCode)) {
                            dataHelper.openUpdatePage(AppState.updateUrl);
                        } else {
                            consentManager.requestConsentInfo();
                            startupManager.startOnline();
                        }
                    }else{
                        consentManager.requestConsentInfo();
                        startupManager.startOnline();
                    }
                }

            }
        });
        // execute starts the task; onEnd runs later with the result, so the online startup never
        // happens inside this call.
        serv.execute();
    }

    /**
     * Clears the back stack and shows the fragment under its title, which doubles as its tag and
     * back-stack name that onBackPressed reads back. The dashboard replaces the container. Any
     * other fragment is added over the hidden current one and recorded on the back stack, so back
     * returns to it.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fm) {
        // popBackStack is asynchronous and only queues pops, so the count stays the same through
        // the loop; with 2 entries, 2 pops are queued.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!title.equals(getString(R.string.dashboard))) {
            // The fragment to hide is taken from getFragments() at the index equal to the
            // back-stack count read before the queued pops run; with no entries that is index 0.
            ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
            ft.add(R.id.fragment, fragment, title);
            ft.addToBackStack(title);
        } else {
            ft.replace(R.id.fragment, fragment, title);
        }
        ft.commit();
        getSupportActionBar().setTitle(title);
        // Collapses an expanded player panel so the new fragment is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Fragment items go through showFragment and settings or suggestions start separate
        // activities. The drawer closes in every case, and returning true marks the item as
        // selected.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_home:
                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_allsongs:
                showFragment(new SongsFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            // The favourite item shows a LatestFragment titled with the favourite string.
            case R.id.nav_favourite:
                showFragment(new LatestFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_downloads:
                showFragment(new DownloadFragment(), getString(R.string.downloads), fragmentManager);
                break;
            case R.id.nav_settings:
                Intent iSetting = new Intent(this, SettingActivity.class);
                startActivity(iSetting);
                break;
            case R.id.nav_suggest:
                Intent iSuggest = new Intent(this, SuggestionActivity.class);
                startActivity(iSuggest);
                break;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public Boolean checkPermission() {
        boolean storageGranted = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!storageGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 1);
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Each back press undoes one layer in this order: open drawer, showing dialog, expanded
        // player panel, stacked fragment. Only when none applies does it offer to exit.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if ((currentDialog != null) && currentDialog.isShowing()) {
            currentDialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // The title to restore is the tag of the fragment at index count minus 1; tags are the
            // titles set by showFragment. With one entry this reads index 0.
            String title = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
            // Returning to any of the home-group titles re-checks the home item in the drawer.
            if (title.equals(getString(R.string.dashboard))
                    || title.equals(getString(R.string.home))
                    || title.equals(getString(R.string.categories))
                    || title.equals(getString(R.string.latest))) {
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(title);
            // super.onBackPressed pops the top back-stack entry, undoing the add and hide done by
            // showFragment.
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because the inherited views used below are only available
        // after it.
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, contentFrame);
        navigationView.getMenu();
        // Started early; its response arrives asynchronously, usually after the rest of onCreate
        // has finished.
        loadAdConfig();
        AppState.isAppOpen = true;
        dataHelper = new NetworkHelper(this);
        dataHelper.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        consentManager = new ConsentManager(this,new ConsentListener() {
            @Override
            public void onConsentUpdate() {

            }
        });
        // Online, consent and online startup wait for checkAppStatus to report a usable status.
        // Offline, consent is requested and the offline setup steps run at once.
        if (dataHelper.isNetworkAvailable()) {
            checkAppStatus();
        } else {
            consentManager.requestConsentInfo();
            startupManager.startOffline();
            prepareOffline();
            finishOfflineSetup();
        }
        // The dashboard is shown in both branches, without waiting for the status check.
        showDashboard();
        AppState.launchCount = new Preferences(this).getLaunchCount();
    }

    @Override
    protected void onDestroy() {
        // The player service is stopped only when a player exists and is paused, so active
        // playback continues after this activity is destroyed.
        SimpleExoPlayer player = PlayerService.player;
        AppState.isAppOpen = false;
        if (player != null && !player.isPlaying()) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean grantStorage = true;
        // Request code 1 matches checkPermission. Only the first result, storage, is examined, and
        // a denial only shows a toast.
        if (requestCode == 1) {
            grantStorage = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!grantStorage) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An interstitial is attempted on every resume, including the first one after onCreate.
        adController.showInterstitial(this, false);
        // A forced update with poll count above 3 is shown again on each resume. Passing "0" keeps
        // it non-cancelable and keeps forceUpdate true.
        if(forceUpdate){
            if(pollCount>3){
                showUpdateDialog(
                        updateMessage,
                        updateUrl,
                        "0"
                );
            }
        }
    }
}
