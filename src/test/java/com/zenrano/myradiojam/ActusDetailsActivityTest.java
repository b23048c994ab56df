/*
 * Robolectric tests for the article screen, driven through the generated ActusDetailsActivity_
 * intent builder. Most tests start the screen from a plain host activity, take the recorded intent
 * and build the activity from it, so the extras travel through a real Intent. A loopback
 * ServeurImages serves the article image, and ShadowMediaPlayer is given a duration for the
 * podcast URL so prepare succeeds. setUp clears the AppConfig singleton so configuration from an
 * earlier test cannot leak into the menu.
 */
package com.zenrano.myradiojam;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActusDetailsActivityTest {

    private Application application;
    private Activity hote;
    private ServeurImages serveur;

    /**
     * Records the request code delivered back to it; -1 means no result has arrived yet.
     */
    public static class FragmentHote extends android.app.Fragment {
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Same recorder for support-library fragments, which receive results through a different path.
     */
    public static class FragmentSupportHote extends android.support.v4.app.Fragment {
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Without this reset, a configuration loaded by an earlier test would fill menu_liste.
        AppConfigTest.oublier();
        application = RuntimeEnvironment.getApplication();
        // setup() takes the host through create, start and resume, so it can start activities.
        hote = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound to an ephemeral loopback port, so parallel or repeated runs do not collide.
        serveur = new ServeurImages();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges.
        serveur.serveur.stop(0);
    }

    /**
     * Sets all six keys the screen reads, with the image pointing at the local server so the
     * background download succeeds.
     */
    private Map<String, Object> article() {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("title", "Le concert");
        item.put("link", "https://radio.test/concert");
        item.put("author", "Marie");
        item.put("image", serveur.url("photo"));
        item.put("video", "https://radio.test/concert.mp4");
        item.put("podcast", "https://radio.test/concert.mp3");
        return item;
    }

    /**
     * Starts the screen from another one, as the app does, then creates it from the intent sent.
     */
    private ActusDetailsActivity_ ouvrir(ActusDetailsActivity_.IntentBuilder_ intent) {
        intent.start();
        // Robolectric records the started intent instead of launching anything; this reads it
        // back.
        Intent envoye = shadowOf(hote).getNextStartedActivity();
        // setup() runs the lifecycle through resume, so @AfterViews has filled the views before
        // the asserts.
        return Robolectric.buildActivity(ActusDetailsActivity_.class, envoye).setup().get();
    }

    /**
     * Clicks, then lets the drawer move: under Robolectric it opens or closes while it is drawn.
     */
    private void cliquer(ActusDetailsActivity_ activity, int id) {
        activity.findViewById(id).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // 30 rounds of 20 ms give the drawer 600 ms of looper time, with a draw each round to
        // advance it.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void afficheLArticleEtSesMedias() throws Exception {
        // Written before the screen opens, so AppConfig reads two onglets and the menu gets 2
        // entries.
        FileOutputStream fos = application.openFileOutput("configuration.json", Context.MODE_PRIVATE);
        fos.write("{\"onglets\": [{\"titre\": \"Actus\"}, {\"titre\": \"Podcasts\"}], \"images\": []}".getBytes());
        fos.close();
        // Registers a 125000 ms duration for the podcast URL; without it the shadow player fails
        // prepare, and the total shows "2:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://radio.test/concert.mp3"),
                new ShadowMediaPlayer.MediaInfo(125000, 0));

        ActusDetailsActivity_ activity = ouvrir(ActusDetailsActivity_.intent(hote).item(article())
                .headerText("Actualités").headerColor("#112233").headerTextColor("#445566")
                .dateFormatted("16/12/2026").rssContenu("<p>Bonjour</p>").partage("1"));

        assertEquals("Actualités", activity.titre_header.getText().toString());
        assertEquals(0xFF445566, activity.titre_header.getCurrentTextColor());
        assertEquals(0xFF112233, ((ColorDrawable) activity.header_bg.getBackground()).getColor());
        assertEquals("Le concert", activity.titleArticle.getText().toString());
        assertEquals("16/12/2026 - Marie", activity.date_auteur.getText().toString());
        assertEquals("<p>Bonjour</p>", shadowOf(activity.content).getLastLoadDataWithBaseURL().data);
        assertEquals(2, activity.menu_liste.getAdapter().getCount());
        assertEquals("Podcasts", activity.menu_liste.getAdapter().getItem(1));
        assertEquals("https://radio.test/concert.mp4", activity.video.url);
        assertEquals(View.VISIBLE, activity.show_article.getVisibility());

        // The image arrives from a real thread over a real socket, so this polls up to 100 × 50 ms
        // = 5 s, idling the main looper each time so the runOnUiThread post can run.
        for (int i = 0; i < 100 && activity.photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.photo.getDrawable());

        assertEquals(View.GONE, activity.pause.getVisibility());
        // The first tap creates and starts the player, so play must hide and pause must show.
        activity.play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, activity.play.getVisibility());
        assertEquals(View.VISIBLE, activity.pause.getVisibility());
        assertEquals("2:05", activity.total_time.getText().toString());

        activity.pause.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.play.getVisibility());
        assertEquals(View.GONE, activity.pause.getVisibility());
    }

    @Test
    public void cacheCeQueLArticleNAPas() {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("title", "Le concert");

        ActusDetailsActivity_ activity = ouvrir(ActusDetailsActivity_.intent(hote).item(item)
                .dateFormatted("16/12/2026").rssContenu("<p>Bonjour</p>"));

        assertEquals("16/12/2026", activity.date_auteur.getText().toString());
        // No header extras, so the layout's own white text and blue background remain.
        assertEquals(0xFFFFFFFF, activity.titre_header.getCurrentTextColor());
        assertEquals(0xFF1565C0, ((ColorDrawable) activity.header_bg.getBackground()).getColor());
        // properties is null, so the menu is empty rather than failing.
        assertEquals(0, activity.menu_liste.getAdapter().getCount());
        assertEquals(View.GONE, activity.show_article.getVisibility());
        assertEquals(View.GONE, activity.image_layout.getVisibility());
        assertEquals(View.GONE, activity.video.getVisibility());
        assertEquals(View.GONE, activity.player_podcast.getVisibility());
    }

    @Test
    public void sesBoutons() {
        ActusDetailsActivity_ activity = ouvrir(ActusDetailsActivity_.intent(hote).item(article()));

        // Two different buttons toggle the same left drawer: the first opens it, the second closes
        // it.
        cliquer(activity, R.id.btn_menu);
        assertTrue(activity.drawer_layout.isDrawerOpen(activity.left_view));
        cliquer(activity, R.id.menuButton);
        assertFalse(activity.drawer_layout.isDrawerOpen(activity.left_view));

        cliquer(activity, R.id.btn_flux);
        assertTrue(activity.drawer_layout.isDrawerOpen(activity.right_view));
        cliquer(activity, R.id.btn_flux_mini);
        assertFalse(activity.drawer_layout.isDrawerOpen(activity.right_view));

        // The link button must fire a VIEW intent carrying the article URL unchanged.
        activity.show_article.performClick();
        Intent navigateur = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigateur.getAction());
        assertEquals("https://radio.test/concert", navigateur.getDataString());

        activity.btn_retour.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unNouvelIntentMetLesExtrasAJour() {
        ActusDetailsActivity_ activity = ouvrir(ActusDetailsActivity_.intent(hote).item(article())
                .headerText("Actualités"));

        activity.setIntent(ActusDetailsActivity_.intent(application).headerText("Podcasts").get());

        assertEquals("Podcasts", activity.headerText);
        assertEquals("Le concert", activity.item.get("title"));
    }

    @Test
    public void startForResultRepondAuFragment() {
        FragmentHote fragment = new FragmentHote();
        hote.getFragmentManager().beginTransaction().add(fragment, "hote").commitNow();

        ActusDetailsActivity_.intent(fragment).item(article()).startForResult(7);
        IntentForResult envoye = shadowOf(hote).getNextStartedActivityForResult();
        shadowOf(hote).receiveResult(envoye.intent, Activity.RESULT_OK, null);
        assertEquals(7, fragment.requestCode);

        FragmentActivity hoteSupport = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentSupportHote fragmentSupport = new FragmentSupportHote();
        hoteSupport.getSupportFragmentManager().beginTransaction().add(fragmentSupport, "hote").commitNow();

        ActusDetailsActivity_.intent(fragmentSupport).item(article()).startForResult(8);
        envoye = shadowOf(hoteSupport).getNextStartedActivityForResult();
        shadowOf(hoteSupport).receiveResult(envoye.intent, Activity.RESULT_OK, null);
        assertEquals(8, fragmentSupport.requestCode);
    }

}
