/*
 * Tests AppConfig against Robolectric's private files and preferences: loading configuration.json
 * at getInstance, storePlist saving JSON and downloading images, rejecting incomplete
 * configurations, clearing the update date on errors, and building the first onglet. oublier nulls
 * the static instance by reflection, so each getInstance after it reloads from disk. It runs in
 * setUp and again mid-test after files change.
 */
package com.zenrano.myradiojam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private Context context;
    private ServeurImages serveur;

    /**
     * AppConfig keeps one instance for the process: forget it so that the next getInstance loads.
     */
    static void oublier() throws Exception {
        // The singleton is a private static field named "config", reachable only by reflection.
        Field config = AppConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        oublier();
        context = RuntimeEnvironment.getApplication();
        serveur = new ServeurImages();
    }

    @After
    public void tearDown() {
        serveur.serveur.stop(0);
    }

    /**
     * One valid configuration, with idapplications 7, two onglets (the first with icon, type,
     * ordre and flux), and one image whose server path equals its nom.
     */
    private String configuration(String nomImage) {
        return "{\"idapplications\": 7, \"onglets\": [{\"titre\": \"Actus\", \"icon\": \"ic_actus\", \"type\": \"rss\", "
                + "\"ordre\": 3, \"flux\": [\"radio\"]}, {\"titre\": \"Podcasts\"}], \"images\": [{\"key\": \"fond\", "
                + "\"nom\": \"" + nomImage + "\", \"url\": \"" + serveur.url(nomImage) + "\"}]}";
    }

    private void ecrire(String nom, byte[] octets) throws Exception {
        FileOutputStream fos = context.openFileOutput(nom, Context.MODE_PRIVATE);
        fos.write(octets);
        fos.close();
    }

    @Test
    public void chargeLaConfigurationEtSesImages() throws Exception {
        // With no file written yet, loading leaves properties null instead of throwing.
        assertNull(AppConfig.getInstance(context).properties);

        // Unreadable JSON on disk also leaves properties null.
        ecrire("configuration.json", "pas du json".getBytes());
        oublier();
        assertNull(AppConfig.getInstance(context).properties);

        ecrire("configuration.json", configuration("fond_a").getBytes());
        ecrire("fond_a", ServeurImages.PNG);
        oublier();
        AppConfig config = AppConfig.getInstance(context);
        // JSON numbers come back as Double, so 7 reads as 7.0.
        assertEquals(7.0, config.properties.get("idapplications"));
        // The image file is already on disk under its nom, so it is loaded without a download.
        assertTrue(config.images.containsKey("fond_a"));
    }

    @Test
    public void enregistreTelechargeEtRemplaceLesImages() throws Exception {
        AppConfig config = AppConfig.getInstance(context);

        // Storing must write the exact JSON text and download the image into a file named by its
        // nom.
        assertTrue(config.storePlist(configuration("fond_a")));
        assertEquals(configuration("fond_a"),
                new String(Files.readAllBytes(context.getFileStreamPath("configuration.json").toPath())));
        assertTrue(context.getFileStreamPath("fond_a").exists());
        assertTrue(config.images.containsKey("fond_a"));

        // A new configuration naming a different image deletes the old file.
        assertTrue(config.storePlist(configuration("fond_b")));
        assertFalse(context.getFileStreamPath("fond_a").exists());
        assertTrue(config.images.containsKey("fond_b"));
    }

    @Test
    public void refuseUneConfigurationIncomplete() throws Exception {
        AppConfig config = AppConfig.getInstance(context);

        // A missing idapplications or an empty onglets list is refused, and nothing is stored.
        assertFalse(config.storePlist(configuration("fond_a").replace("idapplications", "autre")));
        assertFalse(config.storePlist("{\"idapplications\": 7, \"onglets\": [], \"images\": []}"));
        assertNull(config.properties);

        assertTrue(config.storePlist(configuration("fond_a")));
        // A refused configuration keeps the previous one on disk, so a reload still sees 7.0.
        assertFalse(config.storePlist("{}"));
        oublier();
        assertEquals(7.0, AppConfig.getInstance(context).properties.get("idapplications"));
    }

    @Test
    public void uneErreurOublieLaDateDeMiseAJour() {
        AppConfig config = AppConfig.getInstance(context);
        SharedPreferences preferences = context.getSharedPreferences("radiokingpreferences", 0);

        // Both unreadable JSON and an onglet with no fields must fail and remove the stored update
        // date.
        for (String json : new String[] {"pas du json", "{\"idapplications\": 7, \"onglets\": [{}]}"}) {
            preferences.edit().putString("date_derniere_maj_phone", "2026-12-16").commit();
            assertFalse(config.storePlist(json));
            assertFalse(preferences.contains("date_derniere_maj_phone"));
        }
    }

    @Test
    public void donneLePremierOnglet() {
        AppConfig config = AppConfig.getInstance(context);
        config.storePlist(configuration("fond_a"));

        // With the earlier configuration, the first onglet has id 0. Numbers are stringified
        // ("3.0"), titre is also copied into configuration, and flux is left out.
        MenuItem onglet = config.getFirstOnglet();

        assertEquals(0, onglet.id);
        assertEquals("Actus", onglet.titre);
        assertEquals("ic_actus", onglet.icon);
        assertEquals("rss", onglet.type);
        assertEquals("3.0", onglet.configuration.get("ordre"));
        assertEquals("Actus", onglet.configuration.get("titre"));
        assertFalse(onglet.configuration.containsKey("flux"));
    }

}
