/*
 * Builds a large banner view for one Post: a 180dp cropped image with the headline laid over its
 * lower edge on a translucent dark band, and a strip at the bottom with a clock glyph, how long
 * ago the post was added and its category. The caller creates the view and then calls make once
 * with the post, an extra font size, the night mode flag and the icon typeface; the child views
 * exist only after make runs. Sizes are given in dp and turned into pixels for the current screen
 * by getPixels.
 */
package com.soltarix.ratopatireader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.Date;

public class BannerLayout extends FrameLayout{
    Context context;
    ImageView iv;
    TextView heading,timesince,category,separator,clock;
    LinearLayout ll;
    View v1,v2;

    public BannerLayout(Context context) {
        super(context);
        this.context=context;
    }
    public void make(Post p,int fontsize,boolean nightmode, Typeface icomoon){
        String headline=p.get_heading();
        String category_str=p.get_extra();
        String imagelink=p.get_image();
        int id = p.get_id();
        // The view's id is the post id, so the post can be identified from the view.
        this.setId(id);
        heading=new TextView(this.context);
        heading.setText(headline);
        timesince=new TextView(context);
        timesince.setText(calculateTimeSince(p.get_added()));
        category=new TextView(context);
        category.setText(category_str);
        separator=new TextView(this.context);
        separator.setText(" . ");
        clock = new TextView(this.context);
        // A private-use glyph that renders as intended only once the icomoon typeface is set on
        // this view further down.
        clock.setText("\uE94E");
        iv=new ImageView(context);
        ll=new LinearLayout(context);
        v1=new View(context);
        v2=new View(context);
        //If there is no image link show the white logo
        if(imagelink.equals("null"))
            iv.setImageDrawable(getResources().getDrawable(R.drawable.logowhite));
        else
            Ion.with(iv).placeholder(R.drawable.logo).load(imagelink);
        LayoutParams imageLayoutParameters=new LayoutParams(LayoutParams.MATCH_PARENT,getPixels(180));
        iv.setLayoutParams(imageLayoutParameters);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // fontsize is an offset on 17sp, so 0 keeps 17sp and 2 gives 19sp.
        heading.setTextSize(17+fontsize);
        // Alpha 0xaa over near-black lets the image show through behind the headline.
        heading.setBackgroundColor(0xaa111111);
        LayoutParams headingLayoutParameters=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        heading.setLayoutParams(headingLayoutParameters);
        // The params object is the one the view holds, so setting gravity after attaching it still
        // applies at layout and anchors the headline to the bottom of the frame.
        headingLayoutParameters.gravity=Gravity.BOTTOM;
        heading.setTextColor(Color.LTGRAY);
        int pixels=getPixels(6);
        // The 28dp bottom padding keeps the last headline line clear of the time-and-category
        // strip, which is also anchored to the bottom and drawn over it.
        heading.setPadding(pixels,getPixels(10),pixels,getPixels(28));
        heading.setMaxLines(3);

        pixels=getPixels(6);
        clock.setTypeface(icomoon);
        clock.setPadding(pixels,0,0,0);
        category.setPadding(pixels,0,0,0);
        timesince.setPadding(pixels,0,0,0);
        separator.setPadding(pixels,0,pixels,0);



        ll.addView(clock);
        ll.setPadding(0,pixels,0,pixels);
        ll.addView(timesince);
        ll.addView(separator);
        ll.addView(category);
        if(nightmode){
            category.setTextColor(Color.LTGRAY);
            timesince.setTextColor(Color.LTGRAY);
            separator.setTextColor(Color.LTGRAY);
        }

        //BOUND LAYOUT FOR TIMESINCE and CATEGORY
        pixels=getPixels(3);
        // This replaces the 6dp vertical padding set earlier, so the strip ends up with 3dp on
        // every side.
        ll.setPadding(pixels,pixels,pixels,pixels);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setBackgroundColor(Color.WHITE);
        if(nightmode)
            ll.setBackgroundColor(0xff333333);

        LayoutParams llLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llLayoutParams);
        llLayoutParams.gravity=Gravity.BOTTOM;


        //BOUND LAYOUT FOR TEXTVIEW and IMAGEVIEW
        this.addView(iv);
        // In a FrameLayout the add order is the drawing order: image first, headline over it,
        // strip on top.
        this.addView(heading);
        this.addView(ll);
        pixels=getPixels(12);
        this.setPadding(0,pixels,0,pixels);

    }
    //Make timesince with calculating distance from now
    private String calculateTimeSince(long get_added) {
        // Returns a coarse label from the milliseconds between now and get_added. Examples: 90 s
        // gives 1 minute ago, 150 s gives 2 mins ago, 5,000 s gives 1hr, 7,200 s gives 2 hours
        // ago, 100,000 s gives 1 days ago. The bounds are strict, so exactly 60 s is just now and
        // exactly 3,600 s is 60 mins ago; a get_added in the future also gives just now.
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
     * Converts dp to pixels by screen density, truncating; at density 2.0, 180dp becomes 360px.
     */
    private int getPixels(int dipValue) {
        Resources r = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, r.getDisplayMetrics());
        return px;
    }
}
