/*
 * Shows one stored post, whose id arrives as the "POSTID" string extra of the hosting activity's
 * intent, or a placeholder screen when no id is given. drawView loads the post from MySQLite by id
 * and fills the heading, cover image, time, label, body text and link and share controls. It
 * scales all text sizes from the "fontsize" preference. updateView redraws the existing root view
 * for another id, so it works only after onCreateView has run.
 */
package com.soltarix.ratopatireader;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PostViewerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Link and sharer views are emptied when hosted in PostViewer

        View v = inflater.inflate(R.layout.fragment_post_viewer_experiment, container, false);
        // Read as a String and parsed to int later in drawView, so it must hold a number.
        String id = getActivity().getIntent().getStringExtra("POSTID");

        if(id == null) // No post passed to the activity
        {

            //draw the default image
            ImageView defaultimg = (ImageView) v.findViewById(R.id.post_viewer_coverimage);
            // Placeholder state: a default cover image, the dark overlay frame hidden and a themed
            // background.
            defaultimg.setImageResource(R.drawable.soltarix);

            FrameLayout fl = (FrameLayout) v.findViewById(R.id.framelayoutblack);
            fl.setVisibility(View.GONE);

            v.setBackgroundResource(R.color.themered);
        }
        else // Here the content of the post is populated.
        {
            drawView(v,id);
        }


        return v;

    }

    public void drawView(View v,String id)
    {
        if (getActivity() == null) // Sanity Check
            Log.d("Hmm", "getActivity returns NULL");
        MySQLite mSQL = new MySQLite(getActivity());

        Post p = mSQL.getPost(Integer.parseInt(id));

        FrameLayout fl = (FrameLayout) v.findViewById(R.id.framelayoutblack);
        fl.setVisibility(View.VISIBLE);

        TextView heading = (TextView) v.findViewById(R.id.post_viewer_heading);

        // Fully transparent, which clears the themed background set in the placeholder state.
        v.setBackgroundColor(0x00FFFFFF);
        ImageView iv = (ImageView) v.findViewById(R.id.post_viewer_coverimage);

        TextView time = (TextView) v.findViewById(R.id.post_viewer_time);
        TextView category = (TextView) v.findViewById(R.id.post_viewer_category);
        TextView content = (TextView) v.findViewById(R.id.post_viewer_content);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Kept as a string preference with a default of "2". Sizes are offsets from it: a value of
        // 2 gives 19sp body text, a 21sp heading and 15sp link and share labels.
        String fntsz = sharedPrefs.getString("fontsize", "2");
        int fontsize = Integer.parseInt(fntsz);

        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 17);

        heading.setText(p.get_heading());

        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 19);

        // A post whose image field holds the text "null" gets no cover image. Otherwise Ion loads
        // the image URL into the view, showing the logo until it arrives.
        if (p.get_image().equals("null"))
            iv.setVisibility(View.GONE);
        else {
            iv.setVisibility(View.VISIBLE);

            Log.d("Image Link", p.get_image());
            try {
                Ion.with(iv)
                        .placeholder(R.drawable.logo)
                        .load(p.get_image());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Formats added as milliseconds since the epoch in the device's time zone.
        time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                new Locale("NP")).format(new Date(p.get_added())));

        // The label shows the post's extra field, not its category field.
        category.setText(p.get_extra());

        //strip nbsp and object replacement characters from the content
        CharSequence contentText = stripHtml(p.get_content());
        content.setText(contentText);


        // Open in Soltarix Link
        TextView link = (TextView) v.findViewById(R.id.post_viewer_link);
        link.setText("Open in Soltarix");
        link.setTextColor(getResources().getColor(R.color.themered));
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 13);
        // The link is kept in the view's tag, so the click handler reads it from the clicked view
        // and opens it with ACTION_VIEW.
        link.setTag(p.get_link());
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri url = Uri.parse((String) v.getTag());
                startActivity(new Intent(Intent.ACTION_VIEW, url));
            }
        });

        TextView sharer = (TextView) v.findViewById(R.id.post_viewer_sharer);
        sharer.setText("Share News");
        // The share text is the heading and the link on two lines. The listener adds a fixed line
        // after it and sends it through a chooser.
        sharer.setTag(p.get_heading() + "\n" + p.get_link());
        sharer.setTextColor(getResources().getColor(R.color.themered));
        sharer.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize + 13);

        sharer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = v.getTag().toString();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share News");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText + " \n\n Shared Via: Soltarix Mobile news app, get it at \n https://play.google.com/store/apps/details?id=com.soltarix.ratopatireader");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            }
        });


        // Inside PostViewer the link and share labels are blanked, but their click listeners stay
        // attached.
        if (getActivity() instanceof PostViewer) {
            link.setText("");
            sharer.setText("");

        }
    }

    public void updateView(int id)
    {
        // Reuses the fragment's root view. getView returns null before onCreateView, so call this
        // only after the view exists.
        drawView(getView(),""+id);
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

    }


    /**
     * Converts the HTML to plain text, then replaces non-breaking spaces (U+00A0) and object
     * replacement characters (U+FFFC, which Html.fromHtml leaves in place of images) with spaces
     * and trims both ends.
     */
    public  CharSequence stripHtml(String s){
        return ((Html.fromHtml(s).toString()).replace('\u00A0',' ').replace('\uFFFC',' ')).trim();
    }
}
