/*
 * Shows one article from the `item` map extra, with header strings and pre-rendered HTML passed
 * alongside it. After the views are bound, initActivity fills the header, title and date line,
 * loads the HTML, and builds the side menu from the onglets that AppConfig holds. It then hides
 * each section (link button, image, video, podcast) whose map entry is null. The image is
 * downloaded on a background thread and posted back to the UI thread. Podcast playback creates its
 * MediaPlayer on the first play, and a main-looper handler refreshes the seekbar every second
 * until arreterPodcast or onDestroy cancels it.
 */
package com.zenrano.myradiojam;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * The screen of one news article: the item map (title, link, author, image, video, podcast) with
 * its header, its HTML content and its media. ActusDetailsActivity_ is generated from this class.
 */
@EActivity(R.layout.activity_actus_details)
public class ActusDetailsActivity extends Activity {

    @ViewById
    FrameLayout left_view;
    @ViewById
    ImageView logo;
    @ViewById
    DrawerLayout drawer_layout;
    @ViewById
    ConstraintLayout mainLayout;
    @ViewById
    ListView flux_liste;
    @ViewById
    FrameLayout header_container;
    @ViewById
    FrameLayout content_frame;
    @ViewById
    TextView nomflux;
    @ViewById
    ImageButton btn_slidingmenu;
    @ViewById
    ImageButton btn_retour;
    @ViewById
    TextView titre_header;
    @ViewById
    RelativeLayout background_image_menu;
    @ViewById
    ListView menu_liste;
    @ViewById
    ImageView logo_menu;
    @ViewById
    LinearLayout header_bg;
    @ViewById
    RelativeLayout background_image_flux;
    @ViewById
    FrameLayout right_view;
    @ViewById
    SeekBar media_seekbar;
    @ViewById
    ImageView photo;
    @ViewById
    ImageView pause;
    @ViewById
    ImageView play;
    @ViewById
    Button show_article;
    @ViewById
    TextView date_auteur;
    @ViewById
    FrameLayout header_full;
    @ViewById
    LinearLayout player_podcast;
    @ViewById
    RelativeLayout image_layout;
    @ViewById
    TextView titleArticle;
    @ViewById
    TextView run_time;
    @ViewById
    LinearLayout textArticle;
    @ViewById
    JCVideoPlayerStandard video;
    @ViewById
    TextView total_time;
    @ViewById
    WebView content;

    /**
     * Keys read here are title, author, link, image, video and podcast; every one except title is
     * cast to String, so a value of another type throws ClassCastException. The map itself must be
     * non-null, because initActivity calls get on it unconditionally.
     */
    @Extra
    Map<String, Object> item;
    /**
     * Parsed with Color.parseColor, so it must be a color string such as "#445566", which becomes
     * opaque 0xFF445566; a string parseColor cannot read throws IllegalArgumentException, and null
     * keeps the layout's color.
     */
    @Extra
    String headerTextColor;
    @Extra
    String headerText;
    @Extra
    String headerColor;
    @Extra
    String partage;
    @Extra
    String dateFormatted;
    /**
     * Loaded into the WebView as UTF-8 text/html with no base URL.
     */
    @Extra
    String rssContenu;

    @SystemService
    NotificationManager notificationManager;

    // Created and prepared on the first play, released when the screen goes away.
    MediaPlayer mediaPlayer;

    /**
     * Bound to the main looper, so suiviLecture runs on the UI thread, where it is allowed to
     * touch the seekbar and text views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Self-reposting loop that mirrors the player position in milliseconds onto the seekbar and
     * the elapsed label. It dereferences mediaPlayer, so it must only be posted after lirePodcast
     * has assigned it; removeCallbacks in arreterPodcast and onDestroy ends the chain.
     */
    private final Runnable suiviLecture = new Runnable() {

        @Override
        public void run() {
            int position = mediaPlayer.getCurrentPosition();
            media_seekbar.setProgress(position);
            run_time.setText(temps(position));
            // Reposting itself keeps the loop alive at one-second steps; a position of 65000 shows
            // as "1:05".
            handler.postDelayed(this, 1000);
        }

    };

