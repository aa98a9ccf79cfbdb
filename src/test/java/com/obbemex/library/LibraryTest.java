/*
 * Robolectric tests that drive the library helpers and some app classes against the app's own
 * resources. They cover store page intents, ad setup, language selection, the rating prompt and
 * its screen, the settings preferences, saving a taken picture, and the picture selector's file,
 * version and screen helpers. Started activities are read back from the shadow application.
 * Several checks depend on the application's onCreate having set up the store first.
 */
package com.obbemex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obbemex.library.ads.AdsHelper;
import com.obbemex.library.apprater.AppRaterActivity;
import com.obbemex.library.apprater.AppRaterDB;
import com.obbemex.library.apprater.AppRaterManager;
import com.obbemex.library.apprater.Store;
import com.obbemex.library.helpers.language.LanguageLibrary;
import com.obbemex.library.helpers.others.Benchmark;
import com.obbemex.library.ui.preferences.MyPreferenceCategory;
import com.obbemex.library.ui.preferences.VersionPreference;
import com.obbemex.passportphoto.Photo;
import com.obbemex.passportphoto.PicturePreview;
import com.obbemex.passportphoto.R;
import com.obbemex.passportphoto.pictureselector.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The app under test; every started activity and toast is recorded on its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes and removes the oldest recorded start, so each call must follow exactly one start;
     * with none recorded, it fails with a NullPointerException.
     */
    private String nextPage() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /**
     * Matches the message the resource helpers build for an unknown name; asserting on Exception
     * also accepts their NullPointerException.
     */
    private static void assertMissing(String name, org.junit.function.ThrowingRunnable page) {
        assertEquals("Resource not found Exception " + name,
                assertThrows(Exception.class, page).getMessage());
    }

    @Test
    public void storeOpensTheAppsPlayPages() throws Exception {
        // MyApplication has run Store.init(LITE, PLAY).
        Store.startProductPage(app);
        assertEquals("market://details?id=com.obbemex.passportphoto", nextPage());
        Store.startCompanyPage(app);
        assertEquals("market://search?q=pub:\"Obbemex\"", nextPage());
        Store.startProProductPage(app);
        assertEquals("market://details?id=com.obbemex.passportphoto.pro", nextPage());
    }

    @Test
    public void storeNamesAndUrisFollowStoreAndVersion() throws Exception {
        // Store.get gives stores other than the one init set up, so the other stores' URIs can be
        // checked.
        final Store samsung = Store.get(Store.VERSION.LITE, Store.STORE.SAMSUNG);
        final Store amazon = Store.get(Store.VERSION.LITE, Store.STORE.AMAZON);
        // The two-argument forms take the id as given, while the one-argument forms look the id up
        // by a resource name such as samsung_lite_package, which is missing in this app.
        samsung.startProduct(app, "p");
        assertEquals("samsungapps://ProductDetail/p", nextPage());
        samsung.startCompany(app, "s");
        assertEquals("samsungapps://SellerDetail/s", nextPage());
        amazon.startProduct(app, "p");
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=p", nextPage());
        amazon.startCompany(app, "p");
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=p&showAll=1", nextPage());
        assertMissing("samsung_lite_package", () -> samsung.startProduct(app));
        assertMissing("samsung_company", () -> samsung.startCompany(app));
        assertMissing("amazon_pro_package", () -> amazon.startProProduct(app));

        // The app package has its own Store class, checked the same way for Play and for a missing
        // Amazon company resource.
        com.obbemex.passportphoto.Store play = com.obbemex.passportphoto.Store.get(
                com.obbemex.passportphoto.Store.VERSION.LITE, com.obbemex.passportphoto.Store.STORE.PLAY);
        play.startProduct(app);
        assertEquals("market://details?id=com.obbemex.passportphoto", nextPage());
        play.startProProduct(app);
        assertEquals("market://details?id=com.obbemex.passportphoto.pro", nextPage());
        // Declared final so the lambda below can capture it.
        final com.obbemex.passportphoto.Store oldAmazon = com.obbemex.passportphoto.Store.get(
                com.obbemex.passportphoto.Store.VERSION.LITE, com.obbemex.passportphoto.Store.STORE.AMAZON);
        assertMissing("amazon_company", () -> oldAmazon.startCompany(app));

        // With nothing to handle the page, Samsung shows its toast and Play throws.
        shadowOf(app).checkActivities(true);
        // Robolectric now resolves each started intent, and nothing here handles these URIs.
        samsung.startProduct(app, "p");
        assertEquals(app.getString(R.string.err_no_samsung_activity_found), ShadowToast.getTextOfLatestToast());
        assertThrows(ActivityNotFoundException.class, () -> Store.startProductPage(app));
    }

    @Test
    public void adsHelperTakesUnitAndTestIdsFromResources() throws Exception {
        // The banner takes its unit id from admob_banner_unit_id, and its last request carries the
        // test device ids.
        AdView banner = AdsHelper.createAdView(app, AdSize.BANNER);
        assertEquals(app.getString(R.string.admob_banner_unit_id), banner.getAdUnitId());
        // "TEST_EMULATOR, TEST_DEVICE" splits at the comma and is trimmed.
        assertEquals(Arrays.asList("TEST_EMULATOR", "TEST_DEVICE"), banner.getLastRequest().getTestDevices());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        InterstitialAd interstitial = new InterstitialAd(activity);
        // With the flag true, closing the interstitial finishes the host activity, as the checks
        // after it show.
        AdsHelper.initAds(activity, interstitial, true);
        assertEquals(app.getString(R.string.admob_interstitial_unit_id), interstitial.getAdUnitId());
        interstitial.getAdListener().onAdClosed();
        assertTrue(activity.isFinishing());

        // A missing string resource fails with a NullPointerException that names it.
        assertEquals("Resource not found Exception admob_none", assertThrows(NullPointerException.class,
                () -> AdsHelper.getStringResourceByName(app, "admob_none")).getMessage());
    }

    @Test
    public void languageHelpersStoreAndApplyTheDevicesLanguage() throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Here the value "1" maps to English, and the UK default is stored as "1" under
        // prefs_language.
        assertEquals("English", LanguageLibrary.getSelectedLanguageHelper(app, "1"));
        Locale.setDefault(Locale.UK);
        LanguageLibrary.setLanguageDefaultHelper(app);
        assertEquals("1", sp.getString("prefs_language", null));
        // Value "0" sets both the default locale and the resources' configuration locale to plain
        // "en".
        LanguageLibrary.setLanguageHelper(app, "0");
        assertEquals(new Locale("en"), Locale.getDefault());
        assertEquals(new Locale("en"), app.getResources().getConfiguration().locale);
    }

    @Test
    public void languageCodesRegionsAndDefaultMatching() throws Exception {
        // The library is built from the app's language name, value and code arrays.
        final LanguageLibrary library = new LanguageLibrary(app, R.array.languages,
                R.array.languages_values, R.array.languages_codes);
        assertEquals("en", library.getCode("1"));
        // An unknown value gives an empty name, but setSelectedLanguage rejects it with
        // IllegalArgumentException.
        assertEquals("", library.getLanguage("9"));
        assertThrows(IllegalArgumentException.class, () -> library.setSelectedLanguage(app, "9"));

        assertFalse(LanguageLibrary.hasSubLanguage("en"));
        // A code with a region part, like fr_ca, has a sub language; its language and region sit
        // at LANG_POS and LANG_REG_POS, and setLanguage applies them as fr_CA.
        assertTrue(LanguageLibrary.hasSubLanguage("fr_ca"));
        String[] codes = LanguageLibrary.getSubLanguage("fr_ca");
        LanguageLibrary.setLanguage(app, codes[LanguageLibrary.LANG_POS], codes[LanguageLibrary.LANG_REG_POS]);
        assertEquals(Locale.CANADA_FRENCH, Locale.getDefault());
        assertEquals(Locale.CANADA_FRENCH, app.getResources().getConfiguration().locale);

        // A device language with no entry stores nothing.
        library.setDefaultLanguage(app, "lang");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("lang"));
    }

    @Test
    public void raterPromptsAfterLaunchesAndDaysUntilNeverOrReminded() {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        for (int i = 0; i < 5; i++) {
            // Five launches meet the count of 5, yet no prompt starts, because less than 2 days
            // have passed since the first launch.
            AppRaterManager.appLaunched(host, AppRaterManager.TYPE.ACTIVITY, 5L, 2L, null);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first launch was two days ago.
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch",
                System.currentTimeMillis() - Duration.ofDays(2).toMillis()).commit();
        // Back-dating the first launch by two days lets the sixth launch start AppRaterActivity,
        // so both limits must be reached.
        AppRaterManager.appLaunched(host, AppRaterManager.TYPE.ACTIVITY, 5L, 2L, null);
        assertEquals(AppRaterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AppRaterDB db = new AppRaterDB(app);
        // After remindMeAgain, isDeadLine reports false for the same limits.
        db.remindMeAgain();
        assertFalse(db.isDeadLine(5L, 2L));
        // Never-again blocks the prompt even as launches keep passing both limits.
        db.setDontShowAgain();
        for (int i = 0; i < 6; i++) {
            AppRaterManager.appLaunched(host, AppRaterManager.TYPE.ACTIVITY, 5L, 2L, null);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private AppRaterActivity clickRater(int buttonId) {
        // setup runs the activity up to resumed before the click, and every rater button must end
        // by finishing it.
        AppRaterActivity activity = Robolectric.buildActivity(AppRaterActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void raterScreenFinishesAfterEachButtonsAction() {
        AppRaterDB db = new AppRaterDB(app);
        // Counts one launch before the screen opens.
        db.setLaunchCount();
        AppRaterActivity activity = clickRater(R.id.btnRemind);
        // The message is formatted with the app name.
        assertEquals(app.getString(R.string.app_rater_if_enjoy, "Passport Photo"),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
        // After Remind, one launch and zero days still do not reach the deadline.
        assertFalse(db.isDeadLine(1L, 0L));
        clickRater(R.id.btnNo);
        assertTrue(db.isDontShow());
        clickRater(R.id.btnRate);
        // Rate opens the lite product page on Play.
        assertEquals("market://details?id=com.obbemex.passportphoto", nextPage());
    }

    @Test
    public void versionPreferenceAndCategoryShowTheirTexts() {
        VersionPreference version = new VersionPreference(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.appName, "Passport Photo")
                .addAttribute(R.attr.companyName, "Obbemex").build());
        assertEquals("Passport Photo v1.0", version.getTitle());
        assertEquals(app.getString(R.string.copyright, "Obbemex"), version.getSummary());

        MyPreferenceCategory category = new MyPreferenceCategory(app);
        category.setTitle("About");
        // getView returns a TextView that carries the category title.
        TextView title = (TextView) category.getView(null, new LinearLayout(app));
        assertEquals("About", title.getText().toString());
    }

    @Test
    public void picturePreviewStoresTheJpegAndNamesThePhoto() throws Exception {
        final String[] name = new String[1];
        // Photo has no filename getter, so this subclass captures the name in a one-slot array
        // that the anonymous class can write.
        Photo photo = new Photo() {
            @Override
            public void setFilename(String filename) {
                name[0] = filename;
            }
        };
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
        new PicturePreview(app, photo).onPictureTaken(jpeg, null);
        // The name is IMG_, eight digits, an underscore, six digits and .jpg, and the file under
        // getFilesDir holds the six bytes unchanged.
        assertTrue(name[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(app.getFilesDir(), name[0]).toPath()));
    }

    @Test
    public void pictureSelectorUtilsWorkOnRealFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "scan");
        assertTrue(new File(dir, "sub").mkdirs());
        File photo = new File(dir, "a.jpg");
        new FileOutputStream(photo).close();
        // Scanning the directory reports only a.jpg; the empty sub directory adds no path.
        Utils.Media.sendScanMediaBroadcast(app, dir.getPath());
        assertEquals(Collections.singleton(photo.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        // Paths under the external storage directory count as primary storage; others do not.
        assertTrue(Utils.Storage.isPrimaryStorage(photo.getPath()));
        assertFalse(Utils.Storage.isPrimaryStorage("/other/a.jpg"));
        // The test build's version name is 1.0 and its version code is 1.
        assertEquals("1.0", Utils.Version.getVersionName(app));
        assertEquals(Integer.valueOf(1), Utils.Version.getVersionCode(app));
        // The default 320x470 screen in portrait: max(470 / 5, 320 / 3).
        assertEquals(106, Utils.Image.getThumbnailsSizeByNoOfGrid(app, 5, 3));
    }

    @Test
    public void benchmarkMeasuresFromStartToEnd() throws Exception {
        // Benchmark keeps its start and end in static state, so start must come before end; the
        // delta is in milliseconds and is at least the 25 slept.
        Benchmark.start();
        Thread.sleep(25);
        Benchmark.end();
        assertTrue(Benchmark.toDelta() >= 25L);
        assertEquals("Delta Time: " + Benchmark.toDelta() + " miliseconds", Benchmark.toDeltaString());
    }
}
