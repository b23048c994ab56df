/*
 * Binds the views, click handlers, notification service and intent extras of ActusDetailsActivity,
 * and provides a builder that starts it with those extras. onCreate makes this activity's notifier
 * the current one only while init_ and super.onCreate run, so that the listener registration in
 * init_ lands on it. The later setContentView call fires notifyViewChanged, which calls
 * onViewChanged to look up every view, attach the click handlers and finish with initActivity.
 * Extras are read in init_ before the parent's onCreate runs, and read again whenever setIntent
 * replaces the intent. IntentBuilder_ writes under the same keys that injectExtras_ reads.
 */
package com.zenrano.myradiojam;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.Serializable;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActusDetailsActivity_
    extends ActusDetailsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The IntentBuilder_ setters write under these keys and injectExtras_ reads under them, so
     * changing one string changes both sides together.
     */
    public final static String PARTAGE_EXTRA = "partage";
    public final static String HEADER_COLOR_EXTRA = "headerColor";
    public final static String RSS_CONTENU_EXTRA = "rssContenu";
    public final static String ITEM_EXTRA = "item";
    public final static String HEADER_TEXT_COLOR_EXTRA = "headerTextColor";
    public final static String HEADER_TEXT_EXTRA = "headerText";
    public final static String DATE_FORMATTED_EXTRA = "dateFormatted";
    /**
     * Collects the listeners registered while it is the current notifier; here that is only this
     * activity, through init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's notifier and returns the previous one, which is
        // put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that notificationManager and the extra-backed fields are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier ends the window in which registerOnViewChangedListener
        // targets this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Calling the override below triggers onViewChanged, so views are bound and initActivity
        // runs as the last step of onCreate.
        setContentView(R.layout.activity_actus_details);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means findViewById searches the new hierarchy. All
        // three overloads do this, so any way of setting content rebinds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The Fragment overloads keep the fragment so that startForResult delivers the result to it
     * rather than to its activity.
     */
    public static ActusDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new ActusDetailsActivity_.IntentBuilder_(context);
    }

    public static ActusDetailsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ActusDetailsActivity_.IntentBuilder_(fragment);
    }

    public static ActusDetailsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActusDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the current layout, so any of these
        // fields may be null. A cast throws ClassCastException if the id names a view of another
        // type.
        left_view = ((FrameLayout) hasViews.findViewById(R.id.left_view));
        logo = ((ImageView) hasViews.findViewById(R.id.logo));
        drawer_layout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        mainLayout = ((ConstraintLayout) hasViews.findViewById(R.id.mainLayout));
        flux_liste = ((ListView) hasViews.findViewById(R.id.flux_liste));
        header_container = ((FrameLayout) hasViews.findViewById(R.id.header_container));
        content_frame = ((FrameLayout) hasViews.findViewById(R.id.content_frame));
        nomflux = ((TextView) hasViews.findViewById(R.id.nomflux));
        btn_slidingmenu = ((ImageButton) hasViews.findViewById(R.id.btn_slidingmenu));
        btn_retour = ((ImageButton) hasViews.findViewById(R.id.btn_retour));
        titre_header = ((TextView) hasViews.findViewById(R.id.titre_header));
        background_image_menu = ((RelativeLayout) hasViews.findViewById(R.id.background_image_menu));
        menu_liste = ((ListView) hasViews.findViewById(R.id.menu_liste));
        logo_menu = ((ImageView) hasViews.findViewById(R.id.logo_menu));
        header_bg = ((LinearLayout) hasViews.findViewById(R.id.header_bg));
        background_image_flux = ((RelativeLayout) hasViews.findViewById(R.id.background_image_flux));
        right_view = ((FrameLayout) hasViews.findViewById(R.id.right_view));
        media_seekbar = ((SeekBar) hasViews.findViewById(R.id.media_seekbar));
        photo = ((ImageView) hasViews.findViewById(R.id.photo));
        pause = ((ImageView) hasViews.findViewById(R.id.pause));
        play = ((ImageView) hasViews.findViewById(R.id.play));
        show_article = ((Button) hasViews.findViewById(R.id.show_article));
        date_auteur = ((TextView) hasViews.findViewById(R.id.date_auteur));
        header_full = ((FrameLayout) hasViews.findViewById(R.id.header_full));
        player_podcast = ((LinearLayout) hasViews.findViewById(R.id.player_podcast));
        image_layout = ((RelativeLayout) hasViews.findViewById(R.id.image_layout));
        titleArticle = ((TextView) hasViews.findViewById(R.id.titleArticle));
        run_time = ((TextView) hasViews.findViewById(R.id.run_time));
        textArticle = ((LinearLayout) hasViews.findViewById(R.id.textArticle));
        video = ((JCVideoPlayerStandard) hasViews.findViewById(R.id.video));
        total_time = ((TextView) hasViews.findViewById(R.id.total_time));
        content = ((WebView) hasViews.findViewById(R.id.content));
        {
            // btn_flux, streamButton and btn_flux_mini all call btn_flux(). Each is looked up
            // locally and wired only if it exists in the layout.
            View view = hasViews.findViewById(R.id.btn_flux);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.streamButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_flux_mini);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_flux();
                    }

                }
                );
            }
        }
        {
            // btn_menu and menuButton both route to btn_menu().
            View view = hasViews.findViewById(R.id.btn_menu);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_menu();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.menuButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActusDetailsActivity_.this.btn_menu();
                    }

                }
                );
            }
        }
        // btn_retour and show_article are wired through the fields bound above, with the same null
        // check for layouts that lack them.
        if (btn_retour!= null) {
            btn_retour.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActusDetailsActivity_.this.btn_retour();
                }

            }
            );
        }
        if (show_article!= null) {
            show_article.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActusDetailsActivity_.this.show_article();
                }

            }
            );
        }
        // Called after every field and listener above is assigned, so initActivity can use them,
        // allowing for nulls.
        initActivity();
    }

    private void injectExtras_() {
        // getExtras returns null when the intent has no extras, and then every field keeps its
        // value. Each key overwrites its field only if present. For example, after setIntent with
        // only headerText, item keeps its earlier value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ITEM_EXTRA)) {
                // Unchecked cast: the extra must hold a Map, as IntentBuilder_.item stores it.
                item = ((Map<String, Object>) extras_.getSerializable(ITEM_EXTRA));
            }
            if (extras_.containsKey(HEADER_TEXT_COLOR_EXTRA)) {
                headerTextColor = extras_.getString(HEADER_TEXT_COLOR_EXTRA);
            }
            if (extras_.containsKey(HEADER_TEXT_EXTRA)) {
                headerText = extras_.getString(HEADER_TEXT_EXTRA);
            }
            if (extras_.containsKey(HEADER_COLOR_EXTRA)) {
                headerColor = extras_.getString(HEADER_COLOR_EXTRA);
            }
            if (extras_.containsKey(PARTAGE_EXTRA)) {
                partage = extras_.getString(PARTAGE_EXTRA);
            }
            if (extras_.containsKey(DATE_FORMATTED_EXTRA)) {
                dateFormatted = extras_.getString(DATE_FORMATTED_EXTRA);
            }
            if (extras_.containsKey(RSS_CONTENU_EXTRA)) {
                rssContenu = extras_.getString(RSS_CONTENU_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras after super.setIntent so that getIntent already returns the new
        // intent. The fields update, but views are not rebound here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActusDetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActusDetailsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context that builds the intent.
            super(fragment.getActivity(), ActusDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ActusDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries the support fragment first, then the platform fragment, then the context-based
            // start. Whichever one starts the activity receives onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

        public ActusDetailsActivity_.IntentBuilder_ item(Map<String, Object> item) {
            // The map must be Serializable, such as a HashMap. Any other Map throws
            // ClassCastException here.
            return super.extra(ITEM_EXTRA, ((Serializable) item));
        }

        public ActusDetailsActivity_.IntentBuilder_ headerTextColor(String headerTextColor) {
            return super.extra(HEADER_TEXT_COLOR_EXTRA, headerTextColor);
        }

        public ActusDetailsActivity_.IntentBuilder_ headerText(String headerText) {
            return super.extra(HEADER_TEXT_EXTRA, headerText);
        }

        public ActusDetailsActivity_.IntentBuilder_ headerColor(String headerColor) {
            return super.extra(HEADER_COLOR_EXTRA, headerColor);
        }

        public ActusDetailsActivity_.IntentBuilder_ partage(String partage) {
            return super.extra(PARTAGE_EXTRA, partage);
        }

        public ActusDetailsActivity_.IntentBuilder_ dateFormatted(String dateFormatted) {
            return super.extra(DATE_FORMATTED_EXTRA, dateFormatted);
        }

        public ActusDetailsActivity_.IntentBuilder_ rssContenu(String rssContenu) {
            return super.extra(RSS_CONTENU_EXTRA, rssContenu);
        }

    }

}