    // AndroidAnnotations 3's HasViews wants View findViewById(int), which API 26 made generic.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @AfterViews
    void initActivity() {

        // Each header extra is optional: when it is null, the text or color set by the layout
        // stays in place.
        if (headerText != null) {
            titre_header.setText(headerText);
        }
        if (headerTextColor != null) {
            titre_header.setTextColor(Color.parseColor(headerTextColor));
        }
        if (headerColor != null) {
            header_bg.setBackgroundColor(Color.parseColor(headerColor));
        }

        titleArticle.setText((String) item.get("title"));

        String auteur = (String) item.get("author");
        // With dateFormatted "16/12/2026" and author "Marie" this shows "16/12/2026 - Marie"; with
        // no author, only the date.
        date_auteur.setText(auteur == null ? dateFormatted : dateFormatted + " - " + auteur);

        content.loadDataWithBaseURL(null, rssContenu, "text/html", "UTF-8", null);

        List<String> titres = new ArrayList<String>();
        AppConfig config = AppConfig.getInstance(this);

        // properties is null when no configuration has been loaded, which leaves the menu empty;
        // when it is non-null, the cast assumes it holds an "onglets" list of maps.
        if (config.properties != null) {
            for (Map<String, Object> onglet : (List<Map<String, Object>>) config.properties.get("onglets")) {
                titres.add((String) onglet.get("titre"));
            }
        }

        menu_liste.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titres));

        // Only the presence of the link is checked here; show_article parses it when clicked.
        if (item.get("link") == null) {
            show_article.setVisibility(View.GONE);
        }

        initImage((String) item.get("image"));

        String urlVideo = (String) item.get("video");

        if (urlVideo == null) {
            video.setVisibility(View.GONE);
        } else {
            // The title is passed as the raw map value, without the String cast used elsewhere.
            video.setUp(urlVideo, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, item.get("title"));
        }

        initPodcast((String) item.get("podcast"));

    }

    /**
     * Downloads the image off the main thread, then shows it.
     */
    private void initImage(final String urlImage) {

        // A missing URL hides the whole image block instead of leaving an empty ImageView.
        if (urlImage == null) {
            image_layout.setVisibility(View.GONE);
            return;
        }

        // Opening a URL on the main thread throws NetworkOnMainThreadException, hence the worker
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    InputStream is = new URL(urlImage).openStream();
                    // decodeStream returns null when the bytes are not an image, which then just
                    // clears the ImageView.
                    final Bitmap image = BitmapFactory.decodeStream(is);
                    is.close();

                    // Views may only be touched on the UI thread, so the bitmap is handed back
                    // there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            photo.setImageBitmap(image);
                        }

                    });

                } catch (IOException e) {
                    // On a network failure the error is only printed; the image block stays
                    // visible and empty.
                    e.printStackTrace();
                }
            }

        }).start();

    }

    /**
     * Only wires the controls; no MediaPlayer exists until play is first tapped. Pause starts
     * hidden, so the first tap always goes through lirePodcast.
     */
    private void initPodcast(final String podcast) {

        if (podcast == null) {
            player_podcast.setVisibility(View.GONE);
            return;
        }

        pause.setVisibility(View.GONE);

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                lirePodcast(podcast);
            }

        });

        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mediaPlayer is non-null here, because pause only becomes visible after
                // lirePodcast has assigned it. arreterPodcast does not pause, so the pause call
                // must come first.
                mediaPlayer.pause();
                arreterPodcast();
            }

        });

        media_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls from suiviLecture, so the player is
                // not seeked back to its own position. The null check covers dragging before the
                // first play.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    run_time.setText(temps(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

    }

    /**
     * The first call creates the player, prepares it synchronously on the UI thread and sizes the
     * seekbar in milliseconds; later calls just resume the existing player. Either way it swaps
     * play for pause and starts the position loop.
     */
    private void lirePodcast(String podcast) {

        try {

            if (mediaPlayer == null) {

                MediaPlayer lecteur = new MediaPlayer();
                lecteur.setDataSource(podcast);
                lecteur.prepare();
                lecteur.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        arreterPodcast();
                    }

                });

                // Assigned only after prepare succeeds, so after an IOException the field stays
                // null and the next tap retries from scratch.
                mediaPlayer = lecteur;
                media_seekbar.setMax(mediaPlayer.getDuration());
                // A 125000 ms duration shows as "2:05".
                total_time.setText(temps(mediaPlayer.getDuration()));

            }

            mediaPlayer.start();
            play.setVisibility(View.GONE);
            pause.setVisibility(View.VISIBLE);
            handler.post(suiviLecture);

        } catch (IOException e) {
            // On failure the buttons and loop are left untouched, so play stays visible.
            e.printStackTrace();
        }

    }

    /**
     * Stops following the position and shows play again.
     */
    private void arreterPodcast() {
        // Does not pause the player: callers pause it themselves, or playback has already
        // completed.
        handler.removeCallbacks(suiviLecture);
        pause.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
    }

    /**
     * Minutes are not wrapped into hours: 125000 gives 2 and 125 % 60 = 5, so "2:05", and 3725000
     * gives "62:05".
     */
    private static String temps(int millisecondes) {
        return String.format("%d:%02d", millisecondes / 60000, millisecondes / 1000 % 60);
    }

    /**
     * Three different buttons toggle the right-hand drawer.
     */
    @Click({R.id.btn_flux, R.id.streamButton, R.id.btn_flux_mini})
    void btn_flux() {
        basculer(right_view);
    }

    /**
     * Two buttons toggle the left-hand drawer.
     */
    @Click({R.id.btn_menu, R.id.menuButton})
    void btn_menu() {
        basculer(left_view);
    }

    /**
     * Opens the drawer if it is closed and closes it if it is open, so the same button serves both
     * ways.
     */
    private void basculer(View tiroir) {
        if (drawer_layout.isDrawerOpen(tiroir)) {
            drawer_layout.closeDrawer(tiroir);
        } else {
            drawer_layout.openDrawer(tiroir);
        }
    }

    @Click
    void btn_retour() {
        finish();
    }

    @Click
    void show_article() {
        // If no installed activity handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) item.get("link"))));
    }

    @Override
    protected void onDestroy() {

        // The loop is removed before release, so suiviLecture never calls getCurrentPosition on a
        // released player.
        handler.removeCallbacks(suiviLecture);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Also stops any playback started in the video player.
        JCVideoPlayer.releaseAllVideos();

        super.onDestroy();

    }

}
