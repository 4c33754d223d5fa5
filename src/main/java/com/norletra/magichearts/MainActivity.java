/*
 * Hosts the game on Android: it sets up the core view, turns Core messages into dialogs, state
 * changes and ad handling, and runs two kinds of ads. A bottom banner is built lazily, on the
 * first resume or main-menu message, and animated in when it loads. Interstitials alternate
 * between AdMob and AdBuddiz. Level ends are counted, and every fourth one arms an interstitial
 * while none is pending. It is shown when the level-end animation finishes, and a started show
 * resets the count and switches provider.
 */
package com.norletra.magichearts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norletra.core.AdViewCtrl;
import com.norletra.core.Core;
import com.norletra.core.CoreActivity;
import com.norletra.core.CoreView;
import com.norletra.core.Debug;
import com.norletra.core.Renderer;
import com.norletra.core.TextureManager;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

public class MainActivity extends CoreActivity
{

    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String DEF_ADMOB_BANNER_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String DEF_ADMOB_INTERSTITIAL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    /**
     * Positions of the options-dialog items, rebuilt by each showMenuContext; an absent item keeps
     * -1, so no clicked index matches it.
     */
    protected int idRestartBoard = -1;
    protected int idNewBoard = -1;
    protected int idUndo = -1;
    protected int idJump = -1;
    protected int idMainMenu = -1;

    /**
     * Number of level ends needed to arm an interstitial.
     */
    private static int DEF_MAX_PLAYS_COUNT = 4;

    private AdView mAdView;
    private InterstitialAd mAdmobInterstitialAd;

    /**
     * True once an interstitial is ready to show: set directly for AdBuddiz, and by onAdLoaded for
     * AdMob.
     */
    private boolean mShouldShowInterstitialAd;
    /**
     * Exactly one of these two provider flags is true at a time; switchInterstitials swaps them.
     */
    private boolean mIsAdmobInterstitialActive;
    private boolean mIsAdBuddizInterstitialActive;
    /**
     * Level finishes plus failures since the last arm or reset.
     */
    private int mLevelFinishedFailedCounter;

    @Override
    protected void onMainCreate()
    {
        setContentView(R.layout.norletra_layout);
        setCoreView((CoreView) findViewById(R.id.id_norletra_view));
        keepScreenOn(true);
        Core.enableAds();
        Core.setMaxFps(30);

        // The first interstitial comes from AdBuddiz, and later ones alternate.
        mIsAdmobInterstitialActive = false;
        mIsAdBuddizInterstitialActive = true;

        createInterstitialAd();
        setAdCtrl(new BannerCtrl());
    }

    @Override
    protected void onInit()
    {
        super.onInit();

        Core.checkPackage("4@>]<2DFC@:5]>28:4962CED");
        Background.init(GameConfig.DEF_BKG_DELAY, 5);

        Renderer.setAntiAlias(true);

        TextureManager.load(R.drawable.main_title);

        Debug.inf(TAG, "Preloading finished");

        // Load sounds
        Resources.loadSounds();

        Core.changeState(new StateMainMenu(true));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Background.pause();

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Background.resume();

        // The first resume builds the banner, and later resumes restart the existing one.
        if (mAdView == null) {
            loadAds();
        } else {
            mAdView.resume();
        }
    }

