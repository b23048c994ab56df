/*
 * Holds one process-wide copy of a JSON configuration and of the images it lists, both kept in the
 * app's private files. getInstance builds the instance on its first call; the constructor parses
 * configuration.json into properties and decodes the stored image files into drawables. storePlist
 * validates new JSON, deletes image files that are no longer referenced, writes the JSON,
 * downloads missing images and reloads the drawables. Image entries are matched by their "key"
 * field and stored on disk under their "nom" field.
 */
package com.zenrano.myradiojam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {

    /**
     * Null when the configuration file could not be read or parsed, so callers must check it
     * before use.
     */
    public Map<String, Object> properties;
    public Map<String, Drawable> images;

    private static final String filename = "configuration.json";
    /**
     * Only the first call creates the instance, and later calls reuse it whatever context they
     * pass.
     */
    private static AppConfig config = null;

    private Context context;

    public static AppConfig getInstance(Context c) {

        if (config == null) {
            // Keeping the application context avoids holding a reference to a short-lived Activity
            // for the life of the process.
            config = new AppConfig(c.getApplicationContext());
        }

        return config;

    }

    private AppConfig(Context c) {

        this.context = c;

        this.properties = null;
        this.images = null;

        try {

            this.properties = new HashMap<String, Object>();

            FileInputStream fis = context.openFileInput(filename);

            // The buffer is sized from available() and filled by a single read of the whole file.
            byte[] buffer = new byte[fis.available()];

            fis.read(buffer);
            fis.close();
            String bufferString = new String(buffer, "UTF-8");

            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();

            this.properties = new Gson().fromJson(bufferString, type);

            loadResources();

        } catch (Exception e) {
            // Any failure leaves properties null. This includes a missing file on first launch,
            // bad JSON, or loadResources throwing, and images may then be null or partly filled.
            this.properties = null;
        }

    }

    /**
     * Writes data to disk only once it passes the checks: an idapplications key and a non-empty
     * onglets list, otherwise this returns false. Any exception also returns false and removes
     * date_derniere_maj_phone from the preferences.
     */
    public boolean storePlist(String data) {

        try {

            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> newConfig = new Gson().fromJson(data, type);

            // For example, {"idapplications":1,"onglets":[]} fails the size check and returns
            // false without touching disk or the preferences.
            if (newConfig.containsKey("idapplications") && newConfig.containsKey("onglets") && newConfig.get("onglets") instanceof List && ((List<Object>) newConfig.get("onglets")).size() > 0) {

                // If "images" is absent, addKeyToImages iterates null and throws, so the catch
                // path returns false.
                Map<String, Object> newImages = addKeyToImages((List<Object>) newConfig.get("images"));

                if (this.properties != null) {

                    Map<String, Object> oldImages = addKeyToImages((List<Object>) this.properties.get("images"));
                    // Stale image files are removed before the new JSON is written, comparing old
                    // and new entries by key.
                    deleteOldImages(oldImages, newImages);

                }

                FileOutputStream fos = this.context.openFileOutput(filename, Context.MODE_PRIVATE);
                fos.write(data.getBytes());
                fos.close();

                this.properties = newConfig;

                // The file list is taken after the deletions, so a removed name counts as missing.
                List<String> fileList = Arrays.asList(context.fileList());

                for (Map.Entry<String, Object> entry : newImages.entrySet()) {

                    Map<String, String> image = (Map<String, String>) entry.getValue();
                    String name = image.get("nom");
                    String url = image.get("url");

                    if (! fileList.contains(name + ".png")) {
                        storeImage(name, url);
                    }
                }

                // Reloads only after the downloads, so the new files are included.
                loadResources();

                return true;

            } else {
                return false;
            }

        } catch (Exception e) {

            e.printStackTrace();

            SharedPreferences settings = context.getSharedPreferences("radiokingpreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("date_derniere_maj_phone");
            editor.commit();

            return false;
        }

    }

    /**
     * Indexes the image entries by their "key" value and skips any entry that is not a map. For
     * duplicate keys, the later entry wins; a null list throws.
     */
    private Map<String, Object> addKeyToImages(List<Object> images) {

        Map<String, Object> map = new HashMap<String, Object>();

        for (Object image : images) {
            if (image instanceof Map) {
                ((Map) map).put(((Map<String, Object>) image).get("key"), image);
            }
        }

        return map;

    }

    /**
     * Returns false when the file does not exist or the deletion fails.
     */
    private boolean deleteImage(String name) {

        File f = context.getFileStreamPath(name);

        if (! f.exists()) {
            return false;
        }

        return f.delete();

    }

    /**
     * Decodes the URL's content and saves it as PNG at quality 100 under the bare name. Any
     * exception, including a null bitmap from decodeStream, makes it return false.
     */
    private boolean storeImage(String name, String url) {

        try {

            InputStream is = (InputStream) new URL(url).getContent();

            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();

            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Rebuilds images from scratch, keyed by "nom". Names with no file on disk are skipped, and a
     * failure to read one file is logged while the rest still load.
     */
    private void loadResources() {

        this.images = new HashMap<String, Drawable>();

        List<String> fileList = Arrays.asList(context.fileList());

        Map<String, Object> newImages = addKeyToImages((List<Object>) this.properties.get("images"));

        for (Map.Entry<String, Object> entry : newImages.entrySet()) {

            String name = (String) ((Map<String, Object>) entry.getValue()).get("nom");

            if (fileList.contains(name)) {
                try {

                    File filePath = context.getFileStreamPath(name);
                    FileInputStream fi = new FileInputStream(filePath);
                    Bitmap bitmapImage = BitmapFactory.decodeStream(fi);

                    this.images.put(name, new BitmapDrawable(context.getResources(), bitmapImage));
                    fi.close();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        }

    }

    /**
     * Keeps an old file only if the new config has the same key with the same nom. For example,
     * old key logo/nom "a" and new key logo/nom "b" delete "a".
     */
    private void deleteOldImages(Map<String, Object> oldImages, Map<String, Object> newImages) {

        for (Map.Entry<String, Object> entry : oldImages.entrySet()) {

            String cle = entry.getKey();
            String name = (String) ((Map<String, Object>) entry.getValue()).get("nom");

            Map<String, String> newImage = (Map<String, String>) newImages.get(cle);

            if (newImage != null) {
                if (newImage.get("nom").equals(name)) {
                    continue;
                }
            }

            deleteImage(name);

        }

    }

    /**
     * Reads through the static config rather than this. Throws if properties is null or "onglets"
     * is empty.
     */
    public MenuItem getFirstOnglet() {
        List<Map<String, Object>> ongletsConf = (List<Map<String, Object>>) config.properties.get("onglets");

        Map<String, Object> onglet = ongletsConf.get(0);

        String titre;
        String icon;
        String type;
        Map<String, String> configuration = new HashMap<String, String>();

        titre = (String) onglet.get("titre");
        icon = (String) onglet.get("icon");
        type = (String) onglet.get("type");

        for (Map.Entry<String, Object> entry : onglet.entrySet()) {

            String cle = entry.getKey();

            if (cle.equals("flux")) continue;

            // Every entry except "flux" is copied as a string. Gson parses JSON numbers into
            // Double here, so 3 becomes "3.0".
            String valeur = String.valueOf(entry.getValue());
            configuration.put(cle, valeur);
        }

        // The first tab always gets index 0.
        return new MenuItem(0, titre, icon, type, configuration);
    }

}
