/*
 * Builds a compact card for one Post in a vertical list: a 140dp square cropped image on the left,
 * the headline to its right, and along the bottom the time since the post was added and, at the
 * right edge, its category. As with BannerLayout, the caller constructs the view and calls make
 * once. make gives the card LinearLayout parameters with margins, which are meant for a
 * LinearLayout parent.
 */
package com.soltarix.ratopatireader;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.Date;

public class CardLayout extends RelativeLayout {
    TextView heading,timesince,category;
    ImageView iv;
    Context context;
    /**
     * Field initialisers run for each new card, so every card gets its own params objects; the
     * rules added in make build up on them.
     */
    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

    LayoutParams headingparams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    LayoutParams timesinceparams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    LayoutParams extraparams=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

    public CardLayout(Context context) {
        super(context);
        this.context=context;
    }

    public void make(Post p,int fontsize){
        String headline=p.get_heading();
        String category_str=p.get_extra();
        String imagelink=p.get_image();
        int id = p.get_id();
        // The card's id is the post id, so the post can be identified from the view.
        this.setId(id);
        heading=new TextView(this.context);
        heading.setText(headline);
        timesince=new TextView(context);
        timesince.setText(calculateTimeSince(p.get_added()));
        category=new TextView(context);
        category.setText(category_str);
        // As in BannerLayout, a missing image is the string "null"; the card shows the coloured
        // logo where the banner shows the white one.
        iv=new ImageView(context);

        //If there is no image link show the logo
        if(imagelink.equals("null"))
            iv.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        else
            Ion.with(iv).placeholder(R.drawable.logo).load(imagelink);

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int margin=getPixels(10);
        // 5dp on left, top and right and none at the bottom, so stacked cards are separated only
        // by the next card's top margin.
        params.setMargins(margin/2,margin/2,margin/2,0);
        this.setLayoutParams(params);
        this.requestLayout();
        int pixels=getPixels(16);
        //IMAGEVIEW LAYOUT PARAMETERS
        RelativeLayout.LayoutParams imageParams=new RelativeLayout.LayoutParams(getPixels(140),getPixels(140));
        // Ids 1 and 2 only need to be unique among this card's children for the RIGHT_OF rules, so
        // they can repeat from card to card.
        iv.setId(1);
        iv.setLayoutParams(imageParams);
        this.addView(iv);
        //HEADING LAYOUT PARAMETERS
        heading.setLineSpacing(5,1);
        heading.setMaxLines(3);
        heading.setVerticalScrollBarEnabled(true);
        // Puts the headline to the right of the image; the rule is resolved at layout by the
        // sibling's id.
        headingparams.addRule(RelativeLayout.RIGHT_OF,1);
        heading.setLayoutParams(headingparams);
        heading.setTextSize(19+fontsize);
        heading.setId(2);
        heading.setPadding(pixels,0,pixels/2,0);
        this.addView(heading);
        //TIME LAYOUT PARAMETERS
        pixels=getPixels(16);
        // The time sits at the bottom just right of the image, and the category at the
        // bottom-right corner of the card.
        timesinceparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timesinceparams.addRule(RelativeLayout.RIGHT_OF,iv.getId());
        timesince.setPadding(pixels,0,0,pixels);
        timesince.setLayoutParams(timesinceparams);
        this.addView(timesince);
        //CATEGORY LAYOUT PARAMETERS
        extraparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        extraparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Both texts get 16dp left and bottom padding from the same pixels value.
        category.setPadding(pixels,0,0,pixels);
        category.setLayoutParams(extraparams);
        this.addView(category);
    }

    //Make timesince with calculating distance from now
    private String calculateTimeSince(long get_added) {
        // Same thresholds and labels as BannerLayout's calculateTimeSince: 4,000 s since added
        // gives 1hr and 200,000 s gives 2 days ago.
        Date date=new Date();
        long epoch=date.getTime();
        //Milis to sec
        epoch=(epoch-get_added)/1000;
        String timesince;
        // If time since is more than a day convert to days
        if(epoch>86400){
            epoch=epoch/86400;
            timesince=epoch+" days ago";
        }
        //If time since is less than an hour convert to minutes else convert to hours
        else if (epoch>3600){
            epoch=epoch/3600;
            if(epoch==1)
                timesince="1hr";
            else
                timesince=epoch+" hours ago";
        }
        else if(epoch>60){
            epoch=epoch/60;
            if(epoch>1)
                timesince=epoch+" mins ago";
            else
                timesince="1 minute ago";
        }
        else
            timesince="just now";
        return timesince;
    }
    /**
     * Converts dp to pixels, truncated to int; 140dp at density 1.5 is 210px.
     */
    private int getPixels(int dipValue) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, r.getDisplayMetrics());
        return px;
    }
}