    @Override
    public void onTerm()
    {
        super.onTerm();

        Background.term();

        // Nulling the field lets a later loadAds build a fresh banner.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    protected void loadAds()
    {
        // Core.showAd runs before the checks, so it runs even when ads are off or the banner
        // already exists.
        Core.showAd();

        if (!Core.areAdsEnabled()) {
            return;
        }

        // Makes repeated calls from onResume and the main-menu message build only one banner.
        if (mAdView != null) {
            return;
        }

        Debug.inf(TAG, "Ads enabled");

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(DEF_ADMOB_BANNER_UNIT_ID);
        mAdView.setBackgroundColor(Color.TRANSPARENT);

        final RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.id_norletra_relative_layout);
        layout.addView(mAdView, adParams);

        final AdRequest adRequest = new AdRequest.Builder().build();

        // Each successful load shows the banner with a newly picked entry animation.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.clearAnimation();
                mAdView.startAnimation(getAdAnimation());
            }
        });

        mAdView.loadAd(adRequest);
    }

    protected boolean isPhone()
    {
        // True only when both dimensions fit within 480×800; a 480×854 screen counts as not a
        // phone.
        if ((Renderer.getWidth() <= 480)
                && (Renderer.getHeight() <= 800)) {
            return true;
        } else {
            return false;
        }
    }

    protected Animation getAdAnimation()
    {
        final int MAX_ANIMS = 4;
        final int ANIMATION_DURATION = 1500;
        Animation anim = null;

        // Picks one of four entry effects with equal chance; each lasts 1500 ms, accelerates, and
        // keeps its end state through setFillAfter.
        int animId = Core.getRandom().nextInt(MAX_ANIMS);

        switch (animId) {
            case 0:
                // Fade In
                anim = new AlphaAnimation(0, 1);
                anim.setDuration(ANIMATION_DURATION);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                break;

            case 1:
                // From bottom to top
                anim = new TranslateAnimation(0, 0, Core.getAdHeight(), 0);
                anim.setDuration(ANIMATION_DURATION);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                break;

            case 2:
                // From left to right
                anim = new TranslateAnimation(-Renderer.getWidth(), 0, 0, 0);
                anim.setDuration(ANIMATION_DURATION);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                break;

            case 3:
                // From right to left
                anim = new TranslateAnimation(Renderer.getWidth(), 0, 0, 0);
                anim.setDuration(ANIMATION_DURATION);
                anim.setFillAfter(true);
                anim.setInterpolator(new AccelerateInterpolator());
                break;
        }

        return anim;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returns true only when the game allows the menu; instead of filling the platform menu,
        // it opens its own item dialog.
        boolean showMenu = false;

        if (GameManager.getInstance().isOptionsMenuEnabled()) {
            showMenuContext();
            showMenu = true;
        }

        return showMenu;
    }

    @Override
    protected void onMessage(int messageId, Object data)
    {
        switch (messageId)
        {
            case GameConfig.DEF_MSG_DLG_SETTINGS:
                showSettingsDialog();
                break;

            case GameConfig.DEF_MSG_MAIN_MENU_LOADED:
                // Builds the banner here too, in case onResume has not done so yet.
                loadAds();
                break;

            case GameConfig.DEF_MSG_DLG_HELP:
                showHelpDialog();
                break;

            case GameConfig.DEF_MSG_DLG_MENU_CONTEXT:
                showMenuContext();
                break;

            case GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_APP:
                confirmationExitApp();
                break;

            case GameConfig.DEF_MSG_DLG_CONFIRMATION_EXIT_GAME:
                confirmationExitGame();
                break;

            case GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_APP:
                showConfirmationDialog(DlgBackConfirmation.STATE_EXIT_APP);
                break;

            case GameConfig.DEF_MSG_DLG_SHOW_CONFIRMATION_EXIT_GAME:
                showConfirmationDialog(DlgBackConfirmation.STATE_EXIT_GAME);
                break;

            // Level finished or failed
            case GameConfig.DEF_MSG_GAME_LEVEL_FINISHED:
            // Both outcomes count the same toward the interstitial threshold.
            case GameConfig.DEF_MSG_GAME_LEVEL_FAILED:
                onLevelFinishedFailed();
                break;

            // Level finished/failed animation finished
            case GameConfig.DEF_MSG_GAME_LEVEL_ANIMATION_FINISHED:
                // The interstitial waits for this message, so it appears after the level-end
                // animation and not over it.
                onLevelFinishedFailedAnimationFinished();
                break;
        }
    }

    protected void showHelpDialog()
    {
        final DlgHelp dialog = new DlgHelp(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }


    protected void showSettingsDialog()
    {
        final DlgSettings dialog = new DlgSettings(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    protected void showJumpLevelDialog()
    {
        final DlgJumpLevel dialog = new DlgJumpLevel(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    protected void showConfirmationDialog(int dlgState)
    {
        final DlgBackConfirmation dialog = new DlgBackConfirmation(this, dlgState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    protected void confirmationExitApp()
    {
        quit();
    }

    protected void confirmationExitGame()
    {
        // The state change happens under Core's lock, as the menu actions below do.
        synchronized (Core.getLock())
        {
            Core.changeState(new StateMainMenu(true));
        }
    }

    protected void showMenuContext()
    {
        int counter = 0;

        idRestartBoard = -1;
        idNewBoard = -1;
        idUndo = -1;
        idJump = -1;
        idMainMenu = -1;

        // Item order is undo (optional), restart, new board, jump (optional), main menu; for
        // example, no undo with jump gives restart 0, new board 1, jump 2, main menu 3, and an
        // array of length 4.
        if (GameManager.getInstance().isUndoOptionsMenu())
            idUndo = counter++;
        idRestartBoard = counter++;
        idNewBoard = counter++;
        if(GameManager.getInstance().isPrevOptionsMenu() ||
                GameManager.getInstance().isNextOptionsMenu())
            idJump = counter++;
        idMainMenu = counter++;

        CharSequence[] items = new CharSequence[counter];

        if (idJump != -1)
            items[idJump] = Core.getString(R.string.IDS_MENU2_CHANGE);

        if (idRestartBoard != -1)
            items[idRestartBoard] = Core.getString(R.string.IDS_MENU2_RESTART);

        if (idNewBoard != -1)
            items[idNewBoard] = Core.getString(R.string.IDS_MENU2_NEW_BOARD);

        if (idUndo != -1)
            items[idUndo] = Core.getString(R.string.IDS_MENU2_UNDO);

        if (idMainMenu != -1)
            items[idMainMenu] = Core.getString(R.string.IDS_MENU2_MAIN_MENU);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both cancelling and picking an item call Core.hideDlg.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                Core.hideDlg();
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item)
            {
                Core.hideDlg();
                // Sound 3 is the same click that MenuHandlerFx plays on a menu release.
                Resources.playSound(3, 0);

                // Game actions run under Core's lock; the jump choice opens a further dialog
                // instead of acting directly.
                synchronized (Core.getLock())
                {
                    if (item == idJump) {
                        showJumpLevelDialog();
                    } else if (item == idRestartBoard) {
                        GameManager.getInstance().resetBoard();
                    } else if (item == idNewBoard) {
                        GameManager.getInstance().newBoard();
                    } else if (item == idUndo) {
                        GameManager.getInstance().undoMove();
                    } else if (item == idMainMenu) {
                        Core.changeState(new StateMainMenu(true));
                    }
                }

                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void createInterstitialAd() {
        // Set up once; AdMob requests are made later by loadAdmobInterstitialAd, while AdBuddiz
        // starts caching now.
        mAdmobInterstitialAd = new InterstitialAd(this);
        mAdmobInterstitialAd.setAdUnitId(DEF_ADMOB_INTERSTITIAL_UNIT_ID);
        mAdmobInterstitialAd.setAdListener(new InterstitialAdListener());

        AdBuddiz.cacheAds(this);
        AdBuddiz.setDelegate(new AdBuddizInterstitialDelegate());
    }

    /**
     * Only the active provider is acted on, since exactly one flag is set.
     */
    private void loadInterstitialAd() {
        if (mIsAdmobInterstitialActive) {
            loadAdmobInterstitialAd();
        }

        if (mIsAdBuddizInterstitialActive) {
            loadAdBuddizInterstitialAd();
        }
    }

    /**
     * Returns whether a show started; AdMob returns false when nothing has loaded yet, which
     * leaves mShouldShowInterstitialAd set so the next animation end tries again.
     */
    private boolean showInterstitialAd() {
        boolean result = false;

        if (mIsAdmobInterstitialActive) {
            result = showAdmobInterstitialAd();
        } else if (mIsAdBuddizInterstitialActive) {
            result = showAdBuddizInterstitialAd();
        }

        return result;
    }

    private void loadAdmobInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdmobInterstitialAd.loadAd(adRequest);
    }

    private boolean showAdmobInterstitialAd() {
        boolean result = false;

        if (mAdmobInterstitialAd.isLoaded()) {
            mAdmobInterstitialAd.show();
            result = true;
        }

        return result;
    }

    /**
     * AdBuddiz was told to cache ads in createInterstitialAd, so arming it needs no request.
     */
    private void loadAdBuddizInterstitialAd() {
        mShouldShowInterstitialAd = true;
    }

    /**
     * Always reports success; a failed show arrives later through didFailToShowAd.
     */
    private boolean showAdBuddizInterstitialAd() {
        AdBuddiz.showAd(this);

        return true;
    }

    /**
     * Counting pauses while an interstitial is pending. Trace: with AdBuddiz active, the fourth
     * level end arms it and zeroes the counter. After that level's animation it is shown and the
     * provider switches to AdMob. Four more ends request an AdMob ad, which is shown after the
     * first animation end that follows its load.
     */
    private void onLevelFinishedFailed() {
        if (!mShouldShowInterstitialAd) {
            mLevelFinishedFailedCounter++;

            if (mLevelFinishedFailedCounter >= DEF_MAX_PLAYS_COUNT) {
                loadInterstitialAd();
                mLevelFinishedFailedCounter = 0;
            }
        }
    }

    private void onLevelFinishedFailedAnimationFinished() {
        // The && skips showing when nothing is armed, and the provider switches only after a show
        // has started.
        if (mShouldShowInterstitialAd && showInterstitialAd()) {
            resetInterstitials();
            switchInterstitials();
        }
    }

    private void resetInterstitials() {
        mShouldShowInterstitialAd = false;
        mLevelFinishedFailedCounter = 0;
    }

    /**
     * Flips which provider is used next, keeping exactly one active.
     */
    private void switchInterstitials() {
        if (mIsAdBuddizInterstitialActive) {
            mIsAdmobInterstitialActive = true;
            mIsAdBuddizInterstitialActive = false;
        } else {
            mIsAdmobInterstitialActive = false;
            mIsAdBuddizInterstitialActive = true;
        }
    }

    /**
     * Core's ad messages show and hide the bottom banner once it exists.
     */
    private class BannerCtrl implements AdViewCtrl {
        @Override
        public void showAd() {
            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hideAd() {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        }

        @Override
        public void enableTestAds() {
            // The game asks for no test ads.
        }

        @Override
        public int getAdHeight() {
            // 0 until the banner has been built.
            return (mAdView != null) ? mAdView.getHeight() : 0;
        }
    }

    private class AdBuddizInterstitialDelegate implements AdBuddizDelegate {
        @Override
        public void didCacheAd() {

        }

        @Override
        public void didShowAd() {

        }

        /**
         * Clears the pending flag and the counter so counting starts over; the provider has still
         * been switched, because showAdBuddizInterstitialAd returned true.
         */
        @Override
        public void didFailToShowAd(AdBuddizError error) {
            resetInterstitials();
        }

        @Override
        public void didClick() {

        }

        @Override
        public void didHideAd() {

        }
    }

    /**
     * AdMob callbacks: a loaded ad arms the interstitial, and a failed load disarms it and
     * restarts the count.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            mShouldShowInterstitialAd = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, "onFailedToReceiveAd (" + errorCode + ")");

            resetInterstitials();
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }
    }

}
